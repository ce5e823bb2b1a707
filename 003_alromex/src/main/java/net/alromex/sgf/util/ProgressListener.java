package net.alromex.sgf.util;

/**
 * Interface used to broadcast progress of lengthy operations.
 */
public interface ProgressListener {
	/**
	 * Called from the thread that updates the status, on every phase, progress or max change.
	 */
	public void onProgress(CancelStatus status, String phase, int value, int max);
}
