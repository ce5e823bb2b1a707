/*
 * Status reply holding an ordered map of DatabaseStatus entries by key, plus a lastUpdate long.
 */
package net.alromex.protocols.json.search;

import java.util.LinkedHashMap;

import net.alromex.protocols.json.session.HactarResponse;

public class DatabaseStatusResponse extends HactarResponse {
	/**
	 * Never null and never replaced; the getter returns the live LinkedHashMap, so entries keep
	 * the order in which callers insert them.
	 */
	private final LinkedHashMap<String, DatabaseStatus> status = new LinkedHashMap<String, DatabaseStatus>();

	private long lastUpdate;

	public LinkedHashMap<String, DatabaseStatus> getStatus() {
		return status;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

}
