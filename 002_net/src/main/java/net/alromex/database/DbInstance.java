/*
 * Represents one game database directory together with its Indexer and the connections opened on
 * it. The storage backend is a static DatabaseFactory, which must be installed with setFactory
 * before exists, createDbConnection or delete are used. openDatabase and createDatabase both build
 * an instance and its indexer, which opens connections back through createDbConnection. Both
 * reject the database if the indexer has no UI read connection; createDatabase first makes sure
 * the directory exists. close shuts every tracked connection and can then remove the database
 * through the factory.
 */
package net.alromex.database;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.util.CancelStatus;

public class DbInstance {

  private Indexer indexer;
  
  private File dbFile;
  
  protected HashSet<DbConnection> connections = new HashSet<DbConnection>();
  protected final static WeakHashMap<File,DbInstance> dbMap =
    new WeakHashMap<File,DbInstance>();
  protected static DatabaseFactory factory;
  
  public static void setFactory (DatabaseFactory f) {
    factory = f;
  }
  
  public static DatabaseFactory getFactory() {
    return factory;
  }
  
  public static boolean exists (File path) {
    return factory.exists (path);
  }
  
  public static DbInstance openDatabase (File dir, CancelStatus cancel) throws GameDatabaseError {
    DbInstance inst = new DbInstance(dir);
    Indexer ind = inst.createIndexer();
    // A failed open disposes the indexer, which closes its connections and this instance, before
    // the error is raised.
    if (!ind.databaseOk()) {
      ind.dispose();
      throw new GameDatabaseError ("Cannot create database");
    }
    return inst;
  }
  
  public static DbInstance createDatabase (String path,
                                           List<SearchRoot> roots, CancelStatus cancel) throws GameDatabaseError {
    GameDatabaseError.storeToLog("Create Database " + path);
    
    // Paths shorter than three characters, for example "C:" with length 2, are rejected before any
    // directory is made.
    if (path.length() <3) throw new GameDatabaseError ("Database path missing");
    File f = new File (path);
    if (!f.exists()) {
      if (!f.mkdirs()) throw new GameDatabaseError ("Cannot create database directory");
    }
    File dir = new File (path);
    
    DbInstance inst = new DbInstance(dir);
    Indexer ind = inst.createIndexer();
    if (!ind.databaseOk()) {
      ind.dispose();
      throw new GameDatabaseError ("Cannot create database");
    }
    return inst;
  }

  private DbInstance (File db) throws GameDatabaseError {
    dbFile = db;
  }

  protected void delete (File file) throws GameDatabaseError {
    factory.delete (file);
  }

  public void close (boolean delete) {
    dbMap.remove (dbFile);
    File oldFile = dbFile;
    // dbFile is cleared, so the instance cannot open new connections after this.
    dbFile = null;
    
    // Close connections first, before the database may be deleted.
    for (Iterator<DbConnection> iter = connections.iterator(); iter.hasNext(); ) {
      DbConnection c = iter.next();
      c.close();
      // Removing through the iterator empties the set without a ConcurrentModificationException.
      iter.remove();
    }
    if (delete) {
      try { delete (oldFile); } catch (GameDatabaseError ex) {
        SGFUtil.logWarning ("Delete database", ex);
      }
    }
  }
  
  public boolean exists() {
    return exists (dbFile);
  }
  
  public DbConnection createDbConnection () throws GameDatabaseError {
    return createDbConnection (false, false);
  }
  
  public DbConnection createDbConnection(boolean allowCreate, boolean updateConnection) throws GameDatabaseError {
    if (dbFile.getPath().length()<3) throw new GameDatabaseError ("No path");
    DbConnection con = factory.createConnection (indexer, dbFile, updateConnection);
    // The connection is tracked before open, so one whose open fails is still closed by
    // close(boolean).
    connections.add (con);
    con.open (allowCreate);
    return con;
  }
  
  public Indexer getIndexer() throws GameDatabaseError {
    return indexer;
  }
  
  public Indexer createIndexer() throws GameDatabaseError {
    if (indexer == null) {
      // While the Indexer constructor runs, this field is still null, so the two connections it
      // opens are created with a null indexer.
      indexer = new Indexer(this, true);
    }
    return indexer;
  }
}
