/*
 * Edit mode for board marks, meaning labels and the X, circle, triangle and square symbols. A
 * press on a square with no mark switches to adding; a press in move-selection mode selects the
 * dragged rectangle. The GameView board sub-mode decides which add action applies. Acting on an
 * existing label opens its text through the EDIT_LABEL action.
 */
package alromex.gui.editMode;

import alromex.gui.EditActions;
import alromex.gui.GameView;
import alromex.gui.ScreenBoard;

import java.awt.event.MouseEvent;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;

public class MarkMode extends DefaultEditMode {
    
    public MarkMode(ScreenBoard board, GameView view) {
        super(board, view);
    }

    @Override
    public void mousePressed(MouseEvent evt, int inside, int lowX, int lowY,
       int highX, int highY, boolean isSelected, boolean singleSelection) {
        BoardItem item = getItem(lowX, lowY);
        // Only a square with neither a symbol nor a label turns the press into adding; otherwise
        // the mode the caller set is kept.
        if (item.getSymbol() == null && item.getLabel() == null)
            setMouseMode(ScreenBoard.MM_ADD);
        if (getMouseMode() == ScreenBoard.MM_MOVE_SELECTION) {
            // Select existing marks with the whole rectangle, not just the
            // target square itself.
            if (! isSelected) {
                // An already selected point keeps its selection, so a drag can move it.
                gameView.userSelected(getDiagram(), true,
                   BoardArea.getArea(lowX, lowY, highX, highY),
                   singleSelection);
            }
        }
    }

    @Override
    public String getAddActionName(boolean shiftDown) {
        // Each mark sub-mode maps to one add action; any sub-mode outside the mark group returns
        // null.
        int mode = gameView.getBoardEditMode();
        switch (mode) {
           case GameView.EDITSUB_MARK_LABEL:
               return "ADD_LABEL";
           case GameView.EDITSUB_MARK_X:
               return EditActions.ACTION_ADD_SYMBOL[0];
           case GameView.EDITSUB_MARK_CIRCLE:
               return EditActions.ACTION_ADD_SYMBOL[1];
           case GameView.EDITSUB_MARK_TRIANGEL:
               return EditActions.ACTION_ADD_SYMBOL[2];
           case GameView.EDITSUB_MARK_SQUARE:
               return EditActions.ACTION_ADD_SYMBOL[3];
        }
        return null;
    }

    @Override
    public void performEdit(boolean shiftDown, int clickCount, int x, int y) {
        // Only a label reacts; symbols and empty squares do nothing here.
        BoardItem bi = getItem(x, y);
        // Prompts for edit text if it is a label.
        if (bi.getLabel() != null) {
            gameView.getActions().getAction("EDIT_LABEL").actionPerformed(null);
        }
    }
    
    
}
