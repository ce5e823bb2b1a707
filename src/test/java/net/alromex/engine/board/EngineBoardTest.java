package net.alromex.engine.board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.alromex.sgf.BoardArea;

import org.junit.jupiter.api.Test;

/**
 * Board snapshots that pattern search works on.
 */
class EngineBoardTest {

	@Test
	void singlePointSelectionHasBounds() {
		PartialBoard src = new PartialBoard(9, 9);
		src.setActiveStatus(4, 4, 1);
		// A single active point at 4,4 gives bounds 4..4 on both axes, not empty bounds.
		assertEquals(BoardArea.getArea(4, 4, 4, 4), PartialBoard.copyBoard(src, true).getActiveBounds());
	}
}
