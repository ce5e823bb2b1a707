package net.alromex.sgf.search.algo;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Search algorithm matching the replayed board against the pattern in all 
 * 8 rotations, each with original and inverted colors.
 */
final class SearchMatchAlgo extends TreeSearch {

	/* ************************* search mechanics ************************* */

	/** filter criteria derived from the initial match of the pattern */  
	protected final int minMatch;
	
	/** 
	 * match detectors for the different transformations: index 0-7 for the 
	 * rotations, plus 8 for the inverted colors
     */
	protected final RotatedMatchDetector[] diff = new RotatedMatchDetector[16];

    /** pattern active status */
	private final int[][] patActive = pattern.active;
	/** pattern state */
	private final int[][] patState = pattern.state;
	
	/** initial match data for search position */
	private final int[] patInitial = pattern.initialMatch;

	/** masks for the unrotated transformations */
	private final static int[] masks = new int[4];
	/** masks for the rotated transformations */
	private final static int[] masksRotate = new int[4];
	
	static {
		// create constant data
		for (int ct = 0; ct < 4; ct++) {
			// Bits 0-3 mark mirror transforms 0-3; bits 4-7 the transposed ones 4-7. Detector i+8
			// uses the same bit.
			masks[ct] = 1 << ct;
			masksRotate[ct] = 1 << (ct + 4);
		}
	}

	/**
	 * Create new search algorithm with the given settings.
	 * 
	 * @param board      pattern to search
	 */
	public SearchMatchAlgo(SearchPatternBoard board) {
		super(board);
		// Example: initial values 300 and 100 give minMatch 1 + 400/4 = 101.
		minMatch = 1 + (patInitial[1] + 
		   				patInitial[2]) / 4;
		for (int ct = 0; ct < diff.length; ct++)
			diff[ct] = new RotatedMatchDetector(this);
	}
	
	@Override
	public void initReplay(int x, int y) {
		// The size test must run before super.initReplay changes the stored size.
		boolean sizeChange = x != getXSize() || y != getYSize();
		super.initReplay(x, y);
		int init = patInitial[1] + 
				   patInitial[2];
		if (sizeChange) {
			// Transforms depend on board size, so they are rebuilt only on a size change.
			for (int ct = 0; ct < diff.length; ct++)
				diff[ct].initSize(getTotalRotation(new BoardTransform(ct, this)));
		}
		for (RotatedMatchDetector diff2 : diff)
			diff2.init(init);
	}
    
    /**
     * Compute change in match to target for position x, y from its color that 
     * is newly removed or added, for all transformations covering the position.
     * 
     * @param x         x coordinate of the changed position
     * @param y         y coordinate of the changed position
     * @param oldValue  original color at x,y
     * @param newValue  changed color at x,y
     * @param forward   direction of the replay
     * @param finalMove if the change is a final move
     *        
     * @return flag for diffs active in the current update
     */
	@Override
    protected int updateFit(final int x, final int y, final int oldValue, final int newValue, 
    					    final boolean forward, final boolean finalMove) {
    	if (oldValue == newValue)
    		return 0;
    	
		int fx = getXSize();
		int fy = getYSize();
		
		int active = 0;
    	for (int ct = 0; ct < 4; ct++) {
			// Bit 0 of ct mirrors x and bit 1 mirrors y. Example: on 19 lines x=2 becomes 16.
			int tx = ((ct & 1) == 0) ? x : fx - x - 1;
			int ty = ((ct & 2) == 0) ? y : fy - y - 1;
			RotatedMatchDetector err = diff[ct];
			RotatedMatchDetector errCInv = diff[ct + 8];
			// Points outside the pattern bounds cannot change any diff.
			if (tx < px && ty < py) {
				int act = patActive[tx][ty];
				if (act > 0) {
					active |= masks[ct];
					
					int pat = patState[tx][ty];
					// Swaps stone colors 1 and 2 via XOR with 3, keeping 0 as 0, for the
					// inverted-color detectors.
					int patInv = pat == 0 ? 0 : pat ^ 3;
					if (finalMove) {
						if (forward) {
							err.setFinForward(act, pat, oldValue, newValue);
							errCInv.setFinForward(act, patInv, oldValue, newValue);
						} else {
							err.setFinBackward(act, pat, oldValue, newValue);
							errCInv.setFinBackward(act, patInv, oldValue, newValue);
						}
					} else {
						err.set(act, pat, oldValue, newValue);
						errCInv.set(act, patInv, oldValue, newValue);
					}
				}
			}
			
			err = diff[ct + 4];
			errCInv = diff[ct + 4 + 8];
			// Transposed pattern: x and y swap, so the bounds and array indices swap too.
			if (tx < py && ty < px) {
				int act = patActive[ty][tx];
				if (act > 0) {
					active |= masksRotate[ct];

					int pat = patState[ty][tx];
					int patInv = pat == 0 ? 0 : pat ^ 3;
					if (finalMove) {
						if (forward) {
							err.setFinForward(act, pat, oldValue, newValue);
							errCInv.setFinForward(act, patInv, oldValue, newValue);
						} else {
							err.setFinBackward(act, pat, oldValue, newValue);
							errCInv.setFinBackward(act, patInv, oldValue, newValue);
						}
					} else {
						err.set(act, pat, oldValue, newValue);
						errCInv.set(act, patInv, oldValue, newValue);
					}
				}
			}
		}
		return active;
    }

    /**
     * Update the match detection of the active transformations after a move.
     * 
     * @param gamePos  position in game tree
     * @param active   transfer description for diffs to consider
     * 
     * @return <code>true</code> if the replay should continue  
     */
    @Override
	protected boolean moveDone(int gamePos, int active) {

    	boolean cont = false;
    	int pos = 0; 
    	int limit = getIgnoreMatchLimit();
    	// Bit k of active covers detectors k and k+8, so both are handled in the same step.
    	while (active != 0) {
	    	if ((active & 1) != 0) {
	    		cont |= diff[pos].moveDone(gamePos, limit);
	    		cont |= diff[pos + 8].moveDone(gamePos, limit);
	    	} else if (!cont) {
	    		cont |= diff[pos].continueReplay();
	    		cont |= diff[pos + 8].continueReplay();
	    	}
    		pos++;
    		active >>= 1;
    	}
    	return cont;
	}

	/**
	 * Undo the update to the game position for the active transformations.
	 * 
	 * @param gamePos position in the game that is updated
	 * @param active transfer description for diffs to consider
	 */
	@Override
	protected void undoStart(int gamePos, int active) {
		int pos = 0;
    	while (active != 0) {
	    	if ((active & 1) != 0) {
	    		diff[pos].undoStart(gamePos);
    	   		diff[pos + 8].undoStart(gamePos);
			}
    		pos++;
    		active >>= 1;
		}
	}
	
	/**
	 * Undo the update to the game position, after the undo has been done to 
	 * the data structure.
	 * 
	 * @param gamePos  position in the game that is updated
	 * @param active   transfer description for diffs to consider
	 * 
	 * @return <code>true</code> if any transformation has a pending match
	 */
	@Override
	protected boolean undoDone(int gamePos, int active) {
		boolean done = false;
		// All 16 detectors reset their baseline, not just the active ones, as all diffs may have
		// been restored.
		for (RotatedMatchDetector d : diff)
			done |= d.undoDone(gamePos);
		return done;
	}

}
