/*
 * Builds one result entry for a game from the engine's match info. It copies the position, the
 * difference score and the matching board, and wraps each mismatch as an EngineDeviationPosition
 * bound to the same game. Equality uses difference, position and game, and ordering sorts by
 * difference, then position, then game hash.
 */
package net.alromex.sgf.search.engine;

import java.util.ArrayList;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Implementation of the search match position for search engine.
 */
public class EngineMatchPosition  implements Comparable<EngineMatchPosition>, SearchMatchPosition {
	protected int pos;
	protected int diff;
	protected AbstractBoard board;
	protected GameData game;
	protected ArrayList<MatchDeviation> deviation;

	public EngineMatchPosition(GameData game, SearchAlgoMatchInfo matchInfo) {
		this.game = game;
		pos = matchInfo.getPos();
		diff = matchInfo.getDiff();
		board = matchInfo.getMatchingPosition();
		ArrayList<SearchDeviation> mismatches = matchInfo.getMismatch();
		// A null or empty mismatch list gives an empty deviation list, so the constructor never
		// leaves the deviation list null.
		if (mismatches==null || mismatches.isEmpty()) {
			this.deviation = new ArrayList<MatchDeviation>(0);
		} else {
			this.deviation = new ArrayList<MatchDeviation>(mismatches.size());
			for (SearchDeviation mm:mismatches) {
				deviation.add(new EngineDeviationPosition(game, mm));
			}
		}
	}
	
	@Override
	public AbstractBoard getMatchingPosition() {
		return board;
	}

	@Override
	public int getDiff() {
		return diff;
	}
	
	@Override
	public int getPos() {
		return pos;
	}
	
	@Override
	public Node getNode() {
		return game.mapNode(getPos());
	}
	public GameData getGame() {
		return game;
	}
	
	@Override
	public ArrayList<MatchDeviation> getDeviation() {
		return deviation;
	}
	
	public MatchDeviation getLastDeviation() {
		MatchDeviation retValue;
		// Returns the last deviation in list order, or null when there is none.
		if (deviation==null || deviation.isEmpty()) {
			retValue=null;
		} else {
			retValue= deviation.get(deviation.size()-1);
		}
		return retValue;
	}

	/**
	 * @return - same as {@link #getGame()}.
	 */
	@Override
	public GameData getGameData() {
		return game;
	}

	@Override
	public Node getNode(Game g) {
		return PackedGame.searchGame(g, getPos());
	}

	@Override
	public int hashCode() {
		// Adds the position to the game's hash code, which needs a non-null game; the difference
		// is left out.
		return getPos() + getGame().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else {
			if (!(obj instanceof EngineMatchPosition)) {
				return false;
			} else {
				EngineMatchPosition other = (EngineMatchPosition) obj;
				if (getDiff() != other.getDiff()) {
					return false;
				} else if (other.getPos() != getPos()) {
					return false;
				} else {
					// really checking if the games are equal
					GameData g1 = getGame();
					GameData g2 = other.getGame();
					// Games are first compared by identity, and a null on only one side makes the
					// entries unequal.
					if (g1 == g2) {
						return true;
					} else if (g1==null || g2 ==null) {
						return false;
					} else {
						return g1.equals(g2);
					}
				}
			}
		}
	}


	@Override
	public int compareTo(EngineMatchPosition other) {
		if (this == other) {
			return 0;
		} else if (getDiff() > other.getDiff()) {
			return 1;
		} else if (getDiff() < other.getDiff()) {
			return -1;
		} else if (getPos() > other.getPos()) {
			return 1;
		} else if (getPos() < other.getPos()) {
			return -1;
		} else {
			GameData g1 = getGame();
			GameData g2 = other.getGame();
			// With equal difference and position, a null or identical game counts as equal;
			// otherwise the game with the higher hash code sorts first.
			if (g1 == null || g2 == null || g1 == g2) {
				return 0;
			}
			return g1.hashCode() > g2.hashCode() ? -1 : 1;
		}
	}

}
