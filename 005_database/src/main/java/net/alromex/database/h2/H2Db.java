/*
 * Opens and creates the game database through the H2 JDBC driver, in files named with
 * DB_FILE_PREFIX inside a given directory. open first connects without permission to create; if
 * that fails or canUse rejects the connection, it reports an in-use database or a version
 * mismatch, and otherwise deletes the database files, reconnects with creation allowed and runs
 * createDb to build the version, dirs, files, games and gameEquality tables. The static exists and
 * delete work on a directory without an instance. The loaded driver class and the detected H2
 * version string are kept in static fields shared by all instances.
 */
package net.alromex.database.h2;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.alromex.database.DbInstance;
import net.alromex.database.DbSql;
import net.alromex.database.GameDatabaseError;
import net.alromex.sgf.SGFUtil;

import org.h2.api.DatabaseEventListener;
import org.h2.tools.DeleteDbFiles;

/**
 * H2 database driver interface.
 */
public class H2Db extends DbSql {
    /**
     * H2 error code that open compares against to report a database already in use, instead of
     * deleting and recreating it.
     */
    public static final int DB_IN_USE = 90020;
    public static final String DB_FILE_PREFIX = "AlroMexDb";
    /**
     * Set by the first constructor call, so later instances skip Class.forName.
     */
    private static Class<?> h2;
    protected static String h2version;
    protected static final String DB_EXTRA_OPT = "";

    protected boolean useTrace = false;
    protected boolean useEventListener = false;
    protected DatabaseEventListener events;

    /**
     * Either of two storage file names counts as an existing database in dir.
     */
    public static boolean exists(File dir) {
        return new File(dir, DB_FILE_PREFIX + ".data.db").exists() ||
                new File(dir, DB_FILE_PREFIX + ".h2.db").exists();
    }

    public static void delete(File dir) throws GameDatabaseError {
        String path = dir.getPath();
        // Paths shorter than three characters, such as "/" (length 1), are skipped silently and
        // nothing is deleted.
        if (path.length() < 3) {
            return;
        }
        try {
            DeleteDbFiles.execute(path, DB_FILE_PREFIX, true);
        } catch (SQLException e) {
            throw new GameDatabaseError("Delete database", e);
        }
    }

    /**
     * Created through H2Factory. A missing H2 driver class becomes a GameDatabaseError.
     * Auto-commit is on for read connections and off for update connections, which must call
     * commit themselves.
     */
    H2Db(DbInstance inst, File db, boolean updateConnection) throws GameDatabaseError {
        super(inst, db, DB_FILE_PREFIX);
        if (h2 == null) {
            try {
                h2 = Class.forName("org.h2.Driver");
            } catch (ClassNotFoundException ex) {
                throw new GameDatabaseError("Database open", ex);
            }
        }
        autoCommit(!updateConnection);
    }

    /**
     * Create database structures.
     */
    public void createDb() {
        try {
            stat.execute("SET MAX_LOG_SIZE 10"); // 10MB
            stat.execute("SET CACHE_SIZE 16384"); // 16MB
            stat.execute(
                    "CREATE TABLE IF NOT EXISTS version(created DATETIME NOT NULL, major INT NOT NULL, minor INT NOT NULL," +
                            " update_start DATETIME, updated DATETIME, update_needed BOOLEAN NOT NULL DEFAULT TRUE)"
                    );
            // Inserts the version row only when the table is empty, so the original created time
            // and version numbers are kept.
            ResultSet result = stat.executeQuery("SELECT created, major, minor from version");
            if (!result.next()) {
                stat.executeUpdate(
                        "INSERT INTO version (created,major,minor) VALUES(CURRENT_TIMESTAMP()," + major + "," + minor + ")"
                        );
            }
            // Commits the version row explicitly, because update connections run without
            // auto-commit.
            commit();
            // Deleting a parent directory sets its children's parent to NULL rather than deleting
            // the child rows.
            stat.execute(
                    "CREATE TABLE IF NOT EXISTS dirs(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR NOT NULL UNIQUE, canonicalname VARCHAR NOT NULL UNIQUE, " +
                            "parent INT, type INT NOT NULL DEFAULT 0, root boolean NOT NULL, indexzip boolean NOT NULL, depth INT, priority int NOT NULL, " +
                            "update_start DATETIME, update_done DATETIME DEFAULT TIMESTAMP '1001-01-01 00:00:00', " +
                            "FOREIGN KEY (parent) REFERENCES dirs(id) ON DELETE SET NULL )"
                    );
            // These CREATE INDEX statements have no IF NOT EXISTS; open calls createDb only right
            // after creating a new database.
            stat.execute("CREATE INDEX updateStart ON dirs(update_start) ");
            stat.execute("CREATE INDEX updateDone ON dirs(update_done,depth) ");
            // Deletes cascade from dirs to files, from files to games and from games to
            // gameEquality, so removing one dirs row removes everything indexed in it.
            stat.execute(
                    "CREATE TABLE IF NOT EXISTS files(id INT AUTO_INCREMENT PRIMARY KEY, dir INT NOT NULL, name VARCHAR NOT NULL, " +
                            "updated DATETIME, modified BIGINT, FOREIGN KEY (dir) REFERENCES dirs(id) ON DELETE CASCADE )"
            );
            stat.execute("CREATE UNIQUE INDEX filePath ON files(dir,name) ");
            stat.execute(
                    "CREATE TABLE IF NOT EXISTS games( id INT AUTO_INCREMENT PRIMARY KEY, file INT NOT NULL, game_index INT NOT NULL, " +
                            "hash BIGINT NOT NULL, sizeX TINYINT NOT NULL, sizeY TINYINT NOT NULL, " +
                            "packedseq VARBINARY NOT NULL, comments BOOLEAN NOT NULL, black VARCHAR, white VARCHAR, " +
                            "blackrank VARCHAR, whiterank VARCHAR, blackrankint TINYINT, whiterankint TINYINT, startdate VARCHAR, result VARCHAR, points FLOAT, " +
                            "komi FLOAT, handicap TINYINT, time FLOAT, event VARCHAR, source VARCHAR, sgftype VARCHAR, sgfpriority INT, " +
                            "FOREIGN KEY (file) REFERENCES files(id) ON DELETE CASCADE )"
                    );
            // game_index numbers the games inside one file; each (file, game_index) pair appears
            // only once.
            stat.execute("CREATE UNIQUE INDEX fileGames ON games(file,game_index) ");
            stat.execute("CREATE INDEX gamehashIndex ON games(hash) ");
            stat.execute(
                    "CREATE TABLE IF NOT EXISTS gameEquality( game INT NOT NULL, equality BIGINT NOT NULL, " +
                            "FOREIGN KEY (game) REFERENCES games(id) ON DELETE CASCADE )"
                    );
            stat.execute("CREATE INDEX gameHash ON gameEquality(equality) ");
        } catch (SQLException e) {
            // Failures are reported, not thrown, so createDb returns normally even when the schema
            // is incomplete.
            reportError(e);
        }
    }

    /**
     * Builds the JDBC URL. With allowCreate false, ";ifexists=true" makes H2 fail instead of
     * creating an empty database. The event listener is handed to H2 only by class name; the
     * instance is created under openLock.
     */
    protected Connection connect(String path, boolean allowCreate) throws SQLException {
        String connStr = "jdbc:h2:file:" + path + DB_EXTRA_OPT;
        if (!allowCreate) {
            connStr += ";ifexists=true";
        }
        if (useTrace) {
            connStr += ";TRACE_LEVEL_FILE=3";
        }
        synchronized (openLock) {
            if (useEventListener) {
                if (events == null) {
                    events = new DbEventListener();
                }
                connStr += ";DATABASE_EVENT_LISTENER='" + events.getClass().getName() + "'";
            }
        }
        return DriverManager.getConnection(connStr, "sa", "");
    }

    /**
     * Open database.
     *
     * @param allowCreate Allow create database, if it does not exist.
     * @throws GameDatabaseError on open/create error
     */
    @Override
    public void open(boolean allowCreate) throws GameDatabaseError {
        // Returns at once on an instance that is already open.
        if (isOpen()) {
            return;
        }
        String path = dbFile.getPath();
        boolean created = false;
        try {
            SQLException error = null;
            // The body runs only once, because both success and failure break; a failed connect is
            // kept in error for the checks below.
            for (; ; ) {
                try {
                    long t = System.currentTimeMillis();
                    // The first attempt never creates, so an existing but unusable database is
                    // found before anything is deleted.
                    conn = connect(path, false);
                    long dt = System.currentTimeMillis() - t;
                    if (dt > 200) {
                        GameDatabaseError.storeToLog("Connection time " + dt);
                    }
                    break;
                } catch (SQLException e) {
                    error = e;
                    break;
                }
            }
            if (conn != null) {
                // Driver and product versions are read from the first successful connection in the
                // JVM and logged once.
                if (h2version == null) {
                    DatabaseMetaData mdata = conn.getMetaData();
                    h2version = mdata.getDriverVersion() + " / " + mdata.getDatabaseProductVersion();
                    SGFUtil.printLog("h2database version: " + H2Db.h2version);
                }
                stat = conn.createStatement();
            }
            // Recovery runs when connect threw, produced no connection, or canUse rejects the
            // opened database.
            if (error != null || conn == null || !canUse()) {
                // An in-use database is reported with a distinct flag and left untouched.
                if (error != null && error.getErrorCode() == DB_IN_USE) {
                    throw new GameDatabaseError("Cannot open database, database already in use.", error, true);
                }
                if (conn != null) {
                    // A readable but different version stops the open rather than deleting that
                    // user's database.
                    int[] ver = dbVersion();
                    if (ver != null) {
                        throw new GameDatabaseError("Database version " + ver[0] + "." + ver[1] + " cannot be used. Version " +
                                major + "." + minor + " expected");
                    }
                }
                // A missing database is an error unless creation is allowed; the connect exception
                // is attached.
                if (conn == null && !allowCreate) {
                    throw new GameDatabaseError("Database does not exists.", error);
                }
                if (conn != null) {
                    conn.close();
                }
                conn = null;
                stat = null;
                // Example: allowCreate is true and the first connect fails because no files exist;
                // error is set and conn is null, so neither check above throws, leftover files are
                // deleted, connect(path, true) creates the database and created makes createDb
                // run.
                DeleteDbFiles.execute(path, dbName, true);

                conn = connect(path, true);
                if (conn == null) {
                    throw new GameDatabaseError("Database does not exists and cannot be created.");
                }
                created = true;
            }
            stat = conn.createStatement();
            // The schema is built only for a database created in this call.
            if (created) {
                createDb();
            }
            assert(stat != null);
        } catch (SQLException e) {
            // Clears stat and conn before closing, so isOpen reports closed even if close fails;
            // that failure is only reported, and the original error is thrown wrapped.
            stat = null;
            Connection connTmp = conn;
            conn = null;
            try {
                if (connTmp != null) {
                    connTmp.close();
                }
            } catch (SQLException ee) {
                reportError("Close failed in error handling ", ee);
            }
            throw new GameDatabaseError(e);
        } catch (GameDatabaseError e) {
            // Same cleanup as above; the GameDatabaseError is rethrown unchanged.
            stat = null;
            Connection connTmp = conn;
            conn = null;
            try {
                if (connTmp != null) {
                    connTmp.close();
                }
            } catch (SQLException ee) {
                reportError("Close failed in error handling ", ee);
            }
            throw e;
        }
    }
}
