package net.alromex.sgf.search.algo;

import net.alromex.sgf.search.engine.FastBoardData;

/**
 * Interface to allow checking a game tree against the search pattern.
 */
public interface GameMirror {

	/**
	 * Search the game using the given board for replay.
	 * 
	 * @param b board to use for replay
	 * 
	 * @return <code>true</code> if the last replayed position was good
	 */
	public boolean searchGame(FastBoardData b);
	
}
