package net.alromex.sgf.search.engine;

import java.util.ArrayList;

public interface SearchTask {
	/**
	 * Lowering the limit makes later games skip worse matches.
	 */
	public int getIgnoreMatchLimit(); // Ignore match level (ignore position if more than level differences)
	void setIgnoreMatchLimit(int limit);
	public boolean searchGame(FastBoardData g);
	/**
	 * Returns the matches found since the last call and empties the list.
	 */
	public ArrayList<SearchAlgoMatchInfo> getAndClearMatchList();
}
