package net.alromex.database;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.LocalSearchThread;
import net.alromex.sgf.search.engine.MultiThreadSearch;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;

/**
 * Database search. See MultiThreadSearch.
 */
public class DbSearch extends MultiThreadSearch<DbGameRef> {
    private final DbInstance dbInst;
    private final SearchGameFilter filter;

    /**
     * Search with given filter.
     *
     * @param inst   Search database instance.
     * @param filter Filter for games to be searched.
     */
    public DbSearch(DbInstance inst, SearchGameFilter filter) {
        // Three timing values in milliseconds handed to MultiThreadSearch: 3, 10 and 40 seconds.
        super(3 * 1000, 10 * 1000, 40 * 1000);
        this.dbInst = inst;
        this.filter = filter;
        assert inst != null;
        assert filter != null;
    }

    public DbInstance getDbInstance() {
        return dbInst;
    }

    public SearchGameFilter getFilter() {
        return filter;
    }

    /**
     * Actual search implementation method. Query database for games using
     * SearchGameFilter and search all games using search worker threads.
     *
     * @param cancel cancel status to control thread
     */
    public void doSearch(CancelStatus cancel) {
        long start = System.currentTimeMillis();
        DbConnection dbRead = null;
        try {
            try {
                dbRead = getDbInstance().createDbConnection();
                SearchGameSource<DbGameRef> games = filter.getSearchSource(dbRead);
                // A null source means nothing to search; the finally block still closes the
                // connection and signals completion.
                if (games == null) {
                    return;
                }
                GameDatabaseError.storeToLog("Search start, size=" + games.size());
                searchDatabase(cancel, games);
            } catch (InterruptedException e) {
                throw new GameDatabaseError("Search interrupted.");
            } catch (Exception e) {
                throw new GameDatabaseError("Internal search error", e);
            }
        } catch (GameDatabaseError e) {
            e.store("Search failed");
        } finally {
            // The connection is closed only after searchDatabase returns, because the game source
            // reads through it.
            if (dbRead != null) {
                dbRead.close();
            }
            getSearchResult().searchDone();
        }
        SearchPatternBoard target = getSearchPattern();
        GameDatabaseError.storeToLog("Search Time: " + (System.currentTimeMillis() - start) + " (limit="
                + target.getMatchLimit() + ")");
    }

    /**
     * Create a new search worker. Add exception wrapper around search worker thread.
     *
     * @param cancel abort on request
     * @param g      Games to be searched
     * @return Search worker
     */
    @Override
    protected LocalSearchThread<DbGameRef> createThread(CancelStatus cancel, SearchGameSource<DbGameRef> g) {
        // Wraps the worker so any exception is logged before it is rethrown to the thread pool,
        // where it would otherwise go unseen.
        return new LocalSearchThread<DbGameRef>(cancel, g, createSearchTask(),
                getSearchResult()) {
            @Override
            public Object call() throws Exception {
                try {
                    return super.call();
                } catch (Exception e) {
                    GameDatabaseError.storeToLog("Error in search processing thread", e);
                    throw e;
                }
            }
        };
    }
}
