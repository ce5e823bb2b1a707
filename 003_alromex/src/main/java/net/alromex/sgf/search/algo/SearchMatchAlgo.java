package net.alromex.sgf.search.algo;

import java.util.BitSet;

import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Pattern search engine.
 * 
 *         Search up to 8 symmetric patterns at a time.
 */
final class SearchMatchAlgo  extends TreeSearch  {

	/**
	 * Slots 0-3 hold the four mirror views, 4-7 the same views with axes swapped, and 8-15 repeat
	 * 0-7 with pattern colors inverted.
	 */
	protected final RotatedMatchDetector[] diff= new RotatedMatchDetector[16];
	private final int[][] patActive = pattern.active;
	private final int[][] patState = pattern.state;
	private final int[] patInitial = pattern.initialMatch;

	private final  static  int[] masks = new int[4];
	private final  static int[] masksRotate = new int[4];

	static {
		for(int ct=0;ct<4;ct++) {
			masks[ct] = 1 << ct;
			masksRotate[ct] = 1 << (ct+4);
		}
	}	
	public SearchMatchAlgo(SearchPatternBoard board, SearchParams par) {
		super(board,par);
		for(int ct=0;ct<diff.length;ct++)
			diff[ct]=new RotatedMatchDetector(this);
	}	


	// initialize object for replaying one game.
	public void initReplay(int x, int y, BitSet rotations)
	{
		boolean sizeChange = x!=getXSize() || y!=getYSize();  
		initReplay(x,y);
		
		// Initial mismatch counts only cells that must hold a stone of color 1 or 2; empty cells
		// start matched.
		int init = patInitial[1]+patInitial[2];
		// Detector geometry depends only on board size, so it is rebuilt only when the size
		// changes; counts are reset for every game.
		if(sizeChange) {
			for(int ct=0;ct<diff.length;ct++)
				diff[ct].initSize(getTotalRotation(new BoardTransform(ct,this)),rotations.get(ct % 8));
		}
		
		for(RotatedMatchDetector d : diff)
			d.init(init);
	}
	
	// One of game elements changes state. Update information
	// about move changes. Report active cells.
	@Override
	protected int updateMoveState(int x, int y, int oldValue, int newValue,boolean forward, boolean finalMove) {
		if (oldValue==newValue)
			return 0;

		int fx = getXSize();
		int fy = getYSize();

		int active = 0;

		// Calculate symmetric views
		for(int ct=0;ct<4;ct++) {
			// Bit 0 of ct mirrors x and bit 1 mirrors y, e.g. ct=3 on a 19x19 board maps (2,5) to
			// (16,13).
			int tx= ((ct&1) == 0 ? x : fx-x-1);
			int ty= ((ct&2) == 0 ? y : fy-y-1);

			// normal orientation
			RotatedMatchDetector err= diff[ct];
			RotatedMatchDetector errCInv = diff[ct+8];

			if(tx<px && ty<py) {
				int act = patActive[tx][ty];

				if(act>0)  active |= masks[ct];
				if(act>1) {
					int pat = patState[tx][ty];
					// XOR 3 swaps colors 1 and 2; empty (0) stays empty.
					int patInv = (pat==0 ? 0 : pat ^3);
					if(finalMove) {
						if(forward) {
							err.setFinForward(act,pat, oldValue, newValue);
							errCInv.setFinForward(act, patInv, oldValue, newValue);
						} else {
							err.setFinBackward(act,pat, oldValue, newValue);
							errCInv.setFinBackward(act, patInv, oldValue, newValue);
						}
					} else {
						err.set(act,pat, oldValue, newValue);
						errCInv.set(act, patInv, oldValue, newValue);
					}
				}
			}

			// rotated orientation
			RotatedMatchDetector errRot= diff[ct+4];
			RotatedMatchDetector errRotInv = diff[ct+4+8];


			// Swapped view reads the pattern with x and y exchanged, so bounds are checked against
			// py and px in that order.
			if(tx<py && ty<px) {
				int act = patActive[ty][tx];
				if(act>0)  active |= masksRotate[ct];
				if(act>1) {
					int pat = patState[ty][tx];
					int patInv = (pat==0 ? 0 : pat ^3);
					if(finalMove) {
						if(forward) {
							errRot.setFinForward(act,pat, oldValue, newValue);
							errRotInv.setFinForward(act, patInv, oldValue, newValue);
						} else {
							errRot.setFinBackward(act,pat, oldValue, newValue);
							errRotInv.setFinBackward(act, patInv, oldValue, newValue);
						}
					} else {
						errRot.set(act,pat, oldValue, newValue);
						errRotInv.set(act, patInv, oldValue, newValue);
					}
				}

			}
		}
		// Low four bits flag normal views, high four bits swapped views; moveDone and undoStart
		// consume this mask one bit per view.
		return active;
	}

	// Move containing active cells has been made. 
	// Signal all active views, check for match completion
	// and continuation of search.
	@Override
	protected boolean moveDone(int gamePos, int active, int packed) {
		boolean cont = false;

		int limit = getIgnoreMatchLimit();
		for(int pos=0;pos<8;pos++) {
			if( (active & 1) !=0 ) {  
				cont |= diff[pos].moveDone(gamePos,limit,packed);
				cont |= diff[pos+8].moveDone(gamePos,limit,packed);
			} else if(!cont) {
				cont |= diff[pos].continueReplay();
				cont |= diff[pos+8].continueReplay();				
			}

			active>>=1;
		}

		return cont;
	}

	// Search is about to undo one move.
	// Start undo procedure for all views that can be affected with that move.
	@Override
	protected void undoStart(int gamePos, int active, int packed) {
		// Loop stops at the highest set bit, so views above it are never touched.
		for(int pos=0;active!=0;pos++) {

			if( (active & 1) !=0 ) {
				diff[pos].undoStart(gamePos,packed);
				diff[pos+8].undoStart(gamePos,packed);
			}
			active>>=1;
		}
	}

	// All undo work is finished. If one or more views report
	// successful undo, returns true to signal continuing search.
	@Override
	protected boolean undoDone(int gamePos){
		// Every detector must see undoDone, so the loop never stops early.
		boolean done = false;

		for(RotatedMatchDetector d : diff)
			done |= d.undoDone(gamePos);

		return done;
	}

}
