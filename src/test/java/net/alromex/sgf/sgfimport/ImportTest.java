package net.alromex.sgf.sgfimport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.ValueInfo;

/**
 * Reads UGI and GIB records through SGFFile, as the program opens them, and checks the players and
 * the first moves of the game.
 */
class ImportTest {

	@TempDir
	Path dir;

	/**
	 * Each record must give exactly one game.
	 */
	private Game read(String name, String text) throws Exception {
		File f = dir.resolve(name).toFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		SGFFile sgf = new SGFFile();
		sgf.readFile(f);
		assertEquals(1, sgf.getGameCount());
		return sgf.getGame(0);
	}

	private void assertMove(Game g, int nro, int color, int x, int y) {
		// The root is node 0, so move n is node n.
		BoardMove m = g.getRoot().getNodeAt(nro).getBoardMove();
		assertEquals(color, m.getColor());
		assertEquals(BoardPosition.getPosition(x, y), m.getPosition());
	}

	@Test
	void readsUgi() throws Exception {
		// Found by its [Header] line; rows count from the bottom, so PD is x 15, y 15 on 19x19.
		Game g = read("game.ugi", "[Header]\r\nTitle=Test Cup\r\nSize=19\r\nHdcp=0,6.5\r\n"
				+ "Winner=B,C\r\nPlayerB=Kato,9-dan,0,\r\nPlayerW=Sato,7-dan,0,\r\n"
				+ "[Data]\r\nPD,B1,1,0\r\nDP,W1,2,0\r\n");
		ValueInfo info = g.getRootNode().getValueInfo();
		assertEquals("Kato", info.getBlackPlayer());
		assertEquals("Sato", info.getWhitePlayer());
		// Winner=B,C is stored as the result B+R.
		assertEquals("B+R", info.getResultRaw());
		assertMove(g, 1, 1, 15, 15);
		assertMove(g, 2, 2, 3, 3);
	}

	@Test
	void readsGib() throws Exception {
		// Chosen by the .gib extension; the rank in parentheses is split off the name.
		Game g = read("game.gib", "\\HS\r\n\\[GAMEBLACKNAME=Kim (9D)\\]\r\n"
				+ "\\[GAMEWHITENAME=Lee (8D)\\]\r\n\\HE\r\n\\GS\r\nINI 0 1 0 &4\r\n"
				+ "STO 0 1 1 15 3\r\nSTO 0 2 2 3 15\r\n\\GE\r\n");
		ValueInfo info = g.getRootNode().getValueInfo();
		// "Kim (9D)" gives the name Kim.
		assertEquals("Kim", info.getBlackPlayer());
		assertEquals("Lee", info.getWhitePlayer());
		assertMove(g, 1, 1, 15, 3);
		assertMove(g, 2, 2, 3, 15);
	}
}
