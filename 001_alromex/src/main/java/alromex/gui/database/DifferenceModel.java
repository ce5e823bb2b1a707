package alromex.gui.database;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.browse.BrowseCellRenderer;
import alromex.gui.browse.ColumnModel;
import alromex.gui.preview.PreviewCellRenderer;
import alromex.gui.util.SortedListModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.Search;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;

/**
 * The difference base model. Lists still-to-be-verified search results
 * grouped by continuation. Actual search results are created only when requested.
 *
 */
public class DifferenceModel extends AbstractListModel
implements ColumnModel, DiagramSource {

    /** main search */
    protected final Search mainSearch;
    
    /** search that generates the model results */
    protected final BackgroundSearch search;
    
    /** pattern that created the search */
    protected final AbstractBoard board;
    
    /** requested difference level */
    private final int diff;
    
    /** chached diagram */
    protected Diagram diag;
    
    /** Last selected area. */
    protected BoardArea selected;
    
    /** game results */
    private final GamelistModel games;
    
    /** game results text */
    private final GamelistText gameText;
    
    /** continuation map */
    private final HashMap<MatchDeviation, ContinuationDiagram> continuationMap;
    
    /** continuation results */
    private final ArrayList<Object> continuationArr;

    /** search cache */
    private final WeakHashMap<ContinuationDiagram, DifferenceResultModel> searchCache;
    
    /** result message */
    MessageFormat gameCountText =  new MessageFormat(Utilities.getString("alromex/text/EditText",
            "SEARCH_GAMES"));
    
    /** continuation message */
    MessageFormat contMsg =  new MessageFormat(Utilities.getString("alromex/text/EditText", 
            "SEARCH_GAME_COUNT"));
    
    /**
     * List entry shown right after its ContinuationDiagram, showing the game count for that
     * continuation.
     */
    class DifferenceText {
        /** continuation diagram containing image and games */
        private final ContinuationDiagram model;
        
        /** construct continuation text
         * @param m representative diagram for continuation
         */
        public DifferenceText(ContinuationDiagram m) {
            model = m;
        }
        
        /**
         * Get the assocociated continuation diagram model.
         * @return model
         */
        public ContinuationDiagram getModel() { return model; }
        
        /** 
         * Return tool tip
         * @return the tool tip
         */
        public String getToolTip() {
            return gameCountText.format(new Object[] {Integer.valueOf(model.getGames().getSize())});
        }
        
        public String toString() {
            return contMsg.format(
                    new Object[] {Integer.valueOf(model.getGames().getSize())});
        }
    }
    
    /**
     * Constructor
     * @param s the background search
     */
    public DifferenceModel(BackgroundSearch s) {
        this(s, s.getSearchPattern().getPattern(), 0);
    }
    
    /**
     * Constructor
     * @param s the background search
     * @param b the pattern that the background seach matches
     * @param d the parent difference level
     */
    public DifferenceModel(BackgroundSearch s, AbstractBoard b, int d) {
        this(s, s, b, d);
    }
    
    public DifferenceModel(Search main, BackgroundSearch s, AbstractBoard b, int d) {
        games = new GamelistModel();
        gameText = new GamelistText(games, 
                Utilities.getString("alromex/text/EditText", "SEARCH_DIFF_ALL"));
        continuationMap = new HashMap<MatchDeviation, ContinuationDiagram>();
        continuationArr = new ArrayList<Object>();
        searchCache = new WeakHashMap<ContinuationDiagram, DifferenceResultModel>();
        board = b;
        diff = d;
        search = s;
        mainSearch = main;
        games.setSearch(search);
    }
    
    /**
     * Get the difference level of this list model
     * @return the diff
     */
    public int getDiff() {
        return diff;
    }

    /**
     * Get the game results.
     * @return games
     */
    protected GamelistModel getGames() {
        return games;
    }
    
    /**
     * Get the number of continuations found. 
     * @return the count
     */
    public int getContinuationCount() {
        return continuationMap.size();
    }
    
    /**
     * Get the game result count.
     * @return the count
     */
    public int getGameCount() {
        return getGames().getSize();
    }
    
    /**
     * @see net.alromex.sgf.view.DiagramSource#getDiagram()
     */
    public Diagram getDiagram() {
        if (diag == null) {
            diag = GameView.neutral.createEmptyDiagram();
            board.getAsDiagram(diag);
        }
        return diag;
    }
    

    /**
     * @see net.alromex.sgf.view.DiagramSource#getSelected()
     */
    public BoardArea getSelected() {
        if (selected == null) {
            selected = board.getActiveArea();
        }
        return selected;
    }

    /**
     * @see net.alromex.sgf.view.DiagramSource#getTitle()
     */
    public String getTitle() { return null; }

    /**
     * Add a deviation to the list, keeping continuations with more games first.
     * @param m the search result
     * @param dp the deviation, or <code>null</code> for none
     */
    private void addDev(SearchMatchPosition m, MatchDeviation dp) {
        // continuationArr holds pairs of a diagram followed by its text, and getElementAt shifts
        // every index by one because row 0 is the all-games entry.
        ContinuationDiagram contDiag = continuationMap.get(dp);
        // Always 2, so every diagram moves together with its text entry.
        int addSize = 2;
        int pos;
        if (contDiag == null) {
            contDiag = new ContinuationDiagram(search, board, m, dp);
            pos = continuationArr.size();
            continuationArr.add(contDiag);
            continuationMap.put(dp,  contDiag);
            if (addSize > 1) {
                continuationArr.add(new DifferenceText(contDiag));
            }

            // For a new pair both rows are added at the end, for example rows 5 and 6 when the
            // array grows from 4 to 6.
            fireIntervalAdded(this, continuationArr.size() - addSize + 1, continuationArr.size());
        } else {
            contDiag.addDeviation(m, dp);
            pos = continuationArr.indexOf(contDiag);
            
            if (pos < continuationArr.size() - 1 && 
                    (continuationArr.get(pos+1) instanceof DifferenceText)) {
                addSize = 2;
            }
        }
        int size = contDiag.getGames().getSize();
        if (size > 1) {
            // Goes back to find the nearest earlier diagram with at least as many games and places
            // the pair just after it, keeping larger continuations first.
            for (int ct = pos - 1; ct >= 0; --ct) {
                Object obj = continuationArr.get(ct);
                if (ct == 0 || ((obj instanceof ContinuationDiagram) &&
                        ((ContinuationDiagram)obj).getGames().getSize() >= size)) {
                    // move model
                    int newPos = ct+2;
                    // Insert before remove: the old pair is now shifted by addSize, so for pos 6
                    // and newPos 2 it is removed from 8 twice.
                    if (newPos < pos) {
                        continuationArr.add(newPos, contDiag);
                        if (addSize > 1) {
                            continuationArr.add(newPos + 1, new DifferenceText(contDiag));
                        }
                        fireIntervalAdded(this, newPos + 1, newPos + addSize);
                        continuationArr.remove(pos + addSize);
                        if (addSize > 1) {
                            continuationArr.remove(pos + addSize);
                        }
                        // Listeners are told of a move with a custom event sent through
                        // intervalRemoved, after the insertion was reported.
                        ListDataEvent e = new SortedListModel.ListDataMove(this, 
                                pos + addSize + 1, pos + 2 * addSize, newPos + 1);
                        ListDataListener[] list = getListDataListeners();
                        for (ListDataListener listener : list) {
                            listener.intervalRemoved(e);
                        }
                    } else {
                        fireContentsChanged(this, pos + 1, pos + addSize);
                    }
                    return;
                }
            }
        }
        // The pair is already in place, so only its rows are repainted.
        fireContentsChanged(this, pos + 1, pos + addSize);
    }

    /**
     * Add a new match result. May be called repeatedly.
     * @param m the search result
     */
    public void add(SearchMatchPosition m) {
        getGames().add(m);
        // Row 0 shows the total game count, so it is refreshed on every match.
        fireContentsChanged(this, 0, 0);
        List<MatchDeviation> dev = m.getDeviation();
        // A match with no deviation is grouped under the null key.
        if (dev != null && !dev.isEmpty()) {
            for (int ct = 0; ct < dev.size(); ++ct) {
                MatchDeviation dp = dev.get(ct);
                addDev(m, dp);
            }
        } else {
            addDev(m, null);
        }
    }

    /**
     * @see alromex.gui.browse.ColumnModel#isChildLeaf(int)
     */
    public boolean isChildLeaf(int index) {
        return false;
    }

    /**
     * @see alromex.gui.browse.ColumnModel#getChildModel(int)
     */
    public ColumnModel getChildModel(int index) {
        if (index == 0) {
            return games;
        }
        Object e =  getElementAt(index);
        if (e instanceof DifferenceText) {
            return ((DifferenceText)e).getModel().getModel();
        }
        if (e instanceof ContinuationDiagram) {
            ContinuationDiagram cd = (ContinuationDiagram) e;
            // The exact sub-search for a continuation runs once while its diagram is still held;
            // the weak map allows it to be dropped afterwards.
            DifferenceResultModel resultModel = searchCache.get(cd);
            if (resultModel == null) {
                DbManager sm = DbManager.getDbManager();
                AbstractBoard sb = cd.getBoard();
                BackgroundSearch ss = sm.searchExcatPosition(mainSearch, sb);
                // Runs on a single thread and starts right away, so results fill in while the
                // column is shown.
                ss.setSingleThread(true);
                resultModel = new DifferenceResultModel(mainSearch, ss, sb, 0);
                searchCache.put(cd, resultModel);
                resultModel.start();
                
            }
            return resultModel;
        }
        return null;
    }

    /**
     * @see alromex.gui.browse.ColumnModel#doubleClick(int)
     */
    public void doubleClick(int index) {
    }

    /**
     * @see alromex.gui.browse.ColumnModel#getToolTip(int)
     */
    public String getToolTip(int index) {
        if (index == 0) { 
            return gameText.getToolTip();
        }
        Object e =  getElementAt(index);
        if (e instanceof ContinuationDiagram) {
            ContinuationDiagram cd = (ContinuationDiagram) e;
            return gameCountText.format(
                    new Object[] {Integer.valueOf(cd.getModel().getSize())});
        }
        if (e instanceof DifferenceText) {
            DifferenceText dt = (DifferenceText) e;
            return dt.getToolTip();
        }
        return null;
    }

    /**
     * @see alromex.gui.browse.ColumnModel#getDefaultSelectionIndex()
     */
    public int getDefaultSelectionIndex() {
        return -1;
    }

    /**
     * @see alromex.gui.browse.ColumnModel#getRenderer()
     */
    public BrowseCellRenderer getRenderer() {
        PreviewCellRenderer r = new PreviewCellRenderer(ResultModel.MOVE_GRID);
        // The renderer gets its own fresh model at level 0, used for sizing cells.
        r.setFixedSizeModel(new DifferenceModel(mainSearch, 
                search, search.getSearchPattern().getPattern(), 0));
        return r;
    }

    /**
     * @see javax.swing.ListModel#getSize()
     */
    public int getSize() {
            // Adds one for the all-games row at index 0.
            return continuationArr.size() + 1;
    }

    /**
     * @see javax.swing.ListModel#getElementAt(int)
     */
    public Object getElementAt(int inx) {
        if (inx == 0) {
            return gameText;
        }
        return continuationArr.get(inx - 1);
    }

    /**
     * @see alromex.gui.browse.ColumnModel#getHeader(javax.swing.JList)
     */
    public JComponent getHeader(JList list) {
        return new JLabel(Utilities.getString("alromex/text/EditText", "SEARCH_CONTINUATIONS"));
    }
}
