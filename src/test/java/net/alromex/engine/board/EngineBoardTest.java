package net.alromex.engine.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;

import org.junit.jupiter.api.Test;

/**
 * Board snapshots that pattern search works on.
 */
class EngineBoardTest {

	@Test
	void singlePointSelectionHasBounds() {
		PartialBoard src = new PartialBoard(9, 9);
		src.setActiveStatus(4, 4, 1);
		assertEquals(BoardArea.getArea(4, 4, 4, 4), PartialBoard.copyBoard(src, true).getActiveBounds());
	}

	@Test
	void positionalKoForbidsRetakeAfterTwoPasses() {
		GroupBoard board = new GroupBoard(RuleSet.GO_CHINESE, 5, 5);
		// ko shape: white at (1,1) surrounded by black on three sides
		board.makeMove(1, 1, 0);
		board.makeMove(2, 2, 0);
		board.makeMove(1, 0, 1);
		board.makeMove(2, 3, 1);
		board.makeMove(1, 1, 2);
		board.makeMove(2, 2, 2);
		board.makeMove(1, 4, 4);
		board.makeMove(2, 1, 1);
		// black takes the ko, then both pass
		board.makeMove(1, 2, 1);
		board.makeMove(1);
		board.makeMove(1);
		// retaking would repeat the position before black took the ko
		assertFalse(board.isLegalMove(BoardPosition.getPosition(1, 1)));
	}
}
