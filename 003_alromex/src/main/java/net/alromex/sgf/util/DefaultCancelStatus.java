/*
 * Holds a cancel flag and progress counters that a worker thread updates and other threads read.
 * Its volatile fields make those writes visible across threads. Cancelling is cooperative:
 * cancel() only sets the flag, and the worker stops only when it calls checkCancel(). Phase,
 * progress and maximum changes are pushed to the single listener, if one is set.
 */
package net.alromex.sgf.util;

/**
 * Class provides default implementation of the cancel status interface.
 *
 */
public class DefaultCancelStatus implements CancelStatus {

	/**
	 * Stays 1000 until setProgressMax or the two-argument setProgress replaces it.
	 */
	protected int max = 1000;
	protected volatile boolean cancelled = false;
	protected volatile int progress = 0;
	protected volatile String phase;
	protected ProgressListener listener;
	
	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#isCancelled()
	 */
	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#checkCancel()
	 */
	@Override
	public void checkCancel() {
		if (isCancelled()) {
			// ThreadDeath is an Error, not an Exception, so catch (Exception) blocks let it pass
			// and the worker unwinds to a handler that catches Error or Throwable.
			throw new ThreadDeath();
		}
	}

	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#cancel()
	 */
	@Override
	public void cancel() {
		cancelled = true;
	}
	
	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#clear()
	 */
	@Override
	public void clear() {
		cancelled = false;
	}

	@Override
	public void setPhase(String newPhase) {
		phase = newPhase;
		fireUpdate();
	}
	
	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#getProgress()
	 */
	@Override
	public int getProgress() {
		return progress;
	}

	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#setProgress(int)
	 */
	@Override
	public void setProgress(int newProgress) {
		// Unchanged values are skipped, so a loop that reports the same step many times makes only
		// one listener call.
		if (newProgress != progress) {
			progress = newProgress;
			fireUpdate();
		}
	}

	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#getProgressMax()
	 */
	@Override
	public int getProgressMax() {
		return max;
	}

	/* (non-Javadoc)
	 * @see net.alromex.sgf.util.CancelStatus#setProgressMax(int)
	 */
	@Override
	public void setProgressMax(int newMax) {
		max = newMax;
		fireUpdate();
	}

	/**
	 * Both values are set before one notification, so the listener never sees the new progress
	 * with the old maximum.
	 */
	public void setProgress(int newProgress, int newMax) {
		progress = newProgress;
		max = newMax;
		fireUpdate();
	}

	public void setListener(ProgressListener newListener) {
		listener = newListener;
		// Firing at once hands a new listener the current state.
		fireUpdate();
	}

	/**
	 * Runs on the calling thread; with no listener every update does nothing.
	 */
	protected void fireUpdate() {
		if (listener != null) {
			listener.onProgress(this, phase, progress, max);
		}
	}
}
