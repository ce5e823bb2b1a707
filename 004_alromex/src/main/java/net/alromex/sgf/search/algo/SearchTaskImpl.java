package net.alromex.sgf.search.algo;

import java.util.ArrayList;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.FastBoardData;
import net.alromex.sgf.search.engine.SearchAlgoMatchInfo;
import net.alromex.sgf.search.engine.SearchTask;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Implementation of search as a task by search engine. It is based on SearchMatchAlgo engine.
 */
public final class SearchTaskImpl implements GameMirror, Cloneable, SearchTask {
	/**
	 * Search pattern board.
	 */
	protected SearchPatternBoard board;
	/**
	 * Replay engine to evaluate game. 
	 */
	protected TreeSearch replayBoard;
	
	public SearchTaskImpl(SearchPatternBoard sp) {
		this.board=sp;
	}

	/**
	 * @return Original search pattern.
	 */
	public AbstractBoard getSearchPattern() {
		return board.getPattern();
	}

	/**
	 * Does actual search within game data. 
	 * @return True if good match found. Use {@link #getIgnoreMatchLimit()} to get actual limit level for search.
	 */
	@Override
	public boolean searchGame(FastBoardData game) {
		// The replay engine is created on first use and reused for later games. The task then
		// holds per-game state, so one instance must not serve two threads at once.
		if (replayBoard == null) {
			replayBoard = new SearchMatchAlgo(board);
		}
		// Order matters: initReplay resets the stack and the best score, and endReplay undoes
		// every move before the next game starts.
		replayBoard.initReplay(game.getXSize(), game.getYSize());
		replayBoard.search(game);
		replayBoard.endReplay();
		int matchLimit = getIgnoreMatchLimit();
		int match = replayBoard.getBestMatch();
		// The best score stays Integer.MAX_VALUE when nothing matched, so the limit check fails.
		// Lower scores are better, and a match equal to the limit is rejected.
		return match >=0 && match < matchLimit;
	}

	@Override
	public int getIgnoreMatchLimit() {
		return board.getCurrentMatchLimit();
	}


	@Override
	public void setIgnoreMatchLimit(int limit) {
		board.setCurrentMatchLimit(limit);
	}

	/**
	 * @return Copy of the current match list of the replay engine, which is cleared.
	 */
	@Override
	public ArrayList<SearchAlgoMatchInfo> getAndClearMatchList() {
		// Throws if called before any searchGame, because the replay engine is only created there.
		return replayBoard.getAndClearMatchList();
	}
}
