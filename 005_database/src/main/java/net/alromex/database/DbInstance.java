package net.alromex.database;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.search.algo.GameMirror;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;

/** Database instance.
 * Just map between files and indexes.
 */
public class DbInstance {
  /** Database location. */
  private File dbFile;
  /** Database connection for UI. Connection for read data for UI. */
  private DbConnection uiConnection;
  /** Indexer of this database, created on first use. */
  private Indexer indexer;
  protected HashSet<DbConnection> connections = new HashSet<>();
  /** Database map. **/
  protected static final WeakHashMap<File, DbInstance> dbMap = new WeakHashMap<>();
  /** Database factory. */
  protected static DatabaseFactory factory;

  /** Access for UI for read data from database. */
  public DbConnection getUiReadConnection() { return uiConnection; }

  /** Check if database is ok.
   * @return true if database is ok.
   */
  public boolean databaseOk() { return uiConnection != null; }

  /** Check if database rebuild is needed.
   * @return true if database doesn't exists or need rebuild
   */
  public boolean rebuildNeeded() {
    // A missing UI connection also counts as needing a rebuild.
    return (uiConnection == null || uiConnection.rebuildNeeded()) ? true : false;
  }

  /**
   * Set database factory.
   * @param f database factory
   */
  public static void setFactory(DatabaseFactory f) { factory = f; }

  /**
   * Get database factory.
   * @return database factory
   */
  public static DatabaseFactory getFactory() { return factory; }

  /**
   * Needs setFactory to have been called first; every static helper depends on factory.
   */
  public static boolean exists(File path) { return factory.exists(path); }

  /** Set-up database in path.
   * @param path directory for database
   * @param doCreate true create database if missing
   */
  private static DbInstance openDatabase(final File path, final boolean doCreate) throws GameDatabaseError {
    DbInstance inst = new DbInstance(path);
    try {
      inst.open(doCreate);
      return inst;
    } catch (GameDatabaseError e) {
      // Connections that did open are closed before rethrowing so a failed open leaves nothing
      // behind.
      inst.dispose();
      throw new GameDatabaseError("Cannot open / create database", e);
    }
  }

  /**
   * Open database.
   * @param path directory for database
   * @return database instance
   */
  static public DbInstance openDatabase(final File path) throws GameDatabaseError {
    return openDatabase(path, false);
  }

  /**
   * Create database.
   * @param set path for database
   * @return database instance
   */
  static public DbInstance createDatabase(final String set) throws GameDatabaseError {
    GameDatabaseError.storeToLog("Create Database " + set);
    // Paths shorter than three characters are rejected, matching the check in createDbConnection.
    if (set.length() < 3) throw new GameDatabaseError("Database path missing");
    File f = new File(set);
    if (!f.exists()) {
      if (!f.mkdirs()) throw new GameDatabaseError("Cannot create database directory");
    }
    DbInstance inst = openDatabase(f, true);
    return inst;
  }

  /**
   * Create database and configure its search roots.
   * @param set path for database
   * @param roots search roots to index
   * @return database instance
   */
  static public DbInstance createDatabase(final String set, final List<SearchRoot> roots) throws GameDatabaseError {
    DbInstance inst = createDatabase(set);
    inst.getIndexer().configureRoots(roots, null);
    return inst;
  }

  /**
   * Get indexer, it is created on first call.
   * @return indexer for this database
   */
  public Indexer getIndexer() throws GameDatabaseError {
    if (indexer == null) indexer = new Indexer(this, false);
    return indexer;
  }

  /**
   * Construct database instance.
   * @param file directory for database
   */
  private DbInstance(File file) {
    this.dbFile = file;
  }

  /** Open the database.
   * @param doCreate true create whole thing
   */
  private void open(boolean doCreate) throws GameDatabaseError {
    uiConnection = createDbConnection(doCreate, true);
  }

  /**
   * Static delete database.
   */
  static public void delete(File dir) throws GameDatabaseError {
    factory.delete(dir);
  }

  /**
   * Close database and all its connections.
   * @param really delete database files after closing
   */
  public void close(boolean really) {
    // dbFile is cleared, so any later createDbConnection or exists on this instance fails.
    dbMap.remove(dbFile);
    File oldFile = dbFile;
    dbFile = null;
    Iterator<DbConnection> iter = connections.iterator();
    while (iter.hasNext()) {
      DbConnection c = iter.next();
      c.close();
      // Removal through the iterator avoids a ConcurrentModificationException while closing.
      iter.remove();
    }
    if (really) { 
      try {
        delete(oldFile);
      } catch (GameDatabaseError ex) {
        SGFUtil.logWarning("Delete database", ex);
      }
    }
  }
  /** Dispose but don't delete database.
   */
  public void dispose() {
    close(false);
  }
 
  /** Database instance exists. */
  public boolean exists() {
    return exists(dbFile);
  }

  /**
   * Create read connection.
   * @return created database connection
   * @throws GameDatabaseError
   */
  public DbConnection createDbConnection() throws GameDatabaseError {
    return createDbConnection(false, false);
  }
  
  public DbConnection createDbConnectionUpdate() throws GameDatabaseError {
    return createDbConnection(false, true);
  }

  /**
   * Create database connection. Used by real implementations.
   * @param doCreate if missing create new database
   * @param update for update or read.
   * @return created database connection
   * @throws GameDatabaseError
   */
  public DbConnection createDbConnection(boolean doCreate, boolean update) throws GameDatabaseError {
    if (dbFile.getPath().length() < 3) throw new GameDatabaseError("No path");
    DbConnection con = factory.createConnection(this, dbFile, update);
    // Registered before open so close can still reach it if open throws.
    connections.add(con);
    con.open(doCreate);  // May actually do real work
    return con;
  }

  /** Run target over all games in database.
   * @param cancel can cancel operation
   * @param target do action
   * @throws GameDatabaseError
   */
  public void statisticsDatabase(final CancelStatus cancel, final GameMirror target)
          throws GameDatabaseError {
    DbConnection dbRead = createDbConnection();
    try {
      SearchGameSource<DbGameRef> allGames = dbRead.getAllGames(null, false);
      if (allGames == null) return;
      int pos = 0;
      while (true) {
        pos++;
        // Cancel is checked and progress updated every 100 games; progress runs from 0 to 999.
        if (pos % 100 == 0 && cancel != null) {
          cancel.checkCancel();
          // Division by size: with 100 or more positions size is at least one, so it cannot be
          // zero here.
          cancel.setProgress((999*pos)/allGames.size());
        }
        PackedGame<DbGameRef> game = allGames.getNextGame();
        if (game == null) break;
        target.searchGame(game);
      }
    } finally {
      // The read connection is closed here but stays in the connections set until close runs.
      dbRead.close();
    }
  }
}
