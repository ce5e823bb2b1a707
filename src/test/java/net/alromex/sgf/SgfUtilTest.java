/*
 * Checks SGFUtil's two-way mapping between board coordinates and SGF letters and between colour
 * numbers and letters, then checks how SgfTextUtil.formatTitle numbers diagrams marked with FG.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.alromex.sgf.text.SgfTextUtil;

import org.junit.jupiter.api.Test;

/**
 * SGF coordinate and colour coding.
 */
class SgfUtilTest {

	@Test
	void coordinatesAndColours() {
		// 'a'..'z' are 0..25, 'A'..'Z' 26..51 for boards above 26 lines
		assertEquals('a', SGFUtil.getX2SGF(0));
		assertEquals('s', SGFUtil.getX2SGF(18));
		assertEquals('A', SGFUtil.getX2SGF(26));
		assertEquals('Z', SGFUtil.getX2SGF(51));
		// Every coordinate 0..51 must come back unchanged through both methods, so the two
		// mappings stay exact inverses.
		for (int x = 0; x < 52; x++) {
			assertEquals(x, SGFUtil.getSGF2X(SGFUtil.getX2SGF(x)));
		}
		// no SGF letter: -1, which the property reader turns into a pass
		assertEquals(-1, SGFUtil.getSGF2X('1'));
		assertEquals(-1, SGFUtil.getSGF2X(']'));

		assertEquals(1, SGFUtil.getSGF2Color('B'));
		assertEquals(2, SGFUtil.getSGF2Color('W'));
		// An unknown colour letter gives 0, which getAlternateColor also leaves at 0.
		assertEquals(0, SGFUtil.getSGF2Color('x'));
		assertEquals('B', SGFUtil.getColor2SGF(1));
		assertEquals('W', SGFUtil.getColor2SGF(2));
		assertEquals(2, SGFUtil.getAlternateColor(1));
		assertEquals(1, SGFUtil.getAlternateColor(2));
		assertEquals(0, SGFUtil.getAlternateColor(0));
	}

	@Test
	void firstDiagramTitleReadsOne() throws Exception {
		Game g = new SGFFile("(;GM[1]FF[4]SZ[19];B[pd]FG[];W[dp];B[pq]FG[])").getGame(0);
		// FG marks move nodes 1 and 3; '#' in the pattern becomes the figure's ordinal, so node 3
		// reads "Dia 2", not "Dia 3".
		assertEquals("Dia 1", SgfTextUtil.formatTitle(g, g.getRoot().getNodeAt(1), "Dia #", null));
		assertEquals("Dia 2", SgfTextUtil.formatTitle(g, g.getRoot().getNodeAt(3), "Dia #", null));
	}
}
