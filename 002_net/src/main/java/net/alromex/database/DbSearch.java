/*
 * Runs a pattern search over the games of one database on several worker threads. doSearch
 * supplies default parameters when none were set and opens its own read connection. It asks the
 * SearchGameFilter for the games to scan and hands them to searchDatabase. The connection is
 * closed and the shared result is marked done on every path, and each worker thread logs any
 * exception before passing it on.
 */
package net.alromex.database;

import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.LocalSearchThread;
import net.alromex.sgf.search.engine.MultiThreadSearch;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;

/**
 * Manages execution of search in database, collects matching games
 * to result.
 * 
 */

public abstract class DbSearch extends MultiThreadSearch < DbGameRef > {

  private final Indexer index;
  private final SearchGameFilter filter;
  
  public DbSearch (Indexer inx, SearchGameFilter f) {
    super (3000, 10000, 40000);
    index = inx;
    filter = f;
    assert index != null;
    assert filter != null;
  }

  public Indexer getIndexer () { return index; }
  public SearchGameFilter getFilter () { return filter; }

  public void doSearch (CancelStatus cancel) {
    // Searches set up by the GUI carry no parameters; the pattern gives the continuation depth.
    if (getParams() == null) {
      int depth = getSearchPattern().getContinuationDepth();
      setParams (new SearchParams (SearchParams.SEARCH_RESULT_POSITIONS, depth, depth, null, null, null));
    }
    long start = System.currentTimeMillis();
    DbConnection dbRead = null;
    try {
      try {
        dbRead = getIndexer().getDbInstance().createDbConnection();
        SearchGameSource <DbGameRef> games =
          filter.getSearchSource (dbRead);
        // Returning here still runs the finally block, so the result is marked done, but the
        // search time is not logged.
        if (games == null) return;
        
        GameDatabaseError.storeToLog ("Search start, size=" + games.size());

        searchDatabase (cancel, games);
      }
      catch (InterruptedException e) {
        throw new GameDatabaseError ("Search interrupted.");
      }
      catch (Exception e) {
        throw new GameDatabaseError ("Internal search error", e);
      }
    }
    catch (GameDatabaseError e) { e.store ("Search failed"); }
    finally {
      if (dbRead != null) dbRead.close();
      // searchDone runs even after a failure or when the filter gave no source, so the result is
      // closed out on every path.
      getSearchResult().searchDone();
    }
    
    SearchPatternBoard target = getSearchPattern();
    GameDatabaseError.storeToLog ("Search Time: " +
      (System.currentTimeMillis() - start) +
      " (limit=" + target.getMatchLimit() + ")");
  }

  @Override protected LocalSearchThread<DbGameRef> createThread (
    CancelStatus cancel, SearchGameSource <DbGameRef> g)
  {
    return new LocalSearchThread<DbGameRef> (
      cancel, g, createSearchTask(), getSearchResult()) {

      // The exception is logged here and rethrown unchanged, so the failure still reaches whatever
      // collects this thread's result.
      @Override public Object call() throws Exception {
        try { return super.call(); }
        catch (Exception e) {
          GameDatabaseError.storeToLog ("Error in search processing thread", e);
          throw e;
        }
      }
    };
  }
}
