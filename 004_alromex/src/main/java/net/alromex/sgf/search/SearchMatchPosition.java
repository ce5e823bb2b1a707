package net.alromex.sgf.search;

import java.util.List;

import net.alromex.sgf.util.GamePosition;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Representation of a position with deviations from the searched position.
 */
public interface SearchMatchPosition extends GamePosition {

	/**
	 * Get the pattern match of the found position.
	 * 
	 * @return board with the found match
	 */
	public AbstractBoard getMatchingPosition();
	
	/**
	 * Get game difference of the board to the searched pattern.
	 * 
	 * @return game difference of the board to the searched pattern
	 */
	public int getDiff();
	
	/**
	 * Get game position in the SGF, where this position was encountered.
	 * 
	 * @return game position in the SGF
	 */
	public int getPos();
	
	/**
	 * Get list of deviations from the search position.
	 * 
	 * @return Deviations from the search position. 
	 */
	public List<MatchDeviation> getDeviation();
	
}
