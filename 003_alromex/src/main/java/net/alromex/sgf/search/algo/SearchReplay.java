/*
 * Replay board that holds the search pattern, a mirrored copy of it and its size, decides which of
 * eight orientations can fit a game, and forwards stone removals and restorations to the
 * subclass's updateMoveState. Call initReplay before each game: it sets the board size, clears the
 * per-game rotation and mask picks and rereads the match limit. Rotated pattern masks and found
 * positions are cached in maps that survive across games.
 */
package net.alromex.sgf.search.algo;

import java.util.BitSet;
import java.util.HashMap;

import net.alromex.engine.board.PartialBoard;
import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.FastBoard;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Game replay board for pattern search.
 */
abstract class SearchReplay  extends FastBoard {

	SearchPatternBoard searchPattern;
	SearchParams params;

	private final 	PartialBoard	board;
	final SearchRotatedPattern	pattern;
	protected final  int continuationDepth;
	
	protected final boolean alterColor;
	
	/**
	 * Refreshed from the search pattern on every initReplay, so limit changes made between games
	 * take effect.
	 */
	protected int ignoreLimit;

	BoardTransform patternRotation;
	
	/**
	 * Size of the mirrored pattern; subclasses test board cells against these bounds.
	 */
	protected final int px,py;
	/**
	 * Maps each board to its own stored copy, so equal positions share one instance.
	 */
	private final HashMap<AbstractBoard,AbstractBoard> foundPatterns = new HashMap<AbstractBoard, AbstractBoard>();
	/**
	 * Keyed by the relative transform between pattern and game; never cleared, so it is reused by
	 * later games with the same relative rotation.
	 */
	private final HashMap<BoardTransform,AbstractBoard> rotatedMask = new HashMap<BoardTransform, AbstractBoard>();
	private AbstractBoard currentRotatedMask;
	
	public SearchReplay(SearchPatternBoard sb, SearchParams par) {
		searchPattern = sb;
		
		this.board = sb.getPattern();
		this.continuationDepth = par.getContinuationDepthMax();
		this.alterColor= sb.isAlterColors();
		pattern = new SearchRotatedPattern(sb);
		px=pattern.getXSize();
		py=pattern.getYSize();
	}

	// initialize object for replaying one game.
	public void initReplay(int x, int y)
	{
		setSize(x, y);

		// Both depend on the board size just set, so they are rebuilt lazily for each game.
		currentRotatedMask=null;
		patternRotation=null;
		ignoreLimit = searchPattern.getCurrentMatchLimit();
	}

	// Shutdown after search is finished.
	public void endReplay() {};



	private boolean fits(GameConf toBoard, boolean mustFit, boolean fixedX,
			boolean fixedY, BoardArea area,boolean rotate) {
		
		// With rotate, the x and y sizes swap: a 19x13 game with a fixed x side matches a pattern
		// whose y size is 19.
		if (fixedX && toBoard.getXSize() != (rotate ? board.getYSize() : board.getXSize()))
			return false;		
		if (fixedY && toBoard.getYSize() != (rotate ? board.getXSize() : board.getYSize() ) )
			return false;			

		// Both sizes already match exactly, so the area is not checked.
		if (fixedX && fixedY)
			return true;		
		
		if (mustFit) {
			if(rotate)
				area=area.transformNolimit(BoardTransform.TRANS_ROTATEXY);
			if (!area.fitsInto(toBoard))
				return false;
		}
		return true;
	}

	public BitSet patternFitRotations(GameConf toBoard, boolean mustFit) {

		BitSet rot = new BitSet();
		BoardArea area=pattern.getActiveBounds().transformNolimit(pattern.getPatternRotation());
		int fixed = searchPattern.getFixedSides();
		// Bit values 1 or 4 fix the x size, 2 or 8 the y size; e.g. fixed=4 sets fixedX only.
		boolean fixedX = (fixed & 5) != 0;
		boolean fixedY = (fixed & 10) != 0;

		// Bits 0 to 3 are the unswapped orientations and bits 4 to 7 the x/y swapped ones; each
		// group is set or cleared as a whole.
		if(fits(toBoard, mustFit,fixedX,fixedY,area,false))
			rot.set(0, 4);

		if(fits(toBoard, mustFit,fixedX,fixedY,area,true))
			rot.set(4, 8);
			
		return rot;
	}

	public int getIgnoreMatchLimit() {
		return ignoreLimit;
	}

	// Callback when stone is removed from board
	@Override
	protected void removed(int pos, int color) {
		// Removal goes from the colour to 0 with forward true; restored goes the other way with
		// forward false. Neither is a final move.
		updateMoveState(getIndexX(pos),getIndexY(pos),color,0, true,false);
	}
	// Callback when stone is added to board
	@Override
	protected void restored(int pos, int color) {
		updateMoveState(getIndexX(pos),getIndexY(pos),0,color, false,false);
	}

	// Calculate necessary rotation for replay board to match pattern.
	BoardTransform getPatternRotation() {
		if(patternRotation==null)
			patternRotation=pattern.getPatternRotation(this);
		
		return patternRotation;
	}
	
	protected BoardTransform getTotalRotation(BoardTransform rot) {
		
		// Combines the game's pattern rotation with the inverse of the given view transform.
		return new BoardTransform(getPatternRotation(),rot.inverse());
	}

	// original board can't change between rotations!
	// so cache results based on relative rotation of 
	// two boards.
	protected AbstractBoard getRotatedMask() {
		if (currentRotatedMask==null) {
			BoardTransform pr = getPatternRotation();
			// Relative transform from the pattern's own mirroring to this game's, used as the
			// cache key.
			BoardTransform rr = new BoardTransform(pattern.getPatternRotation(),pr.inverse());
			currentRotatedMask=   rotatedMask.get(rr);
			if(currentRotatedMask==null) {
				currentRotatedMask=PartialBoard.copyBoard(board.rotatedBoard(rr), true);
				rotatedMask.put(rr, currentRotatedMask);
			}
		}
		
		return currentRotatedMask;
	}


	// pattern coming out of this method will be cached.
	protected AbstractBoard getCachedPosition(AbstractBoard bt) {
		
		AbstractBoard b = foundPatterns.get(bt);
		if(b==null) {
			// The copy is stored as both key and value, so later equal boards return this same
			// instance.
			b=PartialBoard.copyBoard(bt, false);
			foundPatterns.put(b,b);
		}
		return (b);
	}
	
	
}
