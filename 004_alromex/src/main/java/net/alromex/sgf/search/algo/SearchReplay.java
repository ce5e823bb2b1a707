package net.alromex.sgf.search.algo;

import java.util.HashMap;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.FastBoard;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Base of the board search replay. The same object is reused for all 
 * the replays of one search.
 */
abstract class SearchReplay extends FastBoard {

	SearchPatternBoard searchPattern;
	
	/** the board as a partial board */
	protected final PartialBoard board;
	/** mask pattern rotated appropriately, for playing moves */
	final SearchRotatedPattern pattern;
	
	/** the depth of moves to monitor */
	protected final int continuationDepth;
	/** alter colors when matching */
	protected final boolean alterColor;
	/** limit to ignore a match */
	protected int ignoreLimit;
	
	BoardTransform patternRotation;

    /** pattern size in x direction */
    protected final int px;
    /** pattern size in y direction */
	protected final int py;

    /** cache objects to reduce memory usage */
    private final HashMap<AbstractBoard, AbstractBoard> foundPatterns = new HashMap<>();
	/** cache of rotated masks */
	private final HashMap<BoardTransform, AbstractBoard> rotatedMask = new HashMap<>();
	/** current rotated mask */
	private AbstractBoard currentRotatedMask;
    
    
	/**
	 * Create a new search replay.
	 * 
	 * @param searchBoard  pattern to search
	 */
	public SearchReplay(SearchPatternBoard searchBoard) {
		searchPattern = searchBoard;
		board = searchBoard.getPattern();
		continuationDepth = searchBoard.getContinuationDepth();
		alterColor = searchBoard.isAlterColors();
		pattern = new SearchRotatedPattern(board);
		px = pattern.getXSize();
		py = pattern.getYSize();
	}

	/**
	 * Initialize the data needed for the replay.
	 * 
	 * @param x  size of board to analyze in x direction
	 * @param y  size of board to analyze in y direction
	 */
	public void initReplay(int x, int y) {
		// Setting the size also clears cached rotation and mask, as they depend on it.
		setSize(x, y);
		currentRotatedMask = null;
		patternRotation = null;
		// Each replay uses the current limit, so a limit tightened during the search affects later
		// games.
		ignoreLimit = searchPattern.getCurrentMatchLimit();
	}
	
	public void endReplay() {
	}

	/**
	 * Get the limit to ignore a wrong match.
	 * 
	 * @return ignore limit
	 */
	public int getIgnoreMatchLimit() {
		return ignoreLimit;
	}
	
	/**
	 * Someone removed a stone. Have to subtract it from distances.
	 * 
	 * @param pos   position on board, where a removal is done
	 * @param color previous color there 
	 */
	@Override
	protected void removed(int pos, int color) {
		// Removal changes a stone to empty; handled as a forward non-final change.
		updateFit(getIndexX(pos), getIndexY(pos), color, 0, true, false);
	}

	/**
	 * Restored previous stone. Need to update the distances.
	 * 
	 * @param pos      position on board, where the stone is restored
	 * @param color    color to place there 
	 */
	@Override
	protected void restored(int pos, int color) {
		// Restoring is the backward mirror of removed, from empty back to the stone.
		updateFit(getIndexX(pos), getIndexY(pos), 0, color, false, false);
	}
	
	/**
	 * Get the total rotation that is needed to transform the intrinsic 
	 * pattern to the one found in board coordinates.
	 * 
	 * @return  total rotation
	 */
	BoardTransform getPatternRotation() {
		if (patternRotation == null)
			patternRotation = pattern.getPatternRotation(this);
		return patternRotation;
	}

	/**
	 * Get the total rotation that is needed to transform the intrinsic 
	 * pattern to the one found in board coordinates.
	 * 
	 * @param rot inner transform of the moves
	 * @return  total rotation
	 */
	protected BoardTransform getTotalRotation(BoardTransform rot) {
		return new BoardTransform(getPatternRotation(), rot.inverse());
	}
	
	/**
	 * Get the rotated mask, cached per rotation.
	 * 
	 * @return rotated mask
	 */
	protected AbstractBoard getRotatedMask() {
		if (currentRotatedMask == null) {
			BoardTransform patRot = getPatternRotation();
			// The key is the relative transform, so board rotations with the same relative
			// transform share one mask.
			BoardTransform rotKey = new BoardTransform(pattern.getPatternRotation(), patRot.inverse());
			currentRotatedMask = rotatedMask.get(rotKey);
			if (currentRotatedMask == null) {
				currentRotatedMask = PartialBoard.copyBoard(board.rotatedBoard(rotKey), true);
				rotatedMask.put(rotKey, currentRotatedMask);
			}
		}
		return currentRotatedMask;
	}
	
	/**
	 * Get the cached position. Same instance is returned for the same 
	 * position, with no reference to the current replay board.
	 * 
	 * @param position  position to cache
	 * 
	 * @return cached instance of input position
	 */
	protected AbstractBoard getCachedPosition(AbstractBoard position) {
		AbstractBoard cached = foundPatterns.get(position);
		if (cached == null) {
			// A copy detached from the replay board, so later moves cannot change a cached result;
			// equal positions share one instance.
			cached = PartialBoard.copyBoard(position, false);
			foundPatterns.put(cached, cached);
		}
		return cached;
	}

}
