/*
 * Exposes one search match: its position value, the matching board, its difference count and its
 * deviations.
 */
package net.alromex.sgf.search.engine;

import java.util.ArrayList;

import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.view.AbstractBoard;

public interface SearchAlgoMatchInfo {
	public int getPos();
	public AbstractBoard getMatchingPosition();
	public int getDiff();
	public ArrayList<SearchDeviation> getMismatch();
}
