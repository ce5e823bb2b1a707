package net.alromex.sgf.search;

import java.util.List;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Board setup as a starting point to search in games, databases etc.
 * 
 * The board is copied to an internal data structure, which the search 
 * objects work on. 
 */
public class SearchPatternBoard {

	/** the board as a partial board */
	protected final PartialBoard board;
	/** alter colors when matching? */
	private final boolean alterColors;
	/** number of differences allowed when matching */
	private final int matchLimit;
	/** search depth for continuation (what moves to show after a match limit has been reached) */
	private final int continuationDepth;

	/** allowed number of differences between pattern and board */
	private int currentMatchLimit = Search.IGNORE_LIMIT_NONE;
	
	/**
	 * Search for an existing arrangement of stones.
	 * 
	 * @param board              Board with stones to search
	 * @param alterColors        alter colors when matching?
	 * @param matchLimit         number of differences allowed when matching
	 * @param continuationDepth  search depth for continuation (what moves to show after a match limit has been reached)
	 */
	public SearchPatternBoard(AbstractBoard board, boolean alterColors, int matchLimit, int continuationDepth) {
		// The board is copied, so later edits to the caller's board do not change the pattern.
		this.board = PartialBoard.copyBoard(board, true);
		this.alterColors = alterColors;
		this.matchLimit = matchLimit;
		this.continuationDepth = continuationDepth;
		// The search starts from the user limit; setCurrentMatchLimit can tighten it while
		// searching.
		currentMatchLimit = matchLimit; 
	}
	
	/**
	 * Search for an arrangement of stones, which is built by replaying the 
	 * moves and setups of a game up to a node, limited to an area.
	 * 
	 * @param b                  Game containing the moves
	 * @param lastMove           Game node containing the last move
	 * @param area               area that has to match
	 * @param alterColors        alter colors when matching?
	 * @param matchLimit         number of differences allowed when matching
	 * @param continuationDepth  search depth for continuation (what moves to show after a match limit has been reached)
	 */
	public SearchPatternBoard(Game b, Node lastMove, BoardArea area, boolean alterColors, int matchLimit, int continuationDepth) {
		board = new PartialBoard(b.getXSize(), b.getYSize());
		this.alterColors = alterColors;
		this.matchLimit = matchLimit;
		this.continuationDepth = continuationDepth;
		currentMatchLimit = matchLimit; 
		// Activity must be set before replay, because only moves on active points are put on the
		// pattern.
		initArea(board, area);
		// Only the line from the root to lastMove is replayed, not side variations.
		List<Node> nodes = Game.getLinearSequence(lastMove, lastMove);
		for (int ct = 0; ct < nodes.size(); ct++) {
			Node n = nodes.get(ct);
			ValueMove m = n.getValueMove();
			if (m != null) {
				BoardMove move = m.getMove();
				// Passes have no board point and are skipped.
				if (move != null && !move.getPosition().isPass()) {
					int x = move.getPosition().getX(); 
					int y = move.getPosition().getY();
					// Moves outside the area (activity 0) are dropped, so the pattern holds only
					// stones inside it.
					if (board.getActiveStatus(x, y) > 0)
						board.makeMove(move.getColor(), x, y);
				}
			} else {
				ValueSetup vs = n.getValueSetup();
				if (vs != null) {
					BoardObjectArray<BoardSetup> boa = vs.getMove();
					for (int ca = 0; ca < boa.size(); ca++) {
						BoardSetup mm = boa.get(ca);
						int x = mm.getPosition().getX();
						int y = mm.getPosition().getY();
						if (board.getActiveStatus(x, y) > 0)
							board.makeMove(mm.getColor(), x, y);
					}
				}
				
			}
		}
	}
	
	/**
	 * Setup the active status of a partial board from the given area: 
	 * positions inside the area get 100, positions on the border of the 
	 * area 70, and all others 0.
	 * 
	 * @param target  target board to receive the setup
	 * @param area    area to setup the partial board from
	 */
	protected static void initArea(PartialBoard target, BoardArea area) {
		for (int cx = 0; cx < target.getXSize(); cx++) {
			for (int cy = 0; cy < target.getYSize(); cy++) {
				int act = 0;
				if (area.isIncluded(cx, cy)) {
					act = 100;
					// Area edges weigh less (70 against 100), so a mismatch there costs less.
					if (cx == area.getLowX() || cx == area.getHighX() ||
						cy == area.getLowY() || cy == area.getHighY())
						act = 70;
				}
				target.setActiveStatus(cx, cy, act);
			}
		}
	}

	/**
	 * Get the partial board defining the pattern to search with the algorithm.
	 * 
	 * @return the partial board defining the pattern to search with the algorithm
	 */
	public PartialBoard getPattern() {
		return board;
	}

	/**
	 * Get maximum number of differences between pattern and board.
	 * 
	 * @return maximum number of differences between pattern and board
	 */
	public int getMatchLimit() {
		return matchLimit;
	}

	/**
	 * Get search depth for continuation (what moves to show after a match limit has been reached).
	 * 
	 * @return search depth for continuation (what moves to show after a match limit has been reached
	 */
	public int getContinuationDepth() {
		return continuationDepth;
	}

	/**
	 * Get the alter colors setting of the search.
	 * 
	 * @return <code>true</code> if colors are altered when matching
	 */
	public boolean isAlterColors() {
		return alterColors;
	}

	/**
	 * Get maximum number of differences between pattern and board, which is 
	 * currently reached in the search.
	 * 
	 * @return maximum number of differences between pattern and board
	 */
	public int getCurrentMatchLimit() {
		return currentMatchLimit;
	}
	
	/**
	 * Set maximum number of differences between pattern and board, which is 
	 * currently reached in the search.
	 * 
	 * @param current  maximum number of differences between pattern and board
	 */
	public void setCurrentMatchLimit(int current) {
		currentMatchLimit = current;
	}

}
