package alromex.gui.editMode;

import alromex.gui.EditActions;
import alromex.gui.GameView;
import alromex.gui.ScreenBoard;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.board.BoardMove;

/**
 * Edit mode for playing moves (board edit mode 256): a click on an empty point adds a move of the
 * next colour, a drag from selected moves moves them, and a double click on a move goes to the
 * node where it was played.
 */
public class MoveMode extends DefaultEditMode {
    
    public MoveMode(ScreenBoard board, GameView view) {
        super(board, view);
    }

    /**
     * Null unless the board is in move mode; shiftDown is not read.
     */
    @Override
    public String getAddActionName(boolean shiftDown) {
        // Masking keeps any sub mode of the move mode.
        if ((gameView.getBoardEditMode() & GameView.EDITMODE_MASK) == GameView.EDITMODE_MOVE) {
            return EditActions.ACTION_ADD_MOVE;
        }
        return null;
    }

    @Override
    public void performEdit(boolean shiftDown, int clickCount, int x, int y) {
        // Any click reaching here on a move runs FIND_MOVE; clickCount and shiftDown are not read.
        BoardItem bi = getItem(x, y);
        // Only game moves are followed; setup stones are left alone. The press has selected the
        // point, which is where FIND_MOVE searches.
        if (bi.getStone() instanceof BoardMove) {
            // No event is passed to the action.
            gameView.getActions().getAction(EditActions.ACTION_FIND_MOVE).actionPerformed(null);
        }
    }
}
