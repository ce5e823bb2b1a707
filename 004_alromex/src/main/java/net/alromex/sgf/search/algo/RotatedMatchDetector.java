package net.alromex.sgf.search.algo;

import net.alromex.sgf.view.BoardTransform;

/**
 * Helper class, to hold the data for one rotation inside the search algorithm.
 * An instance is allocated to every one of the 16 transformations needed for 
 * color flip and rotation when searching for a board. 
 */
final class RotatedMatchDetector {

	/** parent data object */
	private final SearchMatchAlgo status;
	
	/** game difference for replay */
	private int cDiff;
	/** game difference accumulated by final moves */
	private int fDiff;
	/** current match result, head of the linked result list */
	private LinkedResult lastMatch;
	/** is the last result is the current? */
	private boolean lastIsCurrent;
	/** position where the replay stopped for this detector, or -1 */
	private int lastActivePos;
	
	/** game difference at the end of the previous move */
	private int startDiff;
	/** board transformation */
	private BoardTransform board2target;

	/**
	 * Create new diff. Call {@link #initSize(BoardTransform)} for initialization, before using 
	 * this object. 
	 * 
	 * @param matchAlgo  board to use for the replay
	 */
	RotatedMatchDetector(SearchMatchAlgo matchAlgo) {
		status = matchAlgo;
	}
	
	/**
	 * Init the size dependent values.
	 *  
	 * @param b2target   board to target transformation
	 */
	void initSize(BoardTransform b2target) {
		board2target = b2target;
	}
	
	/**
	 * Reset the data, for a new replay.
	 * 
	 * @param init  the initial match diff for a start arrangement 
	 */
	void init(int init) {
		cDiff = init;
		fDiff = 0;
		lastMatch = null;
		lastIsCurrent = false;
		lastActivePos = -1;
		startDiff = init;
	}
	
    /**
     * Update difference values when changing the board. 
     * 
     * @param weight    weight of the position
     * @param pat       search pattern
     * @param fromVal   old value 
     * @param toVal     new value 
     */
    void set(int weight, int pat, int fromVal, int toVal) {
        // A detector stopped at lastActivePos ignores changes until the undo returns to that
        // position.
        if (lastActivePos >= 0)
            return;
        
        // Leaving a point that matched the pattern adds its weight; arriving at a matching value
        // removes it. Example: weight 100, empty to a pattern stone lowers cDiff by 100.
        cDiff += (fromVal == pat ?  weight : 0) + 
        		 (  toVal == pat ? -weight : 0);
    }
    
	/**
	 * Update difference values when changing the board forward for a final move. 
	 * 
	 * @param weight    weight of the position
	 * @param pat       search pattern
	 * @param fromVal   old value 
	 * @param toVal     new value 
	 */
	void setFinForward(int weight, int pat, int fromVal, int toVal) {
		if (lastActivePos >= 0)
			return;
		
        cDiff += (fromVal == pat ?  weight : 0) + 
        		 (  toVal == pat ? -weight : 0);
        // fDiff adds the weight of final moves that do not match the pattern, a lower bound on
        // difference that later moves cannot remove.
        fDiff +=  toVal == pat ?       0  :       weight;
	}
    
	/**
	 * Update difference values when changing the board backward for a final move. 
	 * 
	 * @param weight    weight of the position
	 * @param pat       search pattern
	 * @param fromVal   old value 
	 * @param toVal     new value 
	 */
	void setFinBackward(int weight, int pat, int fromVal, int toVal) {
		if (lastActivePos >= 0)
			return;
		
        cDiff += (fromVal == pat ?  weight : 0) + 
        		 (  toVal == pat ? -weight : 0);
        // Reverses the forward change, keyed on the value being left, which was the forward
        // target.
        fDiff += fromVal == pat ?       0  : -weight;
	}
	
	/**
	 * Test, if we should replay more moves for this detector.
	 * 
	 * @return <code>true</code> if we should replay more moves
	 */
	boolean continueReplay() {
		return lastActivePos < 0;
	}
    
    /**
     * Update match detection, after a move has been replayed. A new match is 
     * detected, when the difference is lower than before the move and below 
     * the limit.
     * 
     * @param gamePos     position inside the game tree
     * @param limit       match limit
     *  
	 * @return <code>true</code> if the replay should continue 
     */
    boolean moveDone(int gamePos, int limit) {
		// Any open match records this move as continuation, before the stopped test, so undo calls
		// stay paired.
		if (lastMatch != null)
			lastMatch.playContinuationMove(status, gamePos);
    	if (lastActivePos >= 0) 
    		return false;
    	
    	if (lastIsCurrent) {
    		// A strictly better diff moves the current match here instead of making a new result.
    		if (cDiff < startDiff) {
    			lastMatch.setMatch(board2target, gamePos, cDiff);
    		} else {
    			lastMatch.lastCurrentPos = gamePos;
    			// Equal diff keeps the match current; a worse one ends it so later gains make a
    			// new result.
    			if (cDiff > startDiff)
    				lastIsCurrent = false;
    		}
    	} else {
	    	// A new result needs both progress against the last move and a diff under the limit.
	    	if (cDiff < startDiff && cDiff < limit) {
	    		lastMatch = new LinkedResult(status.continuationDepth, lastMatch, board2target, gamePos, cDiff);
	   			lastIsCurrent = true;
	    	} else if (fDiff > limit && 
	    			   (lastMatch == null || lastMatch.continuationMoves >= status.continuationDepth)) {
    			lastActivePos = gamePos;
   				return false;
			}
    	}
    	startDiff = cDiff;
    	return true;
    }
    
	/**
	 * Undo the update to the game position. A current match gets finished, if its
	 * continuation has been fully undone.
	 * 
	 * @param gamePos the position in the game that is updated
	 */
    void undoStart(int gamePos) {
    	boolean matchDone = false;
    	if (lastMatch != null)
    		matchDone = lastMatch.undoContinuationMove();
    	if (lastActivePos >= 0) {
    		// Undo of deeper moves of a stopped detector leaves its state unchanged.
    		if (gamePos != lastActivePos)
    			return;
    		lastActivePos = -1;
    	}
    	if (lastMatch != null) {
	    	// Returning to the position where the last match was last current makes it current
	    	// again.
	    	if (!lastIsCurrent && gamePos == lastMatch.lastCurrentPos) {
				lastIsCurrent = true;
	    	}
    		if (matchDone) {
    			assert lastIsCurrent; 
    			LinkedResult finished = lastMatch;
    			// A finished result is unlinked before being reported, so the list holds only open
    			// matches.
    			lastMatch = finished.next;
    			finished.next = null;
    			status.matchDone(finished, board2target);
    			lastIsCurrent = lastMatch != null && gamePos == lastMatch.lastCurrentPos;
    		} else if (lastIsCurrent) {
				lastMatch.lastCurrentPos = gamePos;
    		}
	    }
    }

	/**
	 * Undo the update to the game position, after the undo has been done to 
	 * the data structure.
	 * 
	 * @param gamePos position in the game that is updated
	 * 
	 *  @return <code>true</code> if there is a pending match result  
	 */
    boolean undoDone(int gamePos) {
    	// After undo the baseline must match the restored diff, or the next moveDone compares
    	// against a stale value.
    	startDiff = cDiff;
    	return lastMatch != null;
    }

}
