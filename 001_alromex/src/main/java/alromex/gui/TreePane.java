/*
 * A Swing panel that shows a game's move tree in a JTree and keeps it in step with a GameView and
 * that view's Game. setGameView subscribes to the view and its selection, then setGame subscribes
 * to the game and reloadTree builds a fresh FilterTreeModel. Property, selection and game events
 * either go straight to the model or go through updateSelected and updateCurrentPath, which
 * compute which locations changed and report only those to the model. Mouse gestures on the tree
 * are tracked across press, drag and release, and end in a popup of edit actions, a move of the
 * selected items through a GameEditor, or a new current range.
 */
package alromex.gui;

import alromex.gui.tree.FilterTreeModel;
import alromex.gui.tree.GameTreeModel;
import alromex.gui.tree.NodeRenderer;
import alromex.gui.util.Popup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GameTreeChangeEvent;
import net.alromex.sgf.GameTreeChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramCache;

/**
 * The panel is also the renderer's DiagramCache, handing it the view's current diagram through
 * getCurrentDiagram.
 */
@SuppressWarnings("serial")
public class TreePane extends JPanel implements DiagramCache, GameChangeListener,
        GameTreeChangeListener, TreeSelectionListener, UserSelectionListener,
        PropertyChangeListener, SettingChangeListener
{
    private GameView gameView;
    private Game game;
    private GameTreeModel model;
    private NodeRenderer renderer;
    private int moveSize;
    /**
     * Selection set as of the last updateSelected; comparing it with the view's current set gives
     * the locations whose highlight must be redrawn.
     */
    private HashSet<Location> selectedLocations = new HashSet<Location>();
    /**
     * popupGoing is set by a press that Utilities.isFirstMouse rejects and is consumed by the
     * matching release; dragGoing and dragCanDrop hold the state of a drag in progress, and
     * dragStart is the pressed location, kept only when it lies inside the selection.
     */
    private boolean popupGoing = false;
    private boolean dragGoing = false;
    private boolean dragCanDrop = false;
    private Location dragStart;
    private JPopupMenu treePopup;
    private JMenuItem[] menuItems;
    /**
     * Action keys looked up in the view's EditActions; entry i drives menuItems[i], so this order
     * is the popup's item order.
     */
    private String[] menuActions =
    {
        "DELETE_NODE",
        "DELETE_VAR",
        "MOVE_VAR_UP",
        "MOVE_VAR_DOWN",
        "MOVE_VAR_MAIN",
        "MOVE_VAR_GAME",
        "MOVE_TO_VAR"
    };

    /**
     * Also called with a null event from propertyChange. Rows are one pixel taller than the move
     * icon, and every node from the root is marked changed so the tree measures its cells again.
     */
    public void settingChanged(SettingChangeEvent e)
    {
        moveSize = GuiSettings.getGuiSettings().getMoveIconSize();
        nodeTree.setRowHeight(moveSize + 1);
        model.nodesChanged(model.getRootLocation());
        nodeTree.repaint();
    }

    /**
     * The same listener is registered on both the GameView and the Game, so names from either
     * source arrive here; both "game" and "variationStyle" rebuild the model through setGame.
     */
    @SuppressWarnings("unchecked")
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("currentNode"))
            updateSelected();
        else
        if (evt.getPropertyName().equals("game"))
            setGame(gameView.getGame());
        else
        if (evt.getPropertyName().equals("variationStyle"))
            setGame(gameView.getGame());
        else
        if (evt.getPropertyName().equals("boardOptions"))
            settingChanged(null);
        else
        if (evt.getPropertyName().equals("currentPath"))
            updateCurrentPath((List<Node>) evt.getNewValue(), (List<Node>) evt.getOldValue());
    }

    public void selectionModified(UserSelectionEvent evt)
    {
        updateSelected();
    }

    public void gameTreeModified(GameTreeChangeEvent evt)
    {
        model.gameTreeModified(evt);
    }

    public void gameModified(GameChangeEvent evt)
    {
        model.gameModified(evt);
    }

    /**
     * The lead path's last component is a Location, which becomes the view's current location.
     */
    public void valueChanged(TreeSelectionEvent event)
    {
        TreePath path = event.getNewLeadSelectionPath();
        if (path != null)
        {
            getGameView().setCurrentLocation((Location) path.getLastPathComponent());
        }
    }

    /**
     * initComponents must run first because it creates nodeTree. checkRowHeight runs after
     * configureTree so the row height ends at moveSize + 1, and the renderer's board graphic
     * reports icon-size changes to settingChanged.
     */
    public TreePane()
    {
        initComponents();
        moveSize = GuiSettings.getGuiSettings().getMoveIconSize();
        nodeTree.getSelectionModel().addTreeSelectionListener(this);
        nodeTree.setSelectionModel(null);
        renderer = new NodeRenderer();
        renderer.setDiagramSource(this);
        renderer.setIconTextGap(1);
        renderer.setIcon(null);
        renderer.setOpenIcon(null);
        renderer.setLeafIcon(null);
        renderer.setClosedIcon(null);
        renderer.configureTree(nodeTree);
        checkRowHeight();
        nodeTree.setCellRenderer(renderer);
        renderer.getBoardGraphic().addSettingChangeListener(this);
        // Tooltips from a tree's cell renderer appear only once the tree is registered with the
        // shared ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(nodeTree);
    }

    /**
     * The row height of 19 is only a starting value; the constructor replaces it with moveSize +
     * 1. The root is hidden, and root handles let its children still expand and collapse.
     */
    private void initComponents()
    {
        treeScroll = new javax.swing.JScrollPane();
        nodeTree = new javax.swing.JTree();
        FormListener formListener = new FormListener();

        setLayout(new java.awt.BorderLayout());
        treeScroll.setBorder(null);
        treeScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        nodeTree.setBackground(Utilities.getEditBackgroundColor());
        nodeTree.setRootVisible(false);
        nodeTree.setRowHeight(19);
        nodeTree.setShowsRootHandles(true);
        nodeTree.addMouseMotionListener(formListener);
        nodeTree.addMouseListener(formListener);
        treeScroll.setViewportView(nodeTree);

        add(treeScroll, java.awt.BorderLayout.CENTER);
    }

    /**
     * Forwards only press, release and drag, and only when the event comes from nodeTree.
     */
    private class FormListener implements MouseListener, MouseMotionListener
    {
        public void mouseClicked(MouseEvent evt)
        {
        }

        public void mouseEntered(MouseEvent evt)
        {
        }

        public void mouseExited(MouseEvent evt)
        {
        }

        public void mousePressed(MouseEvent evt)
        {
            if (evt.getSource() == nodeTree)
                nodeTreeMousePressed(evt);
        }

        public void mouseReleased(MouseEvent evt)
        {
            if (evt.getSource() == nodeTree)
                nodeTreeMouseReleased(evt);
        }

        public void mouseDragged(MouseEvent evt)
        {
            if (evt.getSource() == nodeTree)
                nodeTreeMouseDragged(evt);
        }

        public void mouseMoved(MouseEvent evt)
        {
        }
    }

    /**
     * A release ends one of three gestures, checked in order: a pending popup, a drag in progress,
     * or a plain click.
     */
    private void nodeTreeMouseReleased(MouseEvent evt)
    {
        Location l = findLocation(evt.getX(), evt.getY());
        if (popupGoing)
        {
            popupGoing = false;
            configurePopup();
            java.awt.Component comp = evt.getComponent();
            int x = evt.getX();
            int y = evt.getY();
            if (comp != null)
            {
                // The event is in tree coordinates and the popup is shown on this panel, so the
                // offset between the two screen origins is added: a tree at (110,240), a panel at
                // (100,200) and a click at (5,7) give (15,47).
                java.awt.Point cloc = comp.getLocationOnScreen();
                java.awt.Point tloc = getLocationOnScreen();
                x += cloc.x - tloc.x;
                y += cloc.y - tloc.y;
            }
            treePopup.show(this, x, y);
            return;
        }

        if (dragGoing)
        {
            nodeTree.setCursor(java.awt.Cursor.getDefaultCursor());
            dragGoing = false;
            if (!canDropTo(l))
                return;
            UserSelection s = gameView.getSelection();
            Location dragSelectionParent = s.getLocationParent();
            int dragSelectionStart = s.getLocationStart();
            int dragSelectionEnd = s.getLocationEnd();
            // By default the items are inserted just after the target, at the target's index plus
            // one.
            Location newParent = l.getParent();
            int newPos = newParent.getIndex(l) + 1;
            // Target is of a different kind than the dragged items: drop them as first children instead
            if (newParent.getClass() != dragSelectionParent.getClass())
            {
                // With variation order 1 and a Node target past the first slot, the preceding
                // sibling becomes the new parent: a target at index 3 gives newPos 4, so the child
                // at index 2 is used.
                if (gameView.getGame().getVariationOrder() == 1 &&
                        l instanceof Node && newPos > 1)
                    l = newParent.getChildAt(newPos - 2);
                newParent = l;
                newPos = 0;
            }
            // Dropping into the dragged range of the same parent is ignored: with start 2 and end
            // 5, newPos 2, 3 or 4 returns here.
            if (newParent == dragSelectionParent && dragSelectionStart <= newPos && newPos < dragSelectionEnd)
                return;
            GameEditor editor = game.getGameEditor(gameView.getCurrentLocation());
            try
            {
                gameView.setCurrentRange(editor.editMoveTree(dragSelectionParent, dragSelectionStart, dragSelectionEnd, newParent, newPos, true));
            }
            finally
            {
                // Commit runs in finally, so the editor is committed even when editMoveTree
                // throws.
                editor.commit();
            }
            return;
        }

        // A click counts only when no drag was armed, or when the release lands on the pressed
        // location itself.
        if (dragStart == null || dragStart == l)
        {
            if (l == null)
                return;
            if (!Utilities.isFirstMouse(evt))
                return;
            // With Shift held, the range runs from the current location to the clicked one, but
            // only when both share a parent.
            if ((evt.getModifiersEx() & java.awt.event.InputEvent.SHIFT_DOWN_MASK) != 0)
            {
                Location curr = gameView.getCurrentLocation();
                if (l.getParent() != curr.getParent())
                    return;
                gameView.setCurrentRange(curr, l);
            }
            else
                gameView.setCurrentRange(l, l);
        }
    }

    /**
     * A drag begins only after a press inside the selection, and becomes active once the pointer
     * reaches a location that is neither dragStart nor inside the selection.
     */
    private void nodeTreeMouseDragged(MouseEvent evt)
    {
        if (dragStart == null)
            return;
        Location l = findLocation(evt.getX(), evt.getY());

        if (!dragGoing)
        {
            if (l == dragStart)
                return;
            if (gameView.getSelection().isLocationInsideSelection(l))
                return;
            dragGoing = true;
            dragCanDrop = canDropTo(l);
            if (dragCanDrop)
                nodeTree.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR));
            else
                nodeTree.setCursor(java.awt.Cursor.getDefaultCursor());
            return;
        }

        // After that, the cursor changes only when the drop verdict flips, so it is not reset on
        // every motion event.
        boolean canDrop = canDropTo(l);
        if (dragCanDrop == canDrop)
            return;
        dragCanDrop = canDrop;
        if (dragCanDrop)
            nodeTree.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR));
        else
            nodeTree.setCursor(java.awt.Cursor.getDefaultCursor());
    }

    /**
     * Each press clears all gesture state; any press that Utilities.isFirstMouse rejects arms the
     * popup wherever it lands.
     */
    private void nodeTreeMousePressed(MouseEvent evt)
    {
        Location pos = findLocation(evt.getX(), evt.getY());
        boolean mouseDragSelect = Utilities.isFirstMouse(evt);
        popupGoing = false;
        dragGoing = false;
        dragStart = null;
        if (mouseDragSelect)
        {
            UserSelection s = gameView.getSelection();
            if (s.isLocationInsideSelection(pos))
                dragStart = pos;
        }
        else
            popupGoing = true;
    }

    public GameView getGameView()
    {
        return gameView;
    }

    /**
     * Listeners on the old game are removed before those on the new one are added, so a game that
     * has been swapped out stops updating this tree.
     */
    private void setGame(Game g)
    {
        Game oldGame = game;
        game = g;
        if (oldGame != null)
        {
            oldGame.removeGameChangeListener(this);
            oldGame.removeGameTreeChangeListener(this);
            oldGame.removePropertyChangeListener(this);
        }
        if (game != null)
        {
            game.addGameChangeListener(this);
            game.addGameTreeChangeListener(this);
            game.addPropertyChangeListener(this);
        }
        reloadTree();
    }

    /**
     * A null view is accepted and clears the game. The renderer gets the new view before setGame
     * rebuilds the model.
     */
    public void setGameView(GameView gameView)
    {
        GameView oldGameView = this.gameView;
        this.gameView = gameView;
        if (oldGameView != null)
        {
            oldGameView.removePropertyChangeListener(this);
            oldGameView.getSelection().removeUserSelectionListener(this);
        }
        if (gameView != null)
        {
            gameView.addPropertyChangeListener(this);
            gameView.getSelection().addUserSelectionListener(this);
        }
        renderer.setGameView(gameView);
        setGame(gameView != null ? gameView.getGame() : null);
    }

    /**
     * Sets the height only when it differs from moveSize + 1.
     */
    private void checkRowHeight()
    {
        if (nodeTree.getRowHeight() != moveSize + 1)
            nodeTree.setRowHeight(moveSize + 1);
    }

    /**
     * Built once, on first use; the items have no action until configurePopup assigns one.
     */
    private JPopupMenu getPopupMenu()
    {
        if (treePopup == null)
        {
            treePopup = new Popup();
            menuItems = new JMenuItem[menuActions.length];
            for (int ct = 0; ct < menuItems.length; ct++)
            {
                menuItems[ct] = new JMenuItem();
                treePopup.add(menuItems[ct]);
            }
        }
        return treePopup;
    }

    /**
     * Actions are assigned again on each show, so the popup follows whichever view is current.
     */
    private void configurePopup()
    {
        getPopupMenu();
        EditActions actions = gameView.getActions();
        for (int ct = 0; ct < menuItems.length; ct++)
            menuItems[ct].setAction(actions.getAction(menuActions[ct]));
    }

    /**
     * A drop needs a real location that lies outside the items being dragged.
     */
    private boolean canDropTo(Location target)
    {
        if (target == null)
            return false;
        if (gameView.getSelection().isLocationInsideSelection(target))
            return false;
        return true;
    }

    /**
     * Takes the nearest row, configures the renderer for that row's location, and asks it which
     * location lies at the point relative to the row bounds: a point (40,50) in a row at (16,38)
     * is queried as (24,12).
     */
    private Location findLocation(int x, int y)
    {
        TreePath path = nodeTree.getClosestPathForLocation(x, y);
        Rectangle b = nodeTree.getPathBounds(path);
        Location loc = (Location)path.getLastPathComponent();
        NodeRenderer r = (NodeRenderer)renderer.getTreeCellRendererComponent(
                nodeTree, loc, false, false, false, 1, false);
        Location l = r.getLocationFromPoint(x - b.x, y - b.y);
        return l;
    }

    private javax.swing.JTree nodeTree;
    private javax.swing.JScrollPane treeScroll;

    /**
     * Only nodes that joined or left the path are reported: a path [a,b,c] after [a,b,d] reports
     * {c,d}. With no old path, every node of the new path is reported. The event marks the board
     * unchanged.
     */
    void updateCurrentPath(List<Node> path, List<Node> oldPath)
    {
        // Nodes whose on-path state changed: symmetric difference of the new and old path
        HashSet<Node> changed = new HashSet<Node>(path);
        if (oldPath != null)
        {
            Iterator<Node> iter = oldPath.iterator();
            while (iter.hasNext())
            {
                Node n = iter.next();
                if (changed.contains(n))
                    changed.remove(n);
                else
                    changed.add(n);
            }
        }
        if (changed.isEmpty())
            return;
        GameChangeEvent ch = new GameChangeEvent(game);
        ch.setBoardChanged(false);
        Iterator<Node> iter = changed.iterator();
        while (iter.hasNext())
            ch.addModifiedLocation(iter.next());
        model.gameModified(ch);
    }

    /**
     * Keeps a margin of up to three rows around the current row: with visible rows 10 to 30, the
     * limit is min(3, 19/3) = 3, so row 11 scrolls to row 8 and row 25 to row 28, clamped to the
     * last row. Fewer than four visible rows means a plain scroll to the row.
     */
    void updateSelected()
    {
        checkRowHeight();
        TreePath path = model.getPath(gameView.getCurrentLocation());
        nodeTree.makeVisible(path);
        int row = nodeTree.getRowForPath(path);
        Rectangle rect = nodeTree.getVisibleRect();
        int startRow = nodeTree.getClosestRowForLocation(0, rect.y);
        int endRow = nodeTree.getClosestRowForLocation(0, rect.y + rect.height);
        int limit = Math.min(3, (endRow - startRow - 1) / 3);
        if (limit < 1)
            nodeTree.scrollRowToVisible(row);
        else
        if (row < startRow +  limit)
            nodeTree.scrollRowToVisible(Math.max(row - limit, 0));
        else
            nodeTree.scrollRowToVisible(Math.min(
                row + limit, nodeTree.getRowCount() - 1));
        // The changed set is the symmetric difference of the old and new selections: old {A,B} and
        // new {B,C} give {C} plus {A}.
        HashSet<Location> selSet = new HashSet<Location>(gameView.getSelection().getLocationSet());
        if (selectedLocations.equals(selSet))
            return;
        HashSet<Location> changedSet = new HashSet<Location>(selSet);
        changedSet.removeAll(selectedLocations);
        selectedLocations.removeAll(selSet);
        changedSet.addAll(selectedLocations);
        selectedLocations = selSet;
        GameChangeEvent ch = new GameChangeEvent(game);
        ch.setBoardChanged(true);
        Iterator<Location> iter = changedSet.iterator();
        while (iter.hasNext())
            ch.addModifiedLocation(iter.next());
        model.gameModified(ch);
    }

    /**
     * A fresh FilterTreeModel is built from the view's game on each reload, and updateSelected
     * then scrolls to the current location and repaints the selection.
     */
    public void reloadTree()
    {
        Game g = getGame();
        if (g != null)
        {
            model = new FilterTreeModel(g);
            nodeTree.setModel(model);
            updateSelected();
        }
    }

    /**
     * Returns null while no view is attached.
     */
    public Diagram getCurrentDiagram()
    {
        if (gameView == null)
            return null;
        return gameView.getCurrentDiagram();
    }

    /**
     * Reads the game from the view rather than from the game field.
     */
    public Game getGame()
    {
        if (gameView == null)
            return null;
        return gameView.getGame();
    }

}
