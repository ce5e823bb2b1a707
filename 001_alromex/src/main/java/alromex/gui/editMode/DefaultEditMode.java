package alromex.gui.editMode;

import alromex.gui.EditMode;
import alromex.gui.GameView;
import alromex.gui.ScreenBoard;

import java.awt.event.MouseEvent;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;

/***************************************************************************
 * Implements a default editing mode for a board: selects points and edits
 * labels on double click.
 * 
 */
public class DefaultEditMode extends EditMode {
	public DefaultEditMode(ScreenBoard screen, GameView gameView) {
		super(screen, gameView);
	}

	protected void mouseAddSelect(MouseEvent evt, int lowX, int lowY,
			boolean singleSelection) {
		// Both corners are the clicked point, so only that single point is selected.
		gameView.userSelected(getDiagram(), true, BoardArea.getArea(lowX, lowY,
				lowX, lowY), singleSelection);
	}

	protected void mouseMoveEdit(MouseEvent evt, int lowX, int lowY) {
		// Only a double click edits. performEdit ignores shift and the coordinates and fires
		// EDIT_LABEL with a null event.
		if (evt.getClickCount() == 2) {
			performEdit(evt.isShiftDown(), evt.getClickCount(), lowX, lowY);
		}
	}

	/**
	 * Handles a mouse press on the board.
	 */
	public void mousePressed(MouseEvent evt, int inside, int lowX, int lowY,
			int highX, int highY, boolean isSelected, boolean singleSelection) {
		BoardItem item = this.getItem(lowX, lowY);
		// A press on an empty point switches to mouse mode 1 before the mode check below.
		if (item.getStone() == null) {
			setMouseMode(ScreenBoard.MM_ADD);
		}
		if (getMouseMode() == ScreenBoard.MM_MOVE_SELECTION) {
			// We're moving stones. Keep what's selected unless the clicked
			// on point isn't in the selection.
			if (!isSelected) {
				gameView.userSelected(getDiagram(), true, BoardArea.getArea(
						lowX, lowY, highX, highY), singleSelection);
			}
		}
	}

	public String getAddActionName(boolean shift) {
		// Same action whether or not shift is held.
		return "ADD_MOVE";
	}

	public void performEdit(boolean shift, int clickCount, int x, int y) {
		gameView.getActions().getAction("EDIT_LABEL").actionPerformed(
				null);
	}
}
