package net.alromex.sgf.search.algo;

import java.util.ArrayList;
import java.util.BitSet;

import net.alromex.engine.board.BasicBoard;
import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.FastBoardData;
import net.alromex.sgf.search.engine.SearchAlgoMatchInfo;
import net.alromex.sgf.search.engine.SearchTask;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Pattern search task implementation.
 * 
 */
public final class SearchTaskImpl implements Cloneable,SearchTask {

	protected final  SearchPatternBoard board;
	protected final SearchParams params;

	protected final String sortKey;

	protected SearchMatchAlgo replayBoard;
	
	public SearchTaskImpl(SearchPatternBoard sp , SearchParams par) {
		
		// Without a pattern, an empty 19x19 board with no fixed sides and a match limit of 10 is
		// searched.
		if (sp == null) {
			SearchPatternBoard.Builder builder = new SearchPatternBoard.Builder();			
			builder.setBoard(new BasicBoard(19, 19));
			builder.setPatternMustFit(false).setFixedSides(0);
			sp = builder.create();
			sp.setCurrentMatchLimit(10);
		}
		
		this.board = sp;
		this.params = par;
		this.sortKey = params.getSorting().getSortKey();

	}	


	@Override
	public String getSortKey() {
		return sortKey;
	}
	
	/**
	 * Returns search pattern.
	 */
	public AbstractBoard getSearchPattern() {
		
		return board.getPattern();
	}
	

	/**
	 * Perform search for all pattern configurations inside one game.
	 * Returns true if the best match is below the ignore match limit.
	 * Full search start at game beginning each time.
	 * @param game
	 */
	@Override
	public boolean searchGame(FastBoardData game) {
		// The search engine is created once and reused for every game of this task.
		if(replayBoard==null)
			replayBoard = new SearchMatchAlgo(board,params);
		
		// Rotations must be computed before initReplay, which uses them when the size changes.
		BitSet rotations = replayBoard.patternFitRotations(game,board.isPatternMustFit());
		replayBoard.initReplay(game.getXSize(),game.getYSize(),rotations);	
		replayBoard.search(game);
		replayBoard.endReplay();
		
		int match = replayBoard.getBestMatch();
		
		// A game with no match reports Integer.MAX_VALUE and so returns false unless the limit
		// exceeds it.
		return match>=0 && match<getIgnoreMatchLimit();
	}

	/**
	 * Per-search ignore match search limit. Let engine prune search 
	 * early or lower priority of match. 
	 */
	@Override
	public int getIgnoreMatchLimit() {
		return board.getCurrentMatchLimit();
	}


	@Override
	public void setIgnoreMatchLimit(int limit) {
		board.setCurrentMatchLimit(limit);
	}

	@Override
	public void lowerIgnoreMatchLimit(int limit) {
		// Limit only moves down; a higher value is ignored.
		if(board.getCurrentMatchLimit()>limit)
			board.setCurrentMatchLimit(limit);
	}

	@Override
	public ArrayList<SearchAlgoMatchInfo> getAndClearMatchList() {
		// Before the first searchGame replayBoard is null.
		return replayBoard.getAndClearMatchList();
	}


}
