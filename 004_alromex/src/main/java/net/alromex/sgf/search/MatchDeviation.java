package net.alromex.sgf.search;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.util.GamePosition;

/**
 * Representation of a single deviation from the target position. It has a 
 * position in the SGF game and a list of variation moves following this game 
 * position. 
 */
public abstract class MatchDeviation extends SearchDeviation 
										implements GamePosition {

	/**
	 * Create a copy of the given match deviation.
	 * 
	 * @param sd  Match deviation to copy 
	 */
	public MatchDeviation(SearchDeviation sd) {
		// The packed continuation array is shared with the source, not copied, so both objects see
		// the same move data.
		super(sd);
	}

	@Override
	public Node getNode(Game g) {
		// The node is looked up from the stored game position each time, so the same deviation can
		// be resolved against any game holding that position.
		return PackedGame.searchGame(g, getPos());
	}
	
}
