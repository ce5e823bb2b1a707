/*
 * Keeps the database contents in step with game files on disk through two connections from its
 * DbInstance. dbCreate is opened for updates and may be allowed to create the database;
 * uiConnection is a read connection whose presence decides databaseOk. Updates can come from
 * configured roots, from a queue of changed files or from the background scan. All of them end in
 * updateDatabaseDir, which deletes a directory gone from disk or else scans it with readDirectory
 * between prepareDirUpdate and dirUpdateDone. The public update entry points call closeUpdate when
 * they finish.
 */
package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.search.algo.GameMirror;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;

/**
 * Interface to update database contents.
 * 
 */

public class Indexer {

  private DbInstance dbInstance;
  private DbConnection uiConnection;
  private DbConnection dbCreate;
  
  Indexer (DbInstance inst) throws GameDatabaseError {
    this (inst, false);
  }

  Indexer (DbInstance inst, boolean allowCreate) throws GameDatabaseError {
    dbInstance = inst;
    dbCreate = dbInstance.createDbConnection (allowCreate, true);
    uiConnection = dbInstance.createDbConnection();
  }

  public void dispose () {
    // Each connection is closed and nulled, so a second dispose does not close it again. The
    // instance is then closed without deleting the database.
    if (dbInstance != null) {
      if (dbCreate != null) {
        dbCreate.close();
        dbCreate = null;
      }
      if (uiConnection != null) {
        uiConnection.close();
        uiConnection = null;
      }
      dbInstance.close (false);
    }
  }
  
  public DbConnection getUiReadConnection () {
    return uiConnection;
  }
  
  public boolean databaseOk () {
    return uiConnection != null;
  }

  public boolean rebuildNeeded () {
    // A missing read connection counts as needing a rebuild.
    return uiConnection == null || uiConnection.rebuildNeeded();
  }

  public DbInstance getDbInstance () {
    return dbInstance;
  }
  ////////////////////////////////////////////////////////////////////////////
  // Database Update code
  ////////////////////////////////////////////////////////////////////////////

  
  private void storeFile (DbDirectory parent, String name) {
    try {
      // fd is the stored record, or null when the file is new. fileOk uses it to decide whether
      // the stored data still matches the file on disk.
      DbFile fd = dbCreate.getFile (parent.file.getPath(), name);
      boolean isOk = parent.fileOk (fd, name);
      // 0 marks a file with no stored record; only existing records are flagged as seen in this
      // update.
      int id = fd != null ? fd.fileId : 0;

      // Only files judged out of date are parsed again, so an unchanged file costs a lookup and
      // not a parse.
      if (!isOk) {
        SGFFile gameFile = parent.readSGFFile (name);
        dbCreate.updateFile (parent, name, gameFile);
      }
      if (id != 0) dbCreate.markFileUpdate(id);
    }
    catch (SGFReadError e) {
      GameDatabaseError.storeToLog ("SGF Error reading " + name, e);
    }
    catch (IOException e) {
      GameDatabaseError.storeToLog ("IO Error reading " + name, e);
    }
    catch (Error e) {
      GameDatabaseError.storeToLog ("Internal error in " + name, e);
      throw e;
    }
  }
  
  private void readDirectory (CancelStatus cancel, DbDirectory parent) {
    // Progress advances one step per directory, not per file.
    if (cancel != null) {
      cancel.setProgress (cancel.getProgress()+1);
      cancel.checkCancel();
    }
    String[] file = parent.getChildFile();
    if (file == null) return;
    
    try {
      for (int ct = 0 ; ct < file.length; ct++) {
        // Cancellation is checked on entries 0, 3, 6 and so on, keeping the check cheap for large
        // directories.
        if (ct % 3 == 0 && cancel != null) cancel.checkCancel();
        
        String name = file[ct];
        // 0 = unknown, 1 = directory, 2 = SGF file, 3 = ZIP archive
        switch (parent.getType (name)) {
          case 0:
            GameDatabaseError.storeToLog ("Unknown file: " + name);
            break;
            
          case 1:
            try {
              File f = parent.getChild (name);
              String canonical = f.getCanonicalPath();
              // Subdirectories are only registered here, with 0 as the last argument; this call
              // does not read their contents.
              dbCreate.addDir (parent, f, canonical, 0);
            }
            catch (IOException e) {
              GameDatabaseError.storeToLog("IO Error reading directory " + name, e);
            }
            break;
            
          case 2:
            storeFile (parent, name);
            break;
          
          case 3:
            try {
              File f = parent.getChild (name);
              String canonical = f.getCanonicalPath();
              // ZIP archives are registered the same way, with 1 as the last argument.
              dbCreate.addDir (parent, f, canonical, 1);
            }
            catch (IOException e) {
              GameDatabaseError.storeToLog("IO Error reading ZIP " + name, e);
            }
            break;
        }
      }
    }
    catch (Error e) {
      GameDatabaseError.storeToLog ("Error updating directory " + parent.getPath(), e);
      throw e;
    }
    catch (RuntimeException e) {
      GameDatabaseError.storeToLog ("RuntimeException updating directory " + parent.getPath(), e);
      throw e;
    }
  }

  private void updateDatabaseDir (CancelStatus cancel, DbDirectory data)
  throws InterruptedException {

    // A directory gone from disk is removed from the database instead of being scanned.
    if (!data.file.exists()) {
      // discard dir
      GameDatabaseError.storeToLog ("Deleting directory " + data.getCanonicalPath());
      dbCreate.deleteDir (cancel, data.file);
    }
    else {
      dbCreate.prepareDirUpdate (data);
      readDirectory (cancel, data);
      dbCreate.dirUpdateDone (cancel, data);
    }
  }
  
  private boolean updateDirCan (CancelStatus cancel,
                                     List <File> updateQueue)
  throws InterruptedException {
    // The queue must not be empty, because remove(0) throws on an empty list; updateBackground
    // checks isEmpty first. The method returns true only when a directory was actually rescanned.
    File f = updateQueue.remove(0);
    if (f == null) return false;
    
    File dir;
    // A queued file stands for its parent directory, which is rescanned only if that file's stored
    // record is out of date. A queued directory is rescanned whenever the database knows it.
    if (f.isFile()) {
      dir = f.getParentFile();
    }
    else {
      dir = f;
      f = null; // whole directory
    }
    
    // Drop further queued requests for the same entry.
    while (updateQueue.remove (f));
    
    if (dir == null) return false;
    String name = dir.getPath();
    DbDirectory data = dbCreate.getDirCanonical(name);
    // Directories not yet known to the database are ignored.
    if (data == null) return false;
    
    if (f != null) {
      DbFile fd = dbCreate.getFile (dir.getPath(), f.getName());
      if (data.fileOk (fd, f.getName())) return false;
    }
    
    updateDatabaseDir (cancel, data);
    return true;
  }

  /**
   * Directory update requested by UI.
   * 
   * @throws InterruptedException if the update is interrupted
   */
  public void updateDirCanonical (CancelStatus cancel,
                                    List <File> updateQueue)
  throws InterruptedException {
    try { updateDirCan (cancel, updateQueue); }
    finally { closeUpdate(); }
  }
  
  /**
   * Call this from a background thread, updates queued and outdated
   * directories until nothing is left to update.
   * 
   * @throws InterruptedException if the update is interrupted
   * @throws GameDatabaseError - Detected error condition
   */
  public void updateBackground (CancelStatus cancel,
                                    List <File> updateQueue)
  throws InterruptedException, GameDatabaseError {
    // Long.MAX_VALUE marks that the update start time has not been read yet.
    long limit = Long.MAX_VALUE;
    for (;;) {
      try {
        if (cancel != null) cancel.checkCancel();
        // Each pass waits one second, with a cancellation check on each side, before doing any
        // work.
        Thread.sleep (1000);
        if (cancel != null) cancel.checkCancel();
        if (limit == Long.MAX_VALUE) {
          // Change limit to actual value, read from database
          limit = dbCreate.updateStart().getTime();
        }
        if (!updateQueue.isEmpty() && updateDirCan (cancel, updateQueue)) {
          // A queued request that led to a rescan loops back, so the queue is drained before the
          // database is searched for stale directories.
          continue;
        }
        DbDirectory data = dbCreate.getNextUpdateDir(); //  scan for directories to update
        if (data == null) return;
        // Directories last updated before this update started are rescanned. Once getNextUpdateDir
        // gives one at or after the limit, updateComplete is called instead and the method
        // returns.
        if (data.updateDone < limit) {
          updateDatabaseDir (cancel, data);
          continue;
        }
        // queue is ok, just mark done
        dbCreate.updateComplete (cancel);
      }
      finally { closeUpdate(); }
      // The finally block runs closeUpdate after every pass, including passes ended by continue.
      // Only continue repeats the loop; every other path leaves the method.
      return;
    }
  }

  public void configureRoots (List<SearchRoot> path, CancelStatus cancel) {
    GameDatabaseError.storeToLog ("Configuring database roots ");
    dbCreate.configureRoots (cancel, path);
  }
  
  /**
   * Store new path configuration to database and update the
   * directories of each search path.
   * 
   * @param path the search paths to be used
   * @param cancel - null for ignore
   * @throws net.alromex.database.GameDatabaseError
   */
  public void updateRoots (List<SearchRoot> path, CancelStatus cancel)
    throws GameDatabaseError
  {
    GameDatabaseError.storeToLog ("Updating roots");
    
    try {
      // Roots are written to the database first. Each root's directory is then looked up with
      // getDir and updated in list order.
      configureRoots (path, cancel);
  
      if (cancel != null) {
        cancel.setPhase ("buildDb");
        cancel.setProgress (1); // non-indeterminate mode
      }
      for (int ct = 0; ct < path.size(); ct++) {
        try {
          SearchRoot root = path.get (ct);
          String p = root.getPath();
          DbDirectory data = dbCreate.getDir (p);
          updateDatabaseDir (cancel, data);
        }
        catch (InterruptedException e) { return; }
      }
    }
    finally { closeUpdate(); }
  }

  public long updateAge () throws GameDatabaseError {
    try { return dbCreate.lastUpdateAge(); }
    finally { closeUpdate(); }
  }

  public void closeUpdate () {

  }

  /* Opens a new connection and marks the database as needing an update.
  */
  public void manualUpdate () throws GameDatabaseError {
    // A separate short-lived connection is used and closed in finally, leaving the indexer's own
    // connections open.
    DbConnection conn = dbInstance.createDbConnection();
    try {
      conn.setUpdateNeeded();
    }
    finally {
      conn.close();
    }
  }

  public void statisticsDatabase (CancelStatus cancel, GameMirror target)
    throws GameDatabaseError
  {
    DbConnection dbRead = dbInstance.createDbConnection();
    try {
      SearchGameSource <DbGameRef> allGames = dbRead.getAllGames (null);
      if (allGames == null) return;
      
      // pos starts at 1, so the first cancellation check comes after 100 games.
      for (int pos = 1; ; pos++) {
        if (pos%100 == 0 && cancel != null) {
          cancel.checkCancel();
          // Progress runs on a 0 to 999 scale. At game 500 of 1000, 999 * 500 / 1000 gives 499
          // with integer division.
          cancel.setProgress ((999 * pos)/allGames.size());
        }
        PackedGame <DbGameRef> game = allGames.getNextGame();
        if (game == null) break;
        target.searchGame (game);
      }
    }
    finally {
      dbRead.close();
    }
  }
}
