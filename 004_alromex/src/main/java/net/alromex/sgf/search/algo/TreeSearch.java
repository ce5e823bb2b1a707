package net.alromex.sgf.search.algo;

import java.util.ArrayList;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.SearchAlgoMatchInfo;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Replay of moves from the parent game within the search pattern. It keeps a history of all matches added.
 *
 */
public abstract  class TreeSearch extends SearchReplay {
	private ArrayList<LinkedResult> foundMatch = new ArrayList<LinkedResult>();
	private int minDiff;
	
	public TreeSearch(SearchPatternBoard board) {
		super(board);
	}

	@Override
	public Object clone() {
		try {
			TreeSearch retValue = (TreeSearch) super.clone();
			// The clone gets its own match list so it does not share results with the source.
			// minDiff is copied as it stands.
			retValue.foundMatch = new ArrayList<LinkedResult>();
			return retValue;
		}catch(CloneNotSupportedException e){
			return null;
		}
	}


	/**
	 * When found really match. Adds to found list result if new match is less problematic then the previous with same
	 * position.
	 * 
	 * @param match
	 *            - found match - will be added.
	 * @param board2target 
	 *            - transform from the board to the target.
	 */
	void matchDone(LinkedResult match, BoardTransform board2target) {
		// Only the last entry is checked for a duplicate, so two matches at one position merge
		// only when they arrive one after the other. The entry with the lower diff is kept, and on
		// a tie the earlier one stays.
		if (foundMatch.size() > 0) {
			LinkedResult last = foundMatch.get(foundMatch.size() - 1);
			if (last.getPos() == match.getPos()) {
				if (last.getDiff() <= match.getDiff()) {
					return;
				} else {
					foundMatch.remove(foundMatch.size() - 1);
				}
			}
		}
		foundMatch.add(match);
		AbstractBoard rotatedMask = getRotatedMask();
		AbstractBoard maskedBoard = this.rotatedMaskedBoard(rotatedMask, board2target);
		// The position snapshot is taken from the current replay state, so this must run while the
		// matching move is still on the board.
		match.setMatchPosition(getCachedPosition(maskedBoard));
		if (match.diff < minDiff) {
			minDiff = match.diff;
		}
	}

	@Override
	public void initReplay(int x, int y) {
		super.initReplay(x, y);
		foundMatch.clear();
		minDiff = Integer.MAX_VALUE;
	}

	@Override
	public void endReplay() {
		while (undoMove());
		super.endReplay();
		
	}
	
	
	// return the best difference score found
	public int getBestMatch() {
		return minDiff;
	}

	
	public ArrayList<SearchAlgoMatchInfo> getAndClearMatchList() {
		ArrayList<LinkedResult> results = foundMatch;
		foundMatch = new ArrayList<LinkedResult>();
		// The old list is handed out whole and a fresh one takes its place, so later matches do
		// not change the returned list.
		return new ArrayList<SearchAlgoMatchInfo>(results);
	}
	
}
