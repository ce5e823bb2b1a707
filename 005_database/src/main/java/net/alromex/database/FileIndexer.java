package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.util.CancelStatus;

/**
 * Indexes game files on the file system into the database.
 */
public class FileIndexer extends AbstractIndexer {
    /**
     * When true, the background updater pauses 500 ms per step to limit load.
     */
    private boolean throttleUpdate = true;
    private final AbstractIndexer.GameClassifier classifier;

    public FileIndexer(DbInstance inst, GameClassifier cl) throws GameDatabaseError {
        super(inst);
        classifier = cl;
    }

    /**
     * Read a single sgf file and update database.
     *
     * @param parent parent directory
     * @param name   file name
     */
    private void storeFile(DbDirectory parent, String name) {
        try {
            DbFile fd = dbCreate.getFile(parent.file, name);
            // A file is re-read only when the database entry is missing or stale for this name.
            boolean isOk = parent.fileOk(fd, name);
            int id = fd != null ? fd.fileId : 0;
            if (!isOk) {
                SGFFile gameFile = parent.readSGFFile(name);
                String url = parent.getPath() + "/" + name;
                updateFile(classifier, url, parent, name, gameFile, parent.getLastModificed(name));
            }
            // An existing entry is marked updated whether or not it was re-read, so it is kept
            // when the directory update finishes.
            if (id != 0) {
                dbCreate.markFileUpdate(id);
            }
        } catch (SGFReadError e) {
            GameDatabaseError.storeToLog("SGF Error reading " + name, e);
        } catch (IOException e) {
            GameDatabaseError.storeToLog("IO Error reading " + name, e);
        } catch (Error e) {
            GameDatabaseError.storeToLog("Internal error in " + name, e);
            throw e;
        }
    }

    /**
     * Read directory from file system and update database if an
     * entry in the database is missing or outdated.
     *
     * @param cancel information and cancel status
     * @param parent database entry of the directory
     */
    private void readDirectory(CancelStatus cancel, DbDirectory parent) {
        // Progress counts directories, one per call.
        if (cancel != null) {
            cancel.setProgress(cancel.getProgress() + 1);
            cancel.checkCancel();
        }
        String[] file = parent.getChildFile();
        if (file == null) {
            return;
        }
        try {
            for (int ct = 0; ct < file.length; ct++) {
                // Checks cancel every third entry, so a large directory can still be aborted
                // quickly.
                if ((ct % 3) == 0 && cancel != null) {
                    cancel.checkCancel();
                }
                String name = file[ct];
                switch (parent.getType(name)) {
                    case 0: { // unknown entry
                        GameDatabaseError.storeToLog("Unknown file: " + name);
                        break;
                    }
                    case 1: { // directory
                        try {
                            File f = parent.getChild(name);
                            String canonical = f.getCanonicalPath();
                            // Subdirectories are only registered here; their contents are read
                            // when the background updater reaches them.
                            dbCreate.addDir(null, parent, f.getPath(), canonical, DbDirectory.DIR_NORMAL);
                        } catch (IOException e) {
                            GameDatabaseError.storeToLog("IO Error reading directory " + name, e);
                        }
                        break;
                    }
                    case 2: { // game file
                        storeFile(parent, name);
                        break;
                    }
                    case 3: { // zip archive
                        try {
                            File f = parent.getChild(name);
                            String canonical = f.getCanonicalPath();
                            // Zip archives are registered like directories, with type 1 in place
                            // of 0.
                            dbCreate.addDir(null, parent, f.getPath(), canonical, DbDirectory.DIR_ZIP);
                        } catch (IOException e) {
                            GameDatabaseError.storeToLog("IO Error reading ZIP " + name, e);
                        }
                        break;
                    }
                }
            }
        } catch (Error e) {
            GameDatabaseError.storeToLog("Error updating directory " + parent.getPath(), e);
            throw e;
        }
        catch (RuntimeException e) {
            GameDatabaseError.storeToLog("RuntimeException updating directory " + parent.getPath(), e);
            throw e;
        }
    }

    /**
     * Update a single directory in database.
     *
     * @param cancel information and cancel status
     * @param data   database information of the directory
     * @throws InterruptedException search canceled
     */
    private void updateDatabaseDir(CancelStatus cancel, DbDirectory data) throws InterruptedException {
        // A directory gone from disk is removed from the database with its contents.
        if (!new File(data.file).exists()) {
            GameDatabaseError.storeToLog("Deleting directory " + data.getCanonicalPath());
            dbCreate.deleteDir(cancel, data.file);
        } else {
            GameDatabaseError.storeToLog("Updating directory " + data.getCanonicalPath());
            // Prepare, read and finish must run in this order so entries not touched by the scan
            // can be dropped afterwards.
            dbCreate.prepareDirUpdate(data);
            readDirectory(cancel, data);
            dbCreate.dirUpdateDone(cancel, data);
        }
    }

    /**
     * Update a single directory or file.
     *
     * @param cancel status
     * @param updateQueue Queue of dirs/files to be scanned
     * @return true if a directory was updated
     * @throws InterruptedException on cancel or interrupt
     */
    public boolean updateDirCanonical(CancelStatus cancel, List<File> updateQueue) throws InterruptedException {
        // Takes the head of the queue; an empty list throws IndexOutOfBoundsException, so callers
        // check isEmpty first.
        File f = updateQueue.remove(0);
        if (f == null) {
            return false;
        }
        File dir;
        // A queued file stands for its parent directory; the directory is rescanned only if that
        // file is out of date.
        if (f.isFile()) {
            dir = f.getParentFile();
        } else {
            dir = f;
            f = null;
        }
        // remove duplicate queue entries
        while (updateQueue.remove(f)) {
        }
        if (dir == null) {
            return false;
        }
        String name = dir.getPath();
        DbDirectory data = dbCreate.getDirCanonical(name);
        if (data == null) {
            return false;
        }
        // Skips the rescan when the queued file is already current.
        if( f != null) {
            DbFile fd = dbCreate.getFile(dir.getPath(),f.getName());
            if( data.fileOk(fd, f.getName())) {
                return false;
            }
        }
        updateDatabaseDir(cancel, data);
        return true;
    }

    /**
     * Background updater. Runs as a thread. Exit when all directories are updated.
     *
     * @param cancel      Cancel status. Stop when aborted by a method in cancel.
     * @param updateQueue Special update for queued directories/files
     * @throws InterruptedException search canceled
     * @throws GameDatabaseError    unknown database error
     */
    public void updateBackground(CancelStatus cancel, List<File> updateQueue) throws InterruptedException, GameDatabaseError {
        // The update start time is fetched once, on the first pass; a directory whose update_done
        // is at or after it has already been handled in this run.
        long limit = Long.MAX_VALUE;
        for (; ; ) {
            if (cancel != null) {
                cancel.checkCancel();
            }
            if (throttleUpdate) {
                Thread.sleep(500);
            }
            if (cancel != null) {
                cancel.checkCancel();
            }
            if (limit == Long.MAX_VALUE) {
                limit = dbCreate.updateStart().getTime();
            }
            if (!updateQueue.isEmpty()) {
                // Queued requests are served before the regular update order; a true result loops
                // back to check the queue again.
                if (updateDirCanonical(cancel, updateQueue)) {
                    continue;
                }
            }
            DbDirectory data = dbCreate.getNextUpdateDir();
            if (data == null) {
                return;
            }
            // Reaching a directory updated in this run means every directory has been visited, so
            // the update is marked complete.
            if (data.updateDone >= limit) {
                dbCreate.updateComplete(cancel);
                return;
            }
            updateDatabaseDir(cancel, data);
        }
    }

    /**
     * Configure root for indexer. Adds, modifies or removes root from list of roots to be indexed.
     *
     * @param path   List of roots of directories to be indexed.
     * @param cancel Cancel status.
     */
    public void configureRoots(List<SearchRoot> path, CancelStatus cancel) {
        GameDatabaseError.storeToLog("Configuring database roots ");
        dbCreate.configureRoots(cancel, path);
    }

    /**
     * Update all directories in database for given root. Scans all files and directories. Updates database.
     * <p/>
     * This update the whole database, including files and directories for other roots.
     *
     * @param path   List of root paths.
     * @param cancel Cancel status.
     * @throws GameDatabaseError on database error
     */
    public void updateRoots(List<SearchRoot> path, CancelStatus cancel) throws GameDatabaseError {
        GameDatabaseError.storeToLog("Updating roots " + path);
        configureRoots(path, cancel);
        if (cancel != null) {
            cancel.setPhase("buildDb");
            cancel.setProgress(1);
        }
        // Root updates stop at the first cancel; later roots are then left unscanned.
        for (int ct = 0; ct < path.size(); ct++) {
            try {
                SearchRoot root = path.get(ct);
                String rootPath = root.getPath();
                DbDirectory data = dbCreate.getDir(rootPath);
                updateDatabaseDir(cancel, data);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Returns the age of an update in milliseconds. Used to determine whether a update should be started before
     * a search on the database.
     *
     * @return Age of the last update as long value.
     * @throws GameDatabaseError on database error.
     */
    public long updateAge() throws GameDatabaseError {
        return dbCreate.lastUpdateAge();
    }

    /**
     * Force a manual update for database.
     *
     * @throws GameDatabaseError on database error.
     */
    public void manualUpdate() throws GameDatabaseError {
        DbConnection conn = dbInstance.createDbConnection();
        // The flag is set through a fresh connection that is always closed, even if setting fails.
        try {
            conn.setUpdateNeeded();
        } finally {
            conn.close();
        }
    }

    public boolean isThrottleUpdate() {
        return throttleUpdate;
    }

    public void setThrottleUpdate(boolean throttleUpdate) {
        this.throttleUpdate = throttleUpdate;
    }
}
