/*
 * Runs a game-database search by submitting worker callables, which subclasses build, to a fixed
 * thread pool and polling until every one has finished. The lazily created SearchResult, sized
 * from the constructor values, is reached through getSearchResult, and callers read matches
 * through getIterator. After waiting, the result is marked done and the pool is shut down, so the
 * next search builds a fresh pool.
 */
package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.Search;
import net.alromex.sgf.search.SearchException;
import net.alromex.sgf.search.algo.SearchTaskImpl;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

public abstract class MultiThreadSearch<R extends GameIdentity> extends Search {
	private SearchResult result;
	/**
	 * False lets searchDatabase start several workers; true limits it to one.
	 */
	private boolean singleThread = false;
	private int currentTasks;
	private ExecutorService currentExecutor;
	protected int maxSize;
	protected int limitSize;
	protected int limitMatchSize;

	protected abstract Callable<Object> createThread(CancelStatus cancel, SearchGameSource<R> games);

	public MultiThreadSearch(int size, int limSize, int matchSize) {
		this.maxSize = size;
		this.limitSize = limSize;
		this.limitMatchSize = matchSize;
	}

	public boolean isSingleThread() {
		return this.singleThread;
	}

	public void setSingleThread(boolean singleThread) {
		this.singleThread = singleThread;
	}

	/**
	 * Caps the processor count at 8, then removes a quarter rounded down: 8 gives 6, 4 gives 3, 1
	 * gives 1.
	 */
	protected int getSearchTasks() {
		int processors = Runtime.getRuntime().availableProcessors();
		if (processors > 8)
			processors = 8;
		processors -= processors / 4;
		return processors;
	}

	/**
	 * Builds a new pool only when the requested size changes or the previous pool was shut down, so
	 * searches with the same size reuse one executor while it is usable.
	 */
	protected synchronized ExecutorService getSearchExecutionPool(final int taskLimit) {
		if (this.currentTasks != taskLimit || this.currentExecutor == null
				|| this.currentExecutor.isShutdown()) {
			this.currentExecutor = Executors.newFixedThreadPool(taskLimit);
			this.currentTasks = taskLimit;
		}
		return this.currentExecutor;
	}

	/**
	 * Synchronized so concurrent callers share one instance built from the constructor's three
	 * sizes.
	 */
	public synchronized SearchResult getSearchResult() {
		if (this.result == null)
			this.result = new SearchResult(this.maxSize, this.limitSize, this.limitMatchSize);
		return this.result;
	}

	@Override
	public ResultIterator getIterator() {
		return this.getSearchResult().getIterator();
	}

	protected SearchTask createSearchTask() {
		return new SearchTaskImpl(this.getSearchPattern(), this.getParams());
	}

	protected void searchDatabase(final CancelStatus cancel, final SearchGameSource<R> games)
			throws SearchException, Exception {
		// Eight threads is more than getSearchTasks can return (at most 6), so every submitted
		// worker gets its own thread.
		final ExecutorService s = this.getSearchExecutionPool(8);
		int searchTasks = 0;
		try {
			final List<Future<Object>> waiting = new ArrayList<Future<Object>>();
			boolean ready;
			do {
				// Recomputed on each pass; if the wanted count grows, the loop below submits extra
				// workers, and it never cancels any.
				int newTasks = 1;
				if (!this.isSingleThread()) {
					newTasks = this.getSearchTasks();
				}
				for (; searchTasks < newTasks; searchTasks++) {
					waiting.add(s.submit(this.createThread(cancel, games)));
				}
				ready = true;
				for (Future<Object> f : waiting) {
					if (!f.isDone()) {
						ready = false;
						try {
							// Waits at most 50 ms per unfinished future; a worker's failure
							// surfaces here as an ExecutionException and ends the search.
							f.get(50, TimeUnit.MILLISECONDS);
						} catch (TimeoutException e) {
							;
						}
					}
				}
			} while (!ready);
		} finally {
			// Runs even when a worker fails, so the result is always marked done and the pool's
			// threads are released.
			this.getSearchResult().searchDone();
			s.shutdown();
		}
	}
}
