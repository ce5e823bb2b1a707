/*
 * Runs a multi-threaded pattern search over one MemCacheSource. doSearch hands the source to the
 * inherited searchDatabase, logs any failure, and always marks the shared search result as done,
 * even on error, so waiting consumers are released. It then logs the elapsed time. Each worker
 * thread is a LocalSearchThread that logs its own exception before rethrowing it, so a failure is
 * recorded even though the executor only carries it back wrapped.
 */
package net.alromex.database.memcache;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.database.GameDatabaseError;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.LocalSearchThread;
import net.alromex.sgf.search.engine.MultiThreadSearch;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class CachedSearch<D extends GameData, R extends GameIdentity> extends MultiThreadSearch<R> {

    private final MemCacheSource<D, R> source;

    public CachedSearch(MemCacheSource<D, R> src) {
        super(3000, 10000, 40000);
        this.source = src;
    }

    protected int getSearchTasks() {
        return 4;
    }

    /**
     * Blocks until the search ends. Errors are not thrown to the caller; they are only logged.
     */
    public void doSearch(CancelStatus cancel) {
        long start = System.currentTimeMillis();
        try {
            searchDatabase(cancel, source);
        } catch (InterruptedException e) {
            getLogger().log(Level.WARNING, "Search interrupted.", e);
        } catch (GameDatabaseError e) {
            getLogger().log(Level.WARNING, "Search failed", e);
        } catch (ExecutionException e) {
            // The cause is logged instead of the ExecutionException, because the wrapper only
            // carries the worker's real failure.
            getLogger().log(Level.WARNING, "Search failed", e.getCause());
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "Search failed", e);
        } finally {
            // This must run on every path, so that readers of the result do not wait forever.
            getSearchResult().searchDone();
        }
        SearchPatternBoard target = getSearchPattern();
        int size = getSearchResult().getIterator().getSize();
        getLogger().log(Level.INFO, "Search time {0} match limit={1}", new Object[]{System.currentTimeMillis() - start, target != null ? target.getMatchLimit() : "<none>", size});
    }

    @Override
    protected LocalSearchThread<R> createThread(CancelStatus cancel, SearchGameSource<R> g) {
        return new LocalSearchThread<R>(cancel, g, createSearchTask(), getSearchResult()) {
            @Override
            public Object call() throws Exception {
                try {
                    return super.call();
                } catch (Exception e) {
                    CachedSearch.this.getLogger().log(Level.INFO, "Search exception", e);
                    throw e;
                }
            }

        };
    }

    /**
     * The logger is looked up by the runtime class name, so a subclass logs under its own name.
     */
    protected Logger getLogger() {
        return Logger.getLogger(this.getClass().getName());
    }
}
