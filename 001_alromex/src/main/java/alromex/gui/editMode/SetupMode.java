/*
 * Edit mode for setup stones. The board sub-mode chooses between the FILL_BLACK and FILL_WHITE add
 * actions. Acting on a setup stone flips its color through CHANGE_COLOR and switches the sub-mode
 * to match.
 */
package alromex.gui.editMode;

import alromex.gui.GameView;
import alromex.gui.ScreenBoard;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.board.BoardMove;

public class SetupMode extends DefaultEditMode {
    
    public SetupMode(ScreenBoard board, GameView view) {
        super(board, view);
    }

    @Override
    public String getAddActionName(boolean shiftDown) {
        // Any sub-mode other than the two setup colors returns null.
        int mode = gameView.getBoardEditMode();
        switch (mode) {
           case GameView.EDITSUB_SETUP_SETBLACK:
               return "FILL_BLACK";
           case GameView.EDITSUB_SETUP_SETWHITE:
               return "FILL_WHITE";
        }
        return null;
    }

    @Override
    public void performEdit(boolean shiftDown, int clickCount, int x, int y) {
        BoardItem bi = getItem(x, y);
        // Only setup stones flip; played moves (BoardMove) and empty points are left alone.
        if (bi.getStone() != null && (! (bi.getStone() instanceof BoardMove))) {
            // We alternate colors.
            int color = bi.getStone().getColor();
            gameView.getActions().getAction("CHANGE_COLOR").actionPerformed(null);
            if (color == 1) {
                gameView.setBoardEditMode(GameView.EDITSUB_SETUP_SETWHITE);
            }
            else {
                gameView.setBoardEditMode(GameView.EDITSUB_SETUP_SETBLACK);
            }
        }        
    }
    
}
