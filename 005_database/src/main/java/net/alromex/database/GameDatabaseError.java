/*
 * An exception for game database failures that can also record messages in the shared "Database"
 * log. Both storeToLog variants build an INFO LogRecord, attach the throwable when one is given,
 * and add it to that log with LOG_MAX_SIZE as the size limit. store logs this exception itself.
 */
package net.alromex.database;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.search.SearchException;

public class GameDatabaseError extends SearchException {
    public static final String LOG_DATABASE = "Database";
    public static final int LOG_MAX_SIZE = 1000;

    public GameDatabaseError() {
        super();
    }

    public GameDatabaseError(String msg) {
        super(msg);
    }

    public GameDatabaseError(Throwable t) {
        super();
        initCause(t);
    }

    public GameDatabaseError(String msg, Throwable t) {
        super(msg);
        initCause(t);
    }

    /**
     * The isLocked flag is set only after the message and cause are applied through the
     * two-argument constructor.
     */
    public GameDatabaseError(String msg, Throwable t, boolean locked) {
        this(msg, t);
        isLocked = locked;
    }

    public void store(String m) {
        storeToLog(m, this);
    }

    public static void storeToLog(String m, Throwable e) {
        // When a non-SQL exception wraps an SQLException, the vendor error code is appended; e.g.
        // code 42 turns "msg" into "msg (42)".
        if (e != null && !(e instanceof SQLException) && e.getCause() != null && e.getCause() instanceof SQLException) {
            SQLException sq = (SQLException) e.getCause();
            m += " (" + sq.getErrorCode() + ")";
        }
        SGFUtil.Log l = SGFUtil.getLog(LOG_DATABASE);
        LogRecord lr = new LogRecord(Level.INFO, m);
        if (e != null)
            lr.setThrown(e);
        l.addEvent(lr, LOG_MAX_SIZE);
    }

    public static void storeToLog(String m) {
        storeToLog(m, null);
    }

    public static SGFUtil.Log getLog() {
        return SGFUtil.getLog(LOG_DATABASE);
    }
}
