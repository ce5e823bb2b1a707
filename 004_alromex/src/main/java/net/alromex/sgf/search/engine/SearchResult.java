/*
 * Collects match positions from search threads and serves them through iterators that block until
 * more results arrive or the search ends. addGame converts a task's matches and appends them under
 * the lock. Whenever the total crosses a multiple of maxSize, it tightens the task's difference
 * limit from the distribution of match differences. searchDone must be called so that blocked
 * readers can finish.
 */
package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchResultListener;
import net.alromex.sgf.util.GameData;

public class SearchResult {

	protected int foundCount;

	private final ArrayList<SearchMatchPosition> data = new ArrayList<SearchMatchPosition>();
	/**
	 * Indexed by getDiff, which must be below the array's length.
	 */
	protected int matchDist[];

	protected int maxSize;
	protected int limitSize;
	protected int limitMatchSize;

	/**
	 * Guards data and searchTerminated; moreData wakes readers after each append and at
	 * termination.
	 */
	final Lock lock = new ReentrantLock();
	final Condition moreData = lock.newCondition();

	boolean searchTerminated;
	
	class ResultIteratorImpl implements ResultIterator {
		
		/**
		 * Each iterator reads the shared list through its own index.
		 */
		int pos = 0;

		/**
		 * Total results so far, not the number left for this iterator.
		 */
		public int getSize() {
			lock.lock();
			try {
				return data.size();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public boolean hasNext() {
			lock.lock();
			try {
				// Waits without interruption until a result exists past pos or the search has
				// ended.
				while (pos >= data.size()) {
					if (searchTerminated)
						return false;
					moreData.awaitUninterruptibly();
				}
				return true;
			} finally {
				lock.unlock();
			}
		}

		@Override
		public boolean hasNextReady() {
			lock.lock();
			try {
				return pos < data.size();
			} finally {
				lock.unlock();
			}
		}

		@Override
		public SearchMatchPosition next() {
			lock.lock();
			try {
				while (pos >= data.size()) {
					// Returns null only after the search has ended and this iterator has read
					// everything.
					if (searchTerminated)
						return null;
					moreData.awaitUninterruptibly();
				}
				return data.get(pos++);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * Copies every ready result and moves pos past them, without waiting.
		 */
		private void addBlock(Collection<SearchMatchPosition> c) {
			lock.lock();
			try {
				c.addAll(data.subList(pos, data.size()));
				pos = data.size();
			} finally {
				lock.unlock();
			}
		}

		public void updateResult(SearchResultListener patterns) {
			ArrayList<SearchMatchPosition> all = new ArrayList<SearchMatchPosition>();
			addBlock(all);
			if (all.isEmpty())
				return;
			// A listener failure is logged per result, so the rest of the batch is still
			// delivered.
			for (int ct = 0; ct < all.size(); ct++)
				try {
					patterns.add(all.get(ct));
				} catch (RuntimeException e) {
					SGFUtil.logInternal("Search showing", e);
				}
		}

		public void remove() {
			throw new UnsupportedOperationException("Remove not supported.");
		}
	}
	
	public SearchResult(int size, int limSize, int matchSize) {
		this.maxSize = size;
		this.limitSize = limSize;
		this.limitMatchSize = matchSize;
	}

	public ResultIterator getIterator() {
		return new ResultIteratorImpl();
	}

	protected void addAndNotify(Collection<? extends SearchMatchPosition> lst) {
		lock.lock();
		try {
			data.addAll(lst);
			moreData.signalAll();
		} finally {
			lock.unlock();
		}
	}
	
	public void searchDone() {
		lock.lock();
		try {
			searchTerminated = true;
			moreData.signalAll();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * synchronized serialises addGame calls; readers use the separate lock.
	 */
	public synchronized void addGame(SearchTask target, GameData g) {
		int matchLimit = target.getIgnoreMatchLimit();
		if (matchDist == null || matchDist.length < matchLimit)
			matchDist = new int[matchLimit];
		List<SearchAlgoMatchInfo> mplst = target.getAndClearMatchList();
		if (mplst != null && mplst.size() > 0) {
			int len = mplst.size();
			List<EngineMatchPosition> lst = new ArrayList<>(len);
			for (SearchAlgoMatchInfo mp : mplst) {
				EngineMatchPosition p = new EngineMatchPosition(g, mp);
				lst.add(p);
				matchDist[p.getDiff()]++;
			}
			addAndNotify(lst);
			// True when the total crosses a multiple of maxSize, which must be non-zero: with
			// maxSize 100, 95 found plus 10 new gives 0 versus 1.
			if (foundCount / maxSize != (foundCount + len) / maxSize) {
				int sum = 0;
				for (int ct = 0; ct < matchLimit; ct++) {
					sum += matchDist[ct];
					if (sum >= maxSize) {
						// Level ct is excluded when the cumulative count exceeds limitSize, and at
						// level 0 also limitMatchSize. With maxSize 100 and limitSize 200, counts
						// 50 and 80 reach 130 at ct 1, so the limit becomes 2; counts 50 and 300
						// reach 350 and give 1.
						if (sum > limitSize && (ct > 0 || sum > limitMatchSize))
							matchLimit = ct;
						else
							matchLimit = ct + 1;
						target.setIgnoreMatchLimit(matchLimit);
						break;
					}
				}
			}
			foundCount += lst.size();
		}
	}
}
