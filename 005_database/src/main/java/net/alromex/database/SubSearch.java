/*
 * Turns an earlier search's result iterator into a game source for a further search, loading each
 * distinct matched game once through the given connection.
 */
package net.alromex.database;

import java.util.HashSet;

import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.engine.EngineMatchPosition;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchGameSource;

/**
 * A filter to provide a search source from a previous ResultIterator. The returned
 * SearchGameSource keeps track to avoid returning the same game more than once.
 */
public class SubSearch implements SearchGameFilter {

	final ResultIterator iter;

	public SubSearch(ResultIterator iterator) {
		this.iter = iterator;
	}

	@Override
	public SearchGameSource<DbGameRef> getSearchSource(final DbConnection dbConn) {
		return new SearchGameSource<DbGameRef>() {
			private final DbConnection conn = dbConn;
			private int readCount;
			private final HashSet<DbGame> processed = new HashSet<DbGame>();
			
			@Override
			public synchronized PackedGame<DbGameRef> getNextGame() {
				// Several matched positions can belong to the same game, so later repeats are
				// skipped and the loop reads on.
				while (true) {
					EngineMatchPosition pos = (EngineMatchPosition) iter.next();
					if (pos == null) {
						return null;
					}
					DbGame game = (DbGame) pos.getGame();

					// Counts every position read, repeats included, so it can exceed the number of
					// games returned.
					readCount++;
					if(!processed.contains(game)) {
						processed.add(game);
						return conn.getPackedGame(game.getGameIdentity());
					}
				}
			}

			public synchronized int getReadGameCount() {
				return readCount;
			}

			public void stop() {
			}

			@Override
			public synchronized int size() {
				// Reports the iterator's size, not the count of distinct games returned.
				return iter.getSize();
			}	
		};
	}
}
