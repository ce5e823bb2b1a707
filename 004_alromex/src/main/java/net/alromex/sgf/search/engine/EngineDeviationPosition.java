/*
 * Ties a search deviation to the game it was found in, so its position can be mapped back to a
 * game node, and orders deviations by game and then by position.
 */
package net.alromex.sgf.search.engine;

import net.alromex.sgf.Node;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.util.GameData;

public class EngineDeviationPosition extends MatchDeviation implements Comparable<EngineDeviationPosition> {
	protected GameData game;
	public EngineDeviationPosition(GameData game, SearchDeviation mm) {
		super(mm);
		this.game = game;
	}

	@Override
	public Node getNode() {
		return game.mapNode(getPos());
	}

	@Override
	public GameData getGameData() {
		return game;
	}

	@Override
	public int compareTo(EngineDeviationPosition other) {
		if (game.equals(other.getGameData())) {
			if (getPos() == other.getPos())
				return 0;
			else
				return getPos() > other.getPos() ? 1 : -1;
		}
		// Deviations from games that are not equal are ordered by the games' hash codes; within
		// one game, the lower position sorts first.
		return game.hashCode() > other.game.hashCode() ? 1 : -1;
	}

}
