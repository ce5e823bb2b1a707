package net.alromex.sgf.search.algo;

import java.util.ArrayList;

import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.engine.FastBoard;
import net.alromex.sgf.search.engine.SearchAlgoMatchInfo;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Match result containing game difference and deviations from the 
 * target. The set of current match results are maintained in a linked list.
 */
final class LinkedResult implements SearchAlgoMatchInfo {
	
	/** maximum number of continuation moves to collect */
	final int collectionDepth;
	/** next connected object */
	LinkedResult next;
	
	/** start position for the currently collected match information */
	int lastCurrentPos;
	/** position leading to this result being added */
	int pos;
	/** current game difference to the searched pattern */
	int diff;
	
	/** location where a diff error first occurs */
	int deviationPos = -1;
	/** current depth of continuation */
	int continuationMoves = 0;
	/** is the current continuation still valid? */
	boolean continuationActive;
	/** packed moves, so they can be reported if remembered */
	int[] packedContinuation;

	/** transformation from board to target coordinates */
	private BoardTransform board2target;
	/** abstract board representation of found position */
	private AbstractBoard matchingPosition;
	/** deviation list for this result position */
	private ArrayList<SearchDeviation> mismatch;
	/** transfer area for unpacking moves */
	private final byte[] packedDev = new byte[3];
	
	/**
	 * Create new object.
	 * 
	 * @param depth     depth of continuation 
	 * @param nextMatch next object in linked list
	 * @param b2target  transformation from board to target
	 * @param newPos    match position
	 * @param newDiff   match diff
	 */
	LinkedResult(int depth, LinkedResult nextMatch, BoardTransform b2target, int newPos, int newDiff) {
		// Depth is fixed for the object's life and caps the collected continuation.
		collectionDepth = depth;
		next = nextMatch;
		setMatch(b2target, newPos, newDiff);
	}

	/**
	 * Set a new board match position.
	 * 
	 * @param b2target transformation from board to target
	 * @param newPos   new position
	 * @param newDiff  new diff 
	 */
	void setMatch(BoardTransform b2target, int newPos, int newDiff) {
		this.board2target = b2target;
		pos = newPos;
		lastCurrentPos = newPos;
		diff = newDiff;
		// The list is cleared, not replaced, so an object reused for a better match keeps its
		// buffer.
		if (mismatch != null)
			mismatch.clear();
		deviationPos = -1;
		continuationMoves = 0;
		continuationActive = true;
	}

	/**
	 * Setter for matching position
	 * 
	 * @param board  new matching position 
	 */
	void setMatchPosition(AbstractBoard board) {
		matchingPosition = board;
	}

	/**
	 * Test if the replay is still collecting the continuation (deviation position collection).
	 * 
	 * @return <code>true</code> while collecting the continuation
	 */
	boolean collectingContinuation() {
		return deviationPos < 0;
	}
	
	/**
	 * Remember last played move in the continuation stack. If there are too 
	 * many moves on the stack, they will be ignored.
	 * 
	 * @param status  mirror board containing the search replay
	 * @param pos     position of the next move
	 */
	void playContinuationMove(SearchMatchAlgo status, int pos) {
		if (continuationMoves < collectionDepth) {
			// The game position of the first continuation move marks where the deviation starts.
			if (continuationMoves == 0)
				deviationPos = pos;
			if (packedContinuation == null)
				packedContinuation = new int[collectionDepth];
			packedContinuation[continuationMoves] = status.getLastPacked();
		}
		// Counted past the depth as well, so each undo matches a play even when the move was not
		// stored.
		continuationActive = true;
		continuationMoves++;
	}

	/**
	 * Undo the last move of the continuation stack. The first undo after a 
	 * played move stores the collected continuation as deviation. 
	 * 
	 * @return <code>true</code> if the undone move was the root for a continuation
	 */
	boolean undoContinuationMove() {
		// Moves past the depth were never stored, so such a stack is not recorded;
		// continuationActive ensures one record per branch tip.
		if (continuationMoves > 0 && continuationMoves <= collectionDepth &&
			continuationActive) {
			continuationActive = false;
			// The moves are kept in board coordinates and mapped back to target coordinates before
			// storing.
			BoardTransform inv = board2target.inverse();
			SearchDeviation.SearchDeviationBuilder builder = SearchDeviation.getBuilder();
			builder.setStartPos(pos);
			builder.setContinuationLen(continuationMoves);
			for (int ct = 0; ct < continuationMoves; ct++) {
				FastBoard.getPacked(packedContinuation[ct], packedDev);
				inv.rotate(packedDev);
				builder.setContinuation(ct, packedDev[0], packedDev[1], packedDev[2]);
			}
			SearchDeviation mm = builder.build();
			if (mismatch == null)
				mismatch = new ArrayList<>();
			mismatch.add(mm);
		}
		assert continuationMoves >= 0 : "continuationMoves " + continuationMoves; 
		continuationMoves--;
		// Goes negative only when the move that set up the match is undone, which ends the result.
		return continuationMoves < 0;
	}
	
	@Override
	public AbstractBoard getMatchingPosition() {
		return matchingPosition;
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
	public ArrayList<SearchDeviation> getMismatch() {
		return mismatch;
	}

}
