/*
 * Holds a sorted list of GamePosition entries and serves them as one column of a browse view,
 * where every row opens a child column instead of being a leaf. The child for a row is a
 * GameColumnModel built from that position's loaded game and cached per position. Double-clicking
 * a row opens a frame on that position, and the tooltip shows the file and container name through
 * a localized pattern. Rows are drawn by GamelistRenderer. The BackgroundSearch reference is only
 * stored and handed back here.
 */
package alromex.gui.database;

import alromex.gui.FrameManager;
import alromex.gui.Utilities;
import alromex.gui.browse.BrowseCellRenderer;
import alromex.gui.browse.ColumnModel;
import alromex.gui.browse.GameColumnModel;
import alromex.gui.util.SortedListModel;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JList;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GamePosition;

/**
 * Contains a list of games.
 */
public class GamelistModel
        extends SortedListModel<GamePosition>
        implements ColumnModel
{
    private BackgroundSearch search;

    /**
     * Cache of child columns keyed weakly by position, so an entry can drop out once nothing else
     * holds the position; the next request then rebuilds it.
     */
    WeakHashMap<GamePosition,GameColumnModel> childCache= new WeakHashMap<GamePosition,GameColumnModel>();

    /**
     * Constructor.
     */
    public GamelistModel() {
    }
    
    /**
     * Constructor with sort order
     */
    public GamelistModel(Comparator<GamePosition> comparator) {
        super(comparator);
    }
    
    /**
     * Get background search for model
     */
    public BackgroundSearch getSearch() {
        return search;
    }
    
    /**
     * Set background search for model
     */
    public void setSearch(BackgroundSearch search) {
        this.search=search;
    }

    @Override
    public boolean isChildLeaf(int index) {
        // Every row returns false because each game always has a column of moves beneath it.
        return false;
    }

    @Override
    public ColumnModel getChildModel(int index) {
        Object element = super.getElementAt(index);
        if (element instanceof GamePosition) {
            GamePosition gpos = (GamePosition)element;
            // A child model is built only on the first request for a position; if getSGFGame
            // yields null, nothing is cached and null is returned, so a later call tries again.
            GameColumnModel childModel = childCache.get(gpos);
            if (childModel == null) {
                Game game = gpos.getGameData().getSGFGame();
                if (game != null) {
                    Node node = gpos.getNode(game);
                    // The child column starts in the parent variation of the matched node, with
                    // that node as the current position.
                    childModel = new GameColumnModel(game, node.getParentVariation(), node);
                    childModel.setGamePos(gpos);
                    childModel.setGameInfo(game.getFirstGameinfo());
                    childCache.put(gpos, childModel);
                }
            }
            return childModel;
        } else {
            return null;
        }
    }

    @Override
    public int getDefaultSelectionIndex() {
        return -1;  // No default selection for games model
    }

    @Override
    public void doubleClick(int index) {
        GamePosition pos = getElementAt(index);
        if (pos == null) {
            return;
        }
        // The null check covers an index that yields no position, so no frame is opened.
        FrameManager.getFrameManager().openGamePositionFrame(pos);
    }

    @Override
    public String getToolTip(int index) {
        GamePosition pos = getElementAt(index);
        GameData data = pos.getGameData();
        if (data == null) {
            return null;
        }
        // The pattern receives the file name as argument 0 and the container name as argument 1.
        return MessageFormat.format(
            Utilities.getString("alromex/text/EditText","SEARCH_FILEINFO"),
            data.getFileName(),
            data.getContainerName()
        );
    }
    
    @Override
    public BrowseCellRenderer getRenderer() {
        // A new renderer is created on every call, so renderers are not shared between lists.
        GamelistRenderer renderer=new GamelistRenderer();
        return renderer;
    }

    @Override
    public JComponent getHeader(JList list) {
        return null;    // no header
    }
}
