/*
 * Game source that provides its moves as one packed byte sequence.
 */
package net.alromex.sgf.search.engine;

import net.alromex.sgf.GameConf;

public interface FastBoardData extends GameConf {
	byte[] getPackedSequence();
}
