package net.alromex.sgf.util;

/**
 * Gives interface to process cancellation and progress reporting 
 * during heavy processing.
 *
 */
public interface CancelStatus {
	public boolean isCancelled();
	/**
	 * Throws when the status has been cancelled, so long loops can call it between steps and stop
	 * there.
	 */
	public void checkCancel();
	public void cancel();
	public void clear();
	public void setPhase(String phase);
	public int getProgress();
	public void setProgress(int p);
	public int getProgressMax();
	public void setProgressMax(int max);
}
