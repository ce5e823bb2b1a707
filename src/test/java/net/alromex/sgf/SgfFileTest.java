package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueInfo;

/**
 * An SGF file opened through SGFFile as the program does: game info, the main line and one
 * variation are walked, then the file is saved and opened again.
 */
class SgfFileTest {

	static final String SGF = "(;GM[1]FF[4]SZ[19]PB[Kato]PW[Sato]KM[6.5]RE[W+2.5]"
			+ ";B[pd];W[dp](;B[pq];W[dd])(;B[dd]C[other line])(;B[qp]))";

	@TempDir
	Path dir;

	/** Colour and point of each move along a line, e.g. "B15,3". */
	private static String moves(List<Node> line) {
		// Nodes without a move, such as the root, are skipped.
		StringBuilder sb = new StringBuilder();
		for (Node n : line) {
			BoardMove m = n.getBoardMove();
			if (m != null) {
				// Colour 1 is B; any other colour prints as W.
				sb.append(m.getColor() == 1 ? 'B' : 'W').append(m.getPosition().getX()).append(',')
						.append(m.getPosition().getY()).append(' ');
			}
		}
		// trim drops the last separator.
		return sb.toString().trim();
	}

	private static void assertGame(SGFFile file) {
		// The message supplier lists the errors only when the check fails.
		assertTrue(file.getErrors().isEmpty(), () -> file.getErrors().toString());
		assertEquals(1, file.getGameCount());
		Game g = file.getGame(0);
		ValueInfo info = g.getFirstGameinfo();
		assertEquals("Kato", info.getBlackPlayer());
		assertEquals("Sato", info.getWhitePlayer());
		assertEquals(6.5, info.getKomi());
		assertEquals("W+2.5", info.getResultRaw());

		// main line from the root node, as the cursor builds it
		assertEquals("B15,3 W3,15 B15,16 W3,3", moves(Game.getLinearSequence(g.getRootNode())));
		// the two variations hang under W[dp], the second move
		Node dp = g.getRoot().getNodeAt(2);
		Node var = dp.getVariationAt(0).getNodeAt(0);
		// A line started at a variation node still includes the moves from the root down to it.
		assertEquals("B15,3 W3,15 B3,3", moves(Game.getLinearSequence(var)));
		assertEquals("other line", var.getComment());
		Node var2 = dp.getVariationAt(1).getNodeAt(0);
		assertEquals("B15,3 W3,15 B16,15", moves(Game.getLinearSequence(var2)));
	}

	@Test
	void readWalkWriteAndReadAgain() throws Exception {
		File in = dir.resolve("game.sgf").toFile();
		Files.write(in.toPath(), SGF.getBytes(StandardCharsets.ISO_8859_1));
		SGFFile file = new SGFFile();
		file.readFile(in);
		assertGame(file);

		// "Save as", then open the saved file
		File out = dir.resolve("saved.sgf").toFile();
		file.writeFile(out, true);
		SGFFile again = new SGFFile();
		again.readFile(out);
		assertGame(again);
		// writing the re-read file gives the saved text byte for byte
		assertArrayEquals(Files.readAllBytes(out.toPath()), again.write());
	}

	@Test
	void variationMadeANewGame() throws Exception {
		SGFFile file = new SGFFile(SGF);
		Game g = file.getGame(0);
		Node dp = g.getRoot().getNodeAt(2);
		// Variation > Make a new game on B[dd], as EditActions.VariationArrange calls it
		GameEditor editor = g.getBackgroundEditor();
		try {
			// Both returned locations are W[dp] here.
			assertArrayEquals(new Location[] { dp, dp },
					editor.editMoveToGame(dp.getVariationAt(0).getNodeAt(0)));
		} finally {
			editor.commit();
		}
		// the game keeps its main line and the other variation
		assertEquals("B15,3 W3,15 B15,16 W3,3", moves(Game.getLinearSequence(g.getRootNode())));
		// Only B[qp] is left under W[dp].
		assertEquals(1, dp.getChildCount());
		assertEquals("B15,3 W3,15 B16,15", moves(Game.getLinearSequence(dp.getVariationAt(0))));

		// the file, saved and read, holds a second game: the position before B[dd], then B[dd]
		SGFFile saved = new SGFFile(file.getSGF());
		assertEquals(2, saved.getGameCount());
		Game made = saved.getGame(1);
		// B[pd] and W[dp] turn into setup stones: 15,3 black (1), 3,15 white (2).
		Map<BoardPosition, BoardSetup> stones = made.getRootNode().getValueSetup().getMoveMap();
		assertEquals(2, stones.size());
		assertEquals(1, stones.get(BoardPosition.getPosition(15, 3)).getColor());
		assertEquals(2, stones.get(BoardPosition.getPosition(3, 15)).getColor());
		// Index 0 holds the setup, index 1 the move B[dd].
		assertEquals(2, made.getRoot().getChildCount());
		Node dd = made.getRoot().getNodeAt(1);
		assertEquals("B3,3", moves(List.of(dd)));
		assertEquals("other line", dd.getComment());
	}
}
