/*
 * Shows a scrolling list with one board diagram per diagram node of a game, drawn by
 * PreviewCellRenderer. setGameView follows a GameView's "game" property, and each new game
 * replaces the list model with a fresh previewModel. That model listens to the game and rebuilds
 * its node list on every change, firing list events sized from the old and new lengths. Mouse
 * clicks are mapped back to the node under the pointer and handed to PreviewListeners as
 * double-click or popup events, and getSelected reports the selection as those nodes.
 */
package alromex.gui.preview;

import alromex.gui.GameView;
import alromex.gui.Utilities;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;

public class ListPreview extends javax.swing.JPanel implements PropertyChangeListener {
    private GameView view;
    private Game game;
    /**
     * Replaced on every setGame. Its diagrams list is also read directly by getSelected and by the
     * mouse listener to turn row indexes into nodes.
     */
    private previewModel model;
    private final PreviewCellRenderer renderer;
    /**
     * Transient, so registered preview listeners are left out of serialization.
     */
    private transient EventListenerList previewListenerList = new EventListenerList();
    static Border m_noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * List model whose rows are the game's diagram nodes, kept in a list so a row index maps to a
     * node. It registers itself on the game so it can refresh when the game changes.
     */
    class previewModel extends AbstractListModel implements GameChangeListener {
        Game game;
        ArrayList<Node> diagrams;

        public previewModel(Game g) {
            game = g;
            if (game != null) {
                game.addGameChangeListener(this);
                // With a null game, diagrams stays null, so getSize returns 0 and getElementAt
                // returns null.
                diagrams = new ArrayList<Node>(game.getDiagramNodes());
            }
        }

        /**
         * Detaches the model from its game so that a model replaced by setGame stops reacting to
         * changes; the node list itself is kept.
         */
        public void removeListeners() {
            if (game != null)
                game.removeGameChangeListener(this);
            game = null;
        }

        public Object getElementAt(final int inx) {
            if (diagrams == null)
                return null;
            // Returns a new DiagramSource on each call. The diagram is built only when the
            // renderer asks for it, through the outer GameView. Title and selection are null, so
            // the renderer shows an image with empty text.
            return new DiagramSource() {
                public Diagram getDiagram() {
                    return getGameView().getPrintDiagramPlain(diagrams.get(inx));
                }

                public BoardArea getSelected() {
                    return null;
                }

                public String getTitle() {
                    return null;
                }
            };
        }

        public int getSize() {
            if (diagrams == null)
                return 0;
            return diagrams.size();
        }

        /**
         * Rebuilds the node list and reports the change by comparing lengths. For example, going
         * from 5 nodes to 3 fires contents-changed for rows 0 to 2 and interval-removed for rows 3
         * to 4. Going from 2 nodes to 4 fires contents-changed for rows 0 to 1 and interval-added
         * for rows 2 to 3.
         */
        public void gameModified(GameChangeEvent evt) {
            if (game == null || diagrams == null)
                return;
            Set<Node> s = game.getDiagramNodes();
            // A null set means no diagram nodes remain, so every old row is reported as removed.
            if (s == null) {
                int len = diagrams.size();
                diagrams.clear();
                fireIntervalRemoved(this, 0, len - 1);
            } else {
                int oldLen = diagrams.size();
                int newLen = s.size();
                diagrams.clear();
                diagrams.addAll(s);
                if (oldLen == newLen)
                    fireContentsChanged(this, 0, newLen - 1);
                else if (oldLen > newLen) {
                    if (newLen > 0)
                        fireContentsChanged(this, 0, newLen - 1);
                    fireIntervalRemoved(this, newLen, oldLen - 1);
                } else {
                    if (oldLen > 0)
                        fireContentsChanged(this, 0, oldLen - 1);
                    fireIntervalAdded(this, oldLen, newLen - 1);
                }
            }
        }
    }

    /**
     * Reacts only to the "game" property of the view this panel follows, and ignores other
     * sources.
     */
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getSource() == view && propertyChangeEvent.getPropertyName().equals("game"))
            setGame(view.getGame());
    }

    public ListPreview() {
        initComponents();
        previewList.addMouseListener(mouseListener);
        // A single renderer is created here and reused for every model that setGame installs
        // later.
        renderer = new PreviewCellRenderer(getGame());
        renderer.setParentComponent(this);
        previewList.setCellRenderer( renderer);
    }

    private void initComponents() {
        previewScroll = new javax.swing.JScrollPane();
        // Returning true makes the list as wide as the viewport. With the horizontal scrollbar
        // disabled, cells are laid out to the visible width.
        previewList = new javax.swing.JList() {
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
        };

        setLayout(new java.awt.BorderLayout());

        previewScroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        previewScroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        previewList.setBackground(Utilities.getEditBackgroundColor());
        previewList.setVisibleRowCount(0);
        previewScroll.setViewportView(previewList);

        add(previewScroll, java.awt.BorderLayout.CENTER);
    }

    public Game getGame() {
        return game;
    }

    /**
     * The old model is detached before the new one is installed, so only the current model listens
     * to a game; listeners then receive the old and new game.
     */
    public void setGame(Game g) {
        Game oldGame = game;
        game = g;
        if (model != null)
            model.removeListeners();
        model = new previewModel(g);
        previewList.setModel(model);
        firePropertyChange("game", oldGame, game);
    }

    public GameView getGameView() {
        return view;
    }

    /**
     * The listener is removed from the old view first so the panel never follows two views at
     * once. A null view sets a null game, which empties the list.
     */
    public void setGameView(GameView v) {
        if (view != null)
            view.removePropertyChangeListener("game", this);
        view = v;
        if (view != null) {
            setGame(view.getGame());
            view.addPropertyChangeListener("game", this);
        } else
            setGame(null);
    }

    public ListSelectionModel getSelectionModel() {
        return previewList.getSelectionModel();
    }

    /**
     * The list values are DiagramSource objects, so the diagram nodes are taken from the model by
     * the selected indexes. Returns an empty array when nothing is selected.
     */
    public Location[] getSelected() {
        // Maps each selected row index to the node at the same position in the model, so the
        // result has the same order and length as the selection.
        int[] sel = previewList.getSelectedIndices();
        Location[] loc = new Location[sel.length];
        for (int ct = 0; ct < sel.length; ct++)
            loc[ct] = model.diagrams.get(sel[ct]);
        return loc;
    }

    /**
     * @param listener the PreviewListener to add
     */
    public void addPreviewListener(PreviewListener listener) {
        previewListenerList.add(PreviewListener.class, listener);
    }

    /**
     * @param listener the PreviewListener to remove
     */
    public void removePreviewListener(PreviewListener listener) {
        previewListenerList.remove(PreviewListener.class, listener);
    }

    /**
     * EventListenerList stores entries as class and listener pairs, which is why the loop steps by
     * two and reads the listener at i + 1.
     */
    private void firePreviewPopup(PreviewEvent event) {
        // Guaranteed to return a non-null array
        if (previewListenerList.getListenerCount () == 0)
            return;
        Object[] listeners = previewListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PreviewListener.class) {
                ((PreviewListener) listeners[i + 1]).showPopupMenu(event);
            }
        }
    }

    private void firePreviewDoubleClick(PreviewEvent event) {
        // Guaranteed to return a non-null array
        if (previewListenerList.getListenerCount () == 0)
            return;
        Object[] listeners = previewListenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == PreviewListener.class) {
                ((PreviewListener) listeners[i + 1]).doubleClick(event);
            }
        }
    }

    /**
     * Initialized as a field, so it already exists when the constructor body adds it to the list.
     */
    MouseListener mouseListener = new MouseAdapter() {
        public Location getTargetLocation(MouseEvent e) {
            int index = previewList.locationToIndex(e.getPoint());
            if (index < 0)
                return null;

            // locationToIndex returns the nearest row even when the pointer is below the last
            // cell, so this bounds check yields a null location for clicks in empty space.
            if (!previewList.getCellBounds(index, index).contains(e.getPoint()))
                return null;
            return model.diagrams.get(index);
        }

        // Inside this adapter, "this" is the adapter, so it, not the ListPreview, becomes the
        // event source.
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2)
                firePreviewDoubleClick(new PreviewEvent(this, e, getTargetLocation(e)));
        }

        // The popup trigger is checked on both press and release because platforms differ in which
        // of the two events reports it.
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                firePreviewPopup(new PreviewEvent(this, e, getTargetLocation(e)));
            }
        }

        public void mouseReleased(MouseEvent e) {
            SGFUtil.printLog( "mouseReleased(MouseEvent e) -1" );
            if (e.isPopupTrigger()) {
                firePreviewPopup(new PreviewEvent(this, e, getTargetLocation(e)));
            }
        }
    };

    private JList previewList;
    private JScrollPane previewScroll;
}
