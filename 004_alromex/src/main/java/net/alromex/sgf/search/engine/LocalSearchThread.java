package net.alromex.sgf.search.engine;

import java.util.concurrent.Callable;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

/**
 * Thread to scan games from a shared game source in a separate thread.
*/
public class LocalSearchThread<R extends GameIdentity> implements Callable<Object> {
	private final CancelStatus cancel;
	private final SearchGameSource<R> games;
	private final SearchTask target;
	private final SearchResult result;
	protected int checkGameMod;
	
	/**
	 * Creates thread to search through part of the database and add found matches
	 * to common result.
	 * @param cancelStatus - status to check if broadcasting cancel to all threads.
	 * @param gameSource - game source to use for searching.
	 * @param searchTask - task to search in local thread.
	 * @param searchResult - search result to gather matches for all threads (it is the common).
	 */
	public LocalSearchThread(CancelStatus cancelStatus,	SearchGameSource<R> gameSource,	SearchTask searchTask, SearchResult searchResult) {
		super();
		checkGameMod = 100;
		this.games = gameSource;
		this.cancel = cancelStatus;
		this.target = searchTask;
		this.result = searchResult;
	}


	public int getCheckGameMod() {
		return checkGameMod;
	}

	public void setCheckGameMod(int pCheckGameMod) {
		this.checkGameMod = pCheckGameMod;
	}

	@Override
	public Object call() throws Exception {
		int pos = 0;
		while(true) {
			// check if cancelled 
			pos++;
			// Cancel and progress checks run only every checkGameMod games, so a value of 0 throws
			// on the modulus.
			if (pos % checkGameMod == 0) {
				if (cancel != null) {
					if (cancel.isCancelled()) {
						// Stops the shared source so the other threads end as well, and
						// checkCancel then aborts this one.
						games.stop();
					}
					cancel.checkCancel();
					// Progress runs on a 0..999 scale, and an unknown or empty size shows 0.
					cancel.setProgress(games.size() > 0 ? (999 * games.getReadGameCount()) / games.size() : 0);
				}
			}
			PackedGame<R> game = games.getNextGame();
			if (game == null) {
				// database close or end.
				break;
			} 
			try {
				if (target.searchGame(game)) {
					GameData g = game.getGameData();
					result.addGame(target, g);
				}
			} catch (RuntimeException e) {
				SGFUtil.logInternal("Search match", e);
			}
		}
		return null;
	}

}
