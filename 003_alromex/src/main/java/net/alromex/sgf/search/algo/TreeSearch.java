package net.alromex.sgf.search.algo;

import java.util.ArrayList;

import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.SearchAlgoMatchInfo;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Search within gobans using tree specialisation. 
 *
 */
public abstract class TreeSearch  extends SearchReplay {

	private ArrayList<LinkedResult> foundMatch = new ArrayList<LinkedResult>();

	private int minDiff;

	private final SearchDeviation continuationPrefix;	
	
	public TreeSearch(SearchPatternBoard board,SearchParams par) {
		super(board,par);
		
		continuationPrefix = board.getPrefix();
	}

	/**
	 * Clone search engine for another thread. foundMatchList is recreated as a empty list.
	 */
	@Override
	public Object clone() {
		try {
			TreeSearch retValue=(TreeSearch)super.clone() ;
			
			// A fresh list keeps the clones from sharing results.
			retValue.foundMatch= new ArrayList<LinkedResult>();
			return retValue;
		} catch(CloneNotSupportedException e) {

		}		
		return null;
	}


	void matchDone(LinkedResult f, BoardTransform board2target) {

		
		if(continuationPrefix!=null) {
			// A match that shares nothing with the required prefix mismatch is dropped.
			int add =f.keepPrefixMismatch(this.continuationPrefix);
			if(add==0)
				return;
		}
		

		// remove duplicate positions. Locate last chain that ends at position
		if(foundMatch.size()>0) {
			LinkedResult last = foundMatch.get(foundMatch.size()-1);			
			// Only the last entry is compared, so duplicates must arrive one after another; the
			// smaller diff wins and ties keep the older one.
			if(last.getPos()==f.getPos()) {
				// keep the match with the smaller diff
				if(last.getDiff()<=f.getDiff())
					return;

				foundMatch.remove(foundMatch.size()-1);
			}
		}

		foundMatch.add(f);
		AbstractBoard bb = getRotatedMask();

		// Stored position is the game board under the rotated pattern mask, then shared through
		// the cache.
		AbstractBoard bt = rotatedMaskedBoard(bb,board2target);
		bt=getCachedPosition(bt);			

		f.setMatchPosition(bt);	


		if(f.diff<minDiff)
			minDiff = f.diff;			
	}
	
	
	@Override
	public void initReplay(int x, int y) {

		super.initReplay(x, y);
		foundMatch.clear();

		// Integer.MAX_VALUE marks no match until matchDone lowers it.
		minDiff = Integer.MAX_VALUE;
	}

	/**
	 * Replay finished. Clean any pending moves and return.
	 */
	@Override
	public void endReplay() {
		
		while(undoMove());

		super.endReplay();
	}


	/**
	 * Get minimal diff while analyzing a game. 
	 * @return minimal diff, or Integer.MAX_VALUE for no match.
	 */
	public int getBestMatch() {
		return minDiff;
	}

	public ArrayList<SearchAlgoMatchInfo> getAndClearMatchList() {
		ArrayList<LinkedResult> results = foundMatch;
		// List is swapped out so later matches don't go into the returned list.
		foundMatch = new ArrayList<LinkedResult>();
		return new ArrayList<SearchAlgoMatchInfo>(results);
	}

}
