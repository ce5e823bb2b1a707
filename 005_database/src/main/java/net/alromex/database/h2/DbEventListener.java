/*
 * Receives H2 database lifecycle callbacks and writes each one except init as a line prefixed with
 * "DB:" through SGFUtil.printLog. The one-argument exceptionThrown passes to the two-argument
 * form, so both share one log format.
 */
package net.alromex.database.h2;

import java.sql.SQLException;

import net.alromex.sgf.SGFUtil;

import org.h2.api.DatabaseEventListener;

/**
 * Database event listener logging H2 events.
 */
public class DbEventListener implements DatabaseEventListener {
	public DbEventListener() {
		super();
	}

	@Override
	public void init(String url) {
	}

	@Override
	public void closingDatabase() {
		SGFUtil.printLog("DB: closingDatabase()");
	}

	@Override
	public void diskSpaceIsLow(long stillAvailable) throws SQLException {
		SGFUtil.printLog("DB: disk space low " + stillAvailable);
	}

	public void exceptionThrown(SQLException e) {
		exceptionThrown(e, "");
	}

	@Override
	public void setProgress(int state, String name, int x, int max) {
		// Logs the raw state code, name, and progress counters as given, without interpreting
		// them.
		SGFUtil.printLog("DB: " + state + " " + name + " " + x + " " + max);
	}

	@Override
	public void opened() {
		SGFUtil.printLog("DB: Opened");
	}

	public void exceptionThrown(SQLException e, String msg) {
		SGFUtil.printLog("DB: exceptionThrown(SQLException sQLException): "
				+ msg, e);
	}

}
