/*
 * H2 row trigger that sets excludePattern among games sharing a hash. Games with comments stay
 * included and the rest of their group is excluded. A group with no commented game keeps only its
 * lowest id. Each fire recomputes the groups for the old and new hash, and the statements are
 * prepared once per connection and then reused.
 */
package net.alromex.database.h2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.h2.api.Trigger;

/**
 * H2 trigger used to update game exclusion state so that only one of games with
 * same hash will be included in search.
 */
public class H2UpdateGameHash implements Trigger {
	/**
	 * Compared by identity in fire, so a call from a different connection prepares the statements
	 * again.
	 */
	private Connection lastConn;
	private PreparedStatement selectGames;
	private PreparedStatement updateExclude;

	private void updateHash(long h) throws SQLException {
		selectGames.setLong(1, h);
		ResultSet res = selectGames.executeQuery();
		HashMap<Integer, boolean[]> found = new HashMap<Integer, boolean[]>();
		boolean anyComments = false;
		int lowestId = Integer.MAX_VALUE;
		while (res.next()) {
			int id = res.getInt(1);
			boolean comments = res.getBoolean(2);
			found.put(id, new boolean[] { comments, res.getBoolean(3) });
			anyComments |= comments;
			if (id < lowestId) {
				lowestId = id;
			}
		}
		for (Map.Entry<Integer, boolean[]> entry : found.entrySet()) {
			int id = entry.getKey();
			boolean[] status = entry.getValue();
			boolean targetExclude;
			// With ids 5, 7 and 9 and none commented, 5 stays included and 7 and 9 are excluded.
			// If 7 has comments, only 7 stays included.
			if (status[0]) {
				targetExclude = false;
			} else if (anyComments) {
				targetExclude = true;
			} else {
				targetExclude = lowestId != id;
			}
			// Writes only rows whose flag actually changes.
			if (targetExclude != status[1]) {
				updateExclude.setLong(2, id);
				updateExclude.setBoolean(1, targetExclude);
				updateExclude.executeUpdate();
			}
		}
	}

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow)
			throws SQLException {
		if (lastConn == null || lastConn != conn || updateExclude == null) {
			lastConn = conn;
			selectGames = conn.prepareStatement(
					"SELECT id, comments, excludePattern FROM games WHERE hash=?");
			updateExclude = conn.prepareStatement(
					"UPDATE games SET excludePattern=? WHERE id=?");
		}
		// Reads the hash from the fourth column. The old row is null on insert and the new row is
		// null on delete.
		Long h1 = oldRow != null ? (Long) oldRow[3] : null;
		Long h2 = newRow != null ? (Long) newRow[3] : null;
		if (h1 != null && h2 != null && h1.equals(h2)) {
			// no hash change, all ok.
			return;
		}
		// Both groups are recomputed, because a game leaving one group may change which member is
		// kept there.
		if (h1 != null) {
			updateHash(h1);
		}
		if (h2 != null) {
			updateHash(h2);
		}
	}

	@Override
	public void init(Connection con, String schemaName, String triggerName,
			String tableName, boolean before, int type) throws SQLException {
	}

	public void close() throws SQLException {
	}

	public void remove() throws SQLException {
	}
}
