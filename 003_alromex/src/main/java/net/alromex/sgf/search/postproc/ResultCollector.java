/*
 * Collects results from several registered search sources into a shared sorter while one reader
 * thread forwards snapshots to a listener. Producers register each source with `addSource`, feed
 * rows or match positions through `addRows`/`addResults`, and finish with `sourceDone`. Every
 * addition or completion notifies waiters on `resultLock`. `readResults` keeps delivering the
 * sorted list until all sources have reported and the reader has seen the latest version, or until
 * it is cancelled.
 */
package net.alromex.sgf.search.postproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.CancelStatus;

public class ResultCollector {
	
	private final SearchListener.SearchHandle handle;
	private final SearchSorter sorter;
	private int sourcesDone;
	private int sourcesFailed = 0;
	private int resultVersion = 0;
	private final Object resultLock = new Object();

	/**
	 * Maps each source to its completion result: null means still running, Boolean.TRUE means
	 * success, and any other object counts as a failure.
	 */
	private final Map<String, Object> status =
		Collections.synchronizedMap(new HashMap<String, Object>());
	private final Map<String, Object> statusRO =
		Collections.unmodifiableMap(status);

	public ResultCollector(SearchListener.SearchHandle h, SearchSorter s) {
		handle = h;
		sorter = s;
	}
	
	public boolean isSource(String s) {
		return status.containsKey(s);
	}
	
	public void addSource(String s) {
		status.put(s, null);

	}

	public Map<String, Object> getStatus() {
		return statusRO;
	}

	public List<ResultRow> getResult() {
		return sorter.getResult();
	}

	public boolean done() {
		// Compares the number of completed sources with the number registered, so `done` is true
		// when no source is registered.
		return sourcesDone >= status.size();
	}
	
	public boolean failed() {
		return sourcesFailed != 0;
	}
	
	public void addRows(List<ResultRow> res) {
		if (res.isEmpty()) {
			return;
		}
		// The sorter's result list is the lock for merging; the reader holds the same lock while
		// passing the list to the listener.
		synchronized (sorter.getResult()) {
			sorter.mergeResults(res);
		}
		synchronized (resultLock) {
			resultVersion++;
			resultLock.notifyAll();
		}
	}
	
	public void addResults(ArrayList<SearchMatchPosition> res) {
		if (res.isEmpty()) {
			return;
		}
		synchronized (sorter.getResult()) {
			sorter.addResults(res);
		}
		synchronized (resultLock) {
			resultVersion++;
			resultLock.notifyAll();
		}

	}
	
	public void sourceDone(String src, Object result) {
		// A null result is ignored, so the source stays pending.
		if (result == null) {
			return;
		}
		synchronized (resultLock) {
			// Only the first non-null report from a source increments sourcesDone; later reports
			// replace the stored result without counting again.
			if (status.get(src) == null) {
				sourcesDone++;
			}
			status.put(src, result);
			// The failure count is rebuilt from all stored results on every report.
			sourcesFailed = 0;
			for (Object res : status.values()) {
				if (res != null && res != Boolean.TRUE) {
					sourcesFailed++;
				}
			}
			resultLock.notifyAll();
		}
	}
	
	public void readResults(CancelStatus cancel, SearchListener listener) {
		try {
			listener.searchStart(handle);
			int lastVersion = 0;
			while (!cancel.isCancelled()) {
				synchronized (sorter.getResult()) {
					listener.searchResults(cancel, sorter.getResult());
				}
				int v = waitResults(lastVersion);
				if (v < 0) {
					break;
				} else {
					lastVersion = v;
				}
			}
		} finally {
			if (cancel.isCancelled()) {
				listener.searchCancelled();
			} else {
				listener.searchDone();
			}
		}
	}
	
	private int waitResults(int lastVersion) {
		synchronized (resultLock) {
			if (done()) {
				// Once all sources are done, this returns -1 only if the reader has already
				// delivered the current version. Example: the last rows raise the version to 5
				// while the reader last saw 4, so it returns 5, delivers once more, and the next
				// call returns -1.
				return lastVersion == resultVersion ? -1 : resultVersion;
			}
			try {
				// An interrupt is swallowed; the current version is returned and the loop checks
				// cancellation again.
				resultLock.wait();
			} catch (InterruptedException e) {			
			}
			return resultVersion;
		}
	}

}
