package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardSetup;

/**
 * Captures, ko and suicide as the editor shows them: a game is read through SGFFile, a node is
 * selected on a GameCursor and the board comes from its current diagram.
 */
class BoardRulesTest {

	@TempDir
	Path dir;

	/**
	 * JUnit builds a new instance per test, so each test starts with a fresh cursor.
	 */
	private final GameCursor cursor = new GameCursor();

	private Game read(String sgf) throws Exception {
		File f = dir.resolve("game.sgf").toFile();
		Files.write(f.toPath(), sgf.getBytes(StandardCharsets.ISO_8859_1));
		SGFFile file = new SGFFile();
		file.readFile(f);
		Game g = file.getGame(0);
		cursor.setGame(g);
		return g;
	}

	/** Board after main line node nro (1 = first move). */
	private Diagram boardAt(Game g, int nro) {
		// Counts main line nodes from the root, so 6 is W[bb] in the first test.
		cursor.setCurrentNode(g.getRoot().getNodeAt(nro));
		return cursor.getCurrentDiagram();
	}

	private static String captured(Diagram d) {
		List<String> res = new ArrayList<>();
		for (BoardSetup s : d.getLastCaptured()) {
			res.add(s.getColor() + "@" + s.getPosition().getX() + "," + s.getPosition().getY());
		}
		return res.toString();
	}

	@Test
	void groupCaptureRemovesStonesAndCountsPrisoners() throws Exception {
		// Black a1-b1 (aa, ba) in the corner, white closes with bb.
		Game g = read("(;SZ[9];B[aa];W[ca];B[ba];W[ab];B[ee];W[bb])");
		// Black aa and ba have bb as their last liberty, so W[bb] takes both: 2 black prisoners.
		Diagram d = boardAt(g, 6);
		assertEquals(0, d.getMoveColor(0, 0));
		assertEquals(0, d.getMoveColor(1, 0));
		assertEquals(2, d.getMoveColor(1, 1));
		assertEquals(2, d.getBlackPrisoners());
		assertEquals(0, d.getWhitePrisoners());
		assertEquals("[1@0,0, 1@1,0]", captured(d));
		// two stones taken: no ko point
		assertNull(g.getRoot().getNodeAt(6).getBoardMove().getKoInPos());
	}

	@Test
	void koCaptureMarksRecapturePoint() throws Exception {
		// Ko shape around b2 / c2: white takes at b2, black retakes at c2, white takes again.
		Game g = read("(;SZ[9];B[ba];W[ca];B[ab];W[db];B[bc];W[cc];B[cb];W[bb];B[cb];W[bb])");
		Node take = g.getRoot().getNodeAt(8);
		Node retake = g.getRoot().getNodeAt(9);
		BoardPosition b2 = BoardPosition.getPosition(1, 1);
		BoardPosition c2 = BoardPosition.getPosition(2, 1);
		// Node 8, W[bb], takes the lone black c2; node 9, B[cb], retakes the white b2.
		assertSame(c2, take.getBoardMove().getKoInPos());
		assertSame(b2, retake.getBoardMove().getKoInPos());

		Diagram d = boardAt(g, 9);
		assertEquals(1, d.getMoveColor(2, 1));
		assertEquals(0, d.getMoveColor(1, 1));
		assertEquals(1, d.getWhitePrisoners());

		// In a printed figure the retakes land on kept stones; the two exceptions merge as a ko.
		Diagram print = cursor.createPrintDiagram(g, g.getRoot().getNodeAt(1), g.getRoot().getNodeAt(10));
		List<BoardException> ex = print.getExceptions();
		assertEquals(2, ex.size());
		assertEquals(BoardException.TYPE_KO, ex.get(0).mergeType(ex.get(1), true));
	}

	@Test
	void suicideStoneShownOnlyWhileCurrent() throws Exception {
		// White plays into the black corner at a1 (aa) without capturing.
		Game g = read("(;SZ[9];B[ba];W[ee];B[ab];W[aa];B[ff])");
		// With ba and ab black, W[aa] has no liberty but stays shown while node 4 is current.
		assertEquals(2, boardAt(g, 4).getMoveColor(0, 0));
		Diagram d = boardAt(g, 5);
		assertEquals(0, d.getMoveColor(0, 0));
		// At node 5 the stone is gone and counted as one white prisoner.
		assertEquals(1, d.getWhitePrisoners());
	}
}
