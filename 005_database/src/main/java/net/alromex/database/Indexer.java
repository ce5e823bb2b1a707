/*
 * Indexes game files and directories into the database and keeps that index current. It holds two
 * connections from one DbInstance: dbCreate for all scanning writes and uiConnection for readers,
 * and dispose closes both before the instance. updateRoots configures the search roots and rescans
 * each one, while updateBackground loops over queued paths and stale directories until a full
 * round is done. Every rescan goes through updateDatabaseDir, which either deletes a vanished
 * directory or calls prepareDirUpdate, readDirectory and dirUpdateDone in that order.
 * readDirectory stores game files but only registers subdirectories and ZIP archives as new
 * directory records, without descending into them.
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

public class Indexer {
    private final DbInstance dbInstance;
    private DbConnection uiConnection;
    private DbConnection dbCreate;
    /**
     * When true, every background loop iteration sleeps one second before doing any work.
     */
    private boolean throttleUpdate = true; // Slow down background update

    /**
     * allowCreate is passed only to the write connection; the read connection is opened second, so
     * a failure on the first throws before it exists.
     */
    Indexer(DbInstance inst, boolean allowCreate) throws GameDatabaseError {
        dbInstance = inst;
        dbCreate = dbInstance.createDbConnection(allowCreate, true);
        uiConnection = dbInstance.createDbConnection();
    }

    /**
     * Connections are closed and nulled before the instance is closed; a second call skips them
     * but closes the instance again.
     */
    public void dispose() {
        if (dbInstance != null) {
            if (dbCreate != null) {
                dbCreate.close();
                dbCreate = null;
            }
            if (uiConnection != null) {
                uiConnection.close();
                uiConnection = null;
            }
            dbInstance.close(false);
        }
    }

    public DbConnection getUiReadConnection() {
        return uiConnection;
    }

    public boolean databaseOk() {
        return uiConnection != null;
    }

    /**
     * A missing read connection is reported as needing a rebuild.
     */
    public boolean rebuildNeeded() {
        return uiConnection == null ? true : uiConnection.rebuildNeeded();
    }

    public DbInstance getDbInstance() {
        return dbInstance;
    }

    /**
     * The game is re-read and written only when the directory reports its stored entry as not ok,
     * while an existing entry is marked updated either way. Read and IO failures are logged and
     * swallowed so one bad file does not stop the scan; Errors are logged and rethrown.
     */
    private void storeFile(DbDirectory parent, String name) {
        try {

            DbFile fd = dbCreate.getFile(parent.file, name);
            boolean isOk = parent.fileOk(fd, name);
            // An id of 0 means no stored entry exists, so there is nothing to mark.
            int id = fd != null ? fd.fileId : 0;
            if (!isOk) {
                SGFFile gameFile = parent.readSGFFile(name);
                dbCreate.updateFile(parent, name, gameFile, dbCreate.readGameFile(gameFile), parent.getLastModificed(name));
            }
            if (id != 0) {
                dbCreate.markFileUpdate(id);
            }
        } catch (SGFReadError e) {
            GameDatabaseError.storeToLog("SGF Error reading " + name, e);
        } catch (IOException e) {
            GameDatabaseError.storeToLog("IO Error reading " + name, e);
        }
        catch (Error e) {
            GameDatabaseError.storeToLog("Internal error in " + name, e);
            throw e;
        }
    }

    /**
     * Progress advances by one for each directory read, and cancellation is checked before listing
     * its children.
     */
    private void readDirectory(CancelStatus cancel, DbDirectory parent) {
        if (cancel != null) {
            cancel.setProgress(cancel.getProgress() + 1);
            cancel.checkCancel();
        }
        String file[] = parent.getChildFile();
        if (file == null)
            return;
        try {
            for (int ct = 0; ct < file.length; ct++) {
                // Cancellation is polled only on every third entry: indexes 0, 3, 6 and so on.
                if ((ct % 3) == 0 && cancel != null) {
                    cancel.checkCancel();
                }
                String name = file[ct];
                switch (parent.getType(name)) {
                case 1: // directory
                    try {
                        File f = parent.getChild(name);
                        String canonical = f.getCanonicalPath();
                        // Subdirectories are stored with both their path and canonical path as
                        // normal directory records.
                        dbCreate.addDir(null, parent, f.getPath(), canonical, DbDirectory.DIR_NORMAL);
                    } catch (IOException e) {
                        GameDatabaseError.storeToLog("IO Error reading directory " + name, e);
                    }
                    break;
                case 2: // game file
                    storeFile(parent, name);
                    break;
                case 3: // ZIP archive
                    try {
                        File f = parent.getChild(name);
                        String canonical = f.getCanonicalPath();
                        dbCreate.addDir(null, parent, f.getPath(), canonical, DbDirectory.DIR_ZIP);

                    } catch (IOException e) {
                        GameDatabaseError.storeToLog("IO Error reading ZIP " + name, e);
                    }
                    break;
                // Unknown entries are only logged; any other type value falls through the switch
                // with no action.
                case 0: // unknown
                    GameDatabaseError.storeToLog("Unknown file: " + name);
                    break;
                }
            }
        }

        catch (Error e) {
            GameDatabaseError.storeToLog("Error updating directory " + parent.getPath(), e);
            throw e;
        } catch (RuntimeException e) {
            GameDatabaseError.storeToLog("RuntimeException updating directory " + parent.getPath(), e);
            throw e;
        }

    }

    /**
     * A directory no longer on disk is removed from the database instead of scanned;
     * prepareDirUpdate and dirUpdateDone must bracket readDirectory.
     */
    private void updateDatabaseDir(CancelStatus cancel, DbDirectory data) throws InterruptedException {
        if (!new File(data.file).exists()) {
            GameDatabaseError.storeToLog("Deleting directory " + data.getCanonicalPath());
            dbCreate.deleteDir(cancel, data.file);
        } else {
            dbCreate.prepareDirUpdate(data);
            readDirectory(cancel, data);
            dbCreate.dirUpdateDone(cancel, data);
        }
    }

    /**
     * Takes the head of the queue, so the list must not be empty. A file entry resolves to its
     * parent directory and is skipped when its stored entry is already ok; a directory entry is
     * rescanned if the database knows it. Returns true only when a rescan happened.
     */
    private boolean updateDirCan(CancelStatus cancel, List<File> updateQueue) throws InterruptedException {
        File f = updateQueue.remove(0);
        if (f == null) {
            return false;
        }
        File dir = null;
        if (f.isFile()) {
            dir = f.getParentFile();
        } else {
            dir = f;
            f = null;
        }
        // Drop duplicate queue entries of the same file
        while (updateQueue.remove(f)) {
        }

        if (dir == null) {
            return false;
        }
        String name = dir.getPath();
        // Paths the database does not know as a directory are ignored.
        DbDirectory data = dbCreate.getDirCanonical(name);
        if (data == null) {
            return false;
        }
        if (f != null) {
            DbFile fd = dbCreate.getFile(dir.getPath(), f.getName());
            if (data.fileOk(fd, f.getName())) {
                // Database file already ok
                return false;
            }
        }
        updateDatabaseDir(cancel, data);
        return true;
    }

    /**
     * Update one directory and its contents
     * 
     * @param cancel
     * @param updateQueue
     * @throws InterruptedException
     */
    public void updateDirCanonical(CancelStatus cancel, List<File> updateQueue) throws InterruptedException {
        try {
            updateDirCan(cancel, updateQueue);
        } finally {
            closeUpdate();
        }
    }

    /**
     * limit is the update start time, read once on the first pass. A directory whose updateDone is
     * earlier is rescanned; the first one at or after limit ends the round through updateComplete.
     * With limit 5000, a directory at 4000 is rescanned and one at 6000 finishes.
     */
    public void updateBackground(CancelStatus cancel, List<File> updateQueue) throws InterruptedException,
            GameDatabaseError {

        long limit = Long.MAX_VALUE;
        while (true) {
            try {
                if (cancel != null) {
                    cancel.checkCancel();
                }
                if (throttleUpdate) {
                    Thread.sleep(1000);
                }
                if (cancel != null) {
                    cancel.checkCancel();
                }
                if (limit == Long.MAX_VALUE) {
                    limit = dbCreate.updateStart().getTime();
                }
                // Queued paths take priority; after a rescan, continue restarts the loop without
                // fetching the next stale directory.
                if (!updateQueue.isEmpty()) {
                    if (updateDirCan(cancel, updateQueue)) {
                        continue;
                    }
                }

                DbDirectory data = dbCreate.getNextUpdateDir();
                if (data == null) {
                    break;
                }
                if (data.updateDone < limit) {
                    updateDatabaseDir(cancel, data);
                } else {
                    dbCreate.updateComplete(cancel);
                    break;
                }
            } finally {
                closeUpdate();
            }
        }
    }

    public void configureRoots(List<SearchRoot> path, CancelStatus cancel) {
        GameDatabaseError.storeToLog("Configuring database roots ");
        dbCreate.configureRoots(cancel, path);
    }

    /**
     * Progress is reset to phase "buildDb" at 1 before the roots are scanned in list order.
     */
    public void updateRoots(List<SearchRoot> path, CancelStatus cancel) throws GameDatabaseError {
        GameDatabaseError.storeToLog("Updating roots");
        try {
            configureRoots(path, cancel);

            if (cancel != null) {
                cancel.setPhase("buildDb");
                cancel.setProgress(1);
            }

            for (int ct = 0; ct < path.size(); ct++) {
                try {
                    SearchRoot root = path.get(ct);
                    String p = root.getPath();
                    DbDirectory data = dbCreate.getDir(p);
                    updateDatabaseDir(cancel, data);
                } catch (InterruptedException e) {
                    // An interrupt stops the remaining roots without propagating the exception.
                    break;
                }
            }
        } finally {
            closeUpdate();
        }
    }

    public long updateAge() throws GameDatabaseError {
        try {
            return dbCreate.lastUpdateAge();
        } finally {
            closeUpdate();
        }
    }

    public void closeUpdate() {
    }

    /**
     * The update flag is set through a separate short-lived connection that is closed even if
     * setting it fails.
     */
    public void manualUpdate() throws GameDatabaseError {
        DbConnection conn = dbInstance.createDbConnection();
        try {
            conn.setUpdateNeeded();
        } finally {
            conn.close();
        }
    }

    /**
     * Every game from the database is passed to target.searchGame. Every 100th game checks
     * cancellation and scales progress to 0–999; e.g. pos 500 of 2000 games gives 999*500/2000 =
     * 249.
     */
    public void statisticsDatabase(CancelStatus cancel, GameMirror target) throws GameDatabaseError {
        DbConnection dbRead = dbInstance.createDbConnection();
        try {
            SearchGameSource<DbGameRef> allGames = dbRead.getAllGames(null, false);
            // A null source means there are no games to scan, and the connection is still closed
            // by finally.
            if (allGames == null) {
                return;
            }

            int pos = 0;
            while (true) {
                pos++;
                if ((pos % 100) == 0 && cancel != null) {
                    cancel.checkCancel();
                    cancel.setProgress(999 * pos / allGames.size());
                }

                PackedGame<DbGameRef> game = allGames.getNextGame();
                if (game == null) {
                    break;
                }
                target.searchGame(game);
            }
        } finally {
            dbRead.close();
        }
    }

    public boolean isThrottleUpdate() {
        return throttleUpdate;
    }

    public void setThrottleUpdate(boolean throttleUpdate) {
        this.throttleUpdate = throttleUpdate;
    }
}
