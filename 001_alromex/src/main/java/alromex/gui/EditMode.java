/*
 * Abstract base for board editing modes. It holds the screen board and the current game view and
 * turns raw mouse input into navigation or edits. Subclasses decide which add action a click runs
 * and how press, select, edit and move are handled, and the package-level mouseAdd,
 * mouseWheelMoved and mouseMoveSelection call those hooks. Wheel turns step the current node
 * forward or back. A drag with a nonzero offset moves the selected objects through a game editor
 * that is committed even if the move throws.
 */
package alromex.gui;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;

/**
 * Muokkaustilan perusluokka: käsittelee laudalla tehdyt hiiren
 * painallukset, vedot ja rullan liikkeet.
 */
public abstract class EditMode {
    protected GameView gameView;
    /**
     * The board is fixed for the life of the mode, while the view can be replaced through
     * setGameView.
     */
    protected final ScreenBoard board;
    
    /**
     * A null return means the click adds nothing; performAdd checks for it.
     */
    public abstract String getAddActionName(boolean shiftDown);
    public abstract void mousePressed(MouseEvent evt, int inside, int lowX, 
            int lowY, int highX, int highY, boolean isSelected, boolean singleSelection);
    
    protected abstract void performEdit(boolean shiftDown, int clickCount, int lowX, int lowY);
    protected abstract void mouseAddSelect(MouseEvent evt, int lowX, 
            int lowY, boolean singleSelection);
    protected abstract void mouseMoveEdit(MouseEvent evt, int lowX, 
            int lowY);

    public EditMode(ScreenBoard b, GameView view) { 
        this.board = b;
        this.setGameView(view);
    }

    public int getMouseMode() {
        return board.getMouseMode();
    }

    public void setMouseMode(int mMode) {
        board.setMouseMode(mMode);
    }

    public Diagram getDiagram() {
        return this.gameView.getCurrentDiagram();
    }
        
    public GameView getGameView() {
        return gameView;
    }

    public void setGameView(GameView gameView) {
        this.gameView = gameView;
    }
    
    public ScreenBoard getBoard() {
        return board;
    }

    protected BoardItem getItem(int x, int y) {
        return board.getItem(x, y);
    }

    void mouseAdd(MouseEvent evt, int lowX, int lowY,
            boolean singleSelection) {
        // A single click selects and then adds. A double click edits. Click counts of 3 or more do
        // nothing. AWT delivers a count-1 event before the count-2 one, so a double click has
        // already run the select and add.
        if (evt.getClickCount() == 1) {
            this.mouseAddSelect(evt, lowX, lowY, singleSelection);
            performAdd(evt.isShiftDown());
        } else if (evt.getClickCount() == 2) {
            performEdit(evt.isShiftDown(), evt.getClickCount(), lowX, lowY);
        }
    }
    
    void mouseWheelMoved(MouseWheelEvent evt) {
        int t = evt.getScrollType();
        int inc = evt.getWheelRotation();
        // For unit scrolling without Shift, the step is the rotation times the platform scroll
        // amount. For example, rotation 1 with an amount of 3 gives 3 nodes. With Shift held, one
        // notch moves one node.
        if (t == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            if ((evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == 0) {
               inc = evt.getUnitsToScroll();
            }
        } else if (t == MouseWheelEvent.WHEEL_BLOCK_SCROLL) {
            if ((evt.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == 0) {
                // Block scrolling without Shift triples the notch count, so a rotation of -2
                // becomes -6 and moves six nodes back.
                inc = 3 * inc;
            }
        }
        
        Location loc = null;
        // The sign picks the direction and the magnitude the number of nodes. Zero does not move
        // the current location.
        if (inc > 0) {
            loc = gameView.gotoNextCurrentNode(inc, true);
        } else if (inc < 0) {
            loc = gameView.gotoBackCurrentNode(-inc, true);
        }

        // A null location means no move was made, and the current location stays as it is.
        if (loc != null) gameView.setCurrentLocation(loc);
    }

    void mouseMoveSelection(MouseEvent evt, int lowX, int lowY,
            int diffX, int diffY) {
        // A zero offset counts as an edit at the pressed point rather than a move.
        if (diffX == 0 && diffY == 0) {
            this.mouseMoveEdit(evt, lowX, lowY);
        } else {
            Game g = gameView.getGame();
            BoardTransform trans = new BoardTransform(diffX, diffY);
            UserSelection sel = board.getSelection();
            // The on-screen selection is shifted first. Then the objects that pass the view's
            // board edit filter are moved in the game at the current location with the same
            // transform.
            sel.moveSelection(trans, g);
            
            ArrayList<BoardObject> s = 
                gameView.getSelection().getObjects(gameView.getBoardEditFilter(), true);
            GameEditor editor = g.getGameEditor(gameView.getCurrentLocation());
            try {
                editor.editMoveBoardObject(null, s, trans);
            } finally {
                // Committing in finally closes the edit even when the move throws.
                editor.commit();
            }
        }
    }

    /**
     * Looks up the subclass's add action by name and runs it with a null event.
     */
    public void performAdd(boolean shiftDown) {
        String actionName = this.getAddActionName(shiftDown);
        if (actionName != null) {
            this.gameView.getActions().getAction(actionName).actionPerformed(
                null);
        }
    }
}
