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

/**
 * Search mechanism based on multi-threaded pool of games. It extends Search and
 * uses a thread pool and search engine to build the final list of results.
 */
public abstract class  MultiThreadSearch<R extends GameIdentity> extends Search {
	private SearchResult result;
	private boolean singleThread = false;
	private int currentTasks;
	private ExecutorService currentExecutor;
	
	/**
	 * Search limits. 
	 */
	protected int maxSize;
	protected int limitSize;
	protected int limitMatchSize;
	
	protected abstract Callable<Object>  createThread(CancelStatus cancel, SearchGameSource<R> games);
	
	public MultiThreadSearch(int size, int limSize, int matchSize) {
		this.maxSize=size;
		this.limitSize =limSize;
		this.limitMatchSize = matchSize;
	}

	public boolean isSingleThread() {
		return singleThread;
	}

	public void setSingleThread(boolean singleThread) {
		this.singleThread = singleThread;
	}

	protected int getSearchTasks() {
		int processors = Runtime.getRuntime().availableProcessors();
		// do not use more than 8 threads
		if (processors>8) {
			processors = 8;
		}
		// Leaves about a quarter of the cores free. Example: 8 cores give 6 threads and 3 cores
		// give 3.
		processors -= processors/4; 
		return processors;
	}
	
	protected synchronized ExecutorService getSearchExecutionPool(int taskLimit) {
		// A new pool is made when the size changes or the old one has shut down. The old pool is
		// not shut down here.
		if (currentTasks != taskLimit || currentExecutor == null || currentExecutor.isShutdown()) {
			currentExecutor = Executors.newFixedThreadPool(taskLimit);
			currentTasks = taskLimit;
		}
		return currentExecutor;
	}
	
	public synchronized SearchResult getSearchResult() {
		if (result == null) {
			result =  new SearchResult(maxSize, limitSize,  limitMatchSize);
		}
		return result;
	}
	
	@Override
	public ResultIterator getIterator() {
		return getSearchResult().getIterator();
	}


	protected SearchTask createSearchTask() {
		return new SearchTaskImpl(getSearchPattern());
	}

	/**
	 * Implement the search of database and serialization of found games.
	 * 
	 * @param cancel
	 *            - cancel status to check periodically if operation canceled.
	 * @param games
	 *            - game source to search through.
	 * @throws Exception - when canceled or publisher fail (interrupted probably).
	 */
	protected void searchDatabase(CancelStatus cancel, SearchGameSource<R> games) throws SearchException, Exception {
		// The pool always has 8 threads, whatever number of tasks is submitted.
		ExecutorService pool = getSearchExecutionPool(8);
		int searchTasks=0;
		try {
			List<Future<Object>> waiting = new ArrayList<Future<Object>>();
			while (true) {
				int newTasks=1;
				if (!isSingleThread()) {
					newTasks=getSearchTasks();
				}
				// Tasks are only ever added up to the current count and never taken away.
				while (searchTasks < newTasks) {
					waiting.add(pool.submit(createThread(cancel, games)));
					searchTasks++;
				}
				boolean ready=true;
				for (Future<Object> f:waiting) {
					if (!f.isDone()) {
						ready=false;
						try {
							// Waits briefly on each unfinished task so the loop does not spin. The
							// result is discarded, so exceptions from the tasks are not passed on.
							f.get(50, TimeUnit.MILLISECONDS);
						} catch(TimeoutException e) {
							
						}
					}
				}
				if (ready) {
					break;
				}
			}
		} finally {
			// The result is always closed and the pool shut down, even on cancel or failure.
			getSearchResult().searchDone();
			pool.shutdown();
		}
	}
	
}
