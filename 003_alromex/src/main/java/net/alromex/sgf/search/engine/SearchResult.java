package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Shared data between the search engine operation and the search result
 * consumers. Thread safe. Results are stored in a list guarded by a lock;
 * iterators wait on a condition until more data arrives or the search is done.
 * All found matches are kept.
 */
public class SearchResult {

    /**
     * Iterator on the array list of search results. It is to be executed only
     * by a single thread.
     */
    class ResultIteratorImpl implements ResultIterator {
        int pos = 0;

        ResultIteratorImpl() {
        }

        @Override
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
                // Blocks until more matches arrive or the search is done; the wait cannot be
                // interrupted, so searchDone must eventually be called.
                while (pos >= data.size()) {
                    if (searchTerminated) {
                        return false;
                    } else {
                        moreData.awaitUninterruptibly();
                    }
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
                    if (searchTerminated) {
                        // Returns null instead of throwing once the search has ended and all
                        // matches have been read.
                        return null;
                    } else {
                        moreData.awaitUninterruptibly();
                    }
                }
                return data.get(pos++);
            } finally {
                lock.unlock();
            }
        }

        /**
         * Retrieves all available matches from current position and appends
         * them to an array list. This allows synchronizing only one time and
         * then proceed locally.
         */
        private void addBlock(Collection<SearchMatchPosition> c) {
            lock.lock();
            try {
                // A copy is taken under the lock, because subList is only a view of the shared
                // list.
                c.addAll(data.subList(pos, data.size()));
                pos = data.size();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Passes all matches available so far to the listener. Matches are
         * taken from the list under the lock, then handed over without holding
         * it.
         */
        @Override
        public void updateResult(SearchResultListener patterns) {
            ArrayList<SearchMatchPosition> all = new ArrayList<>();
            addBlock(all);
            if (all.isEmpty()) {
                return;
            }
            for (int ct = 0; ct < all.size(); ct++) {
                try {
                    // A failing listener entry is logged and skipped so the remaining matches are
                    // still delivered.
                    patterns.add(all.get(ct));
                } catch (RuntimeException e) {
                    SGFUtil.logInternal("Search showing", e);
                }
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Remove not supported.");
        }
    }

    // Data
    private final ArrayList<SearchMatchPosition> data = new ArrayList<>();
    /**
     * Incremented only by addGame, which is synchronized separately from the lock guarding data.
     */
    protected int foundCount;
    /** Array to keep number of matches by match distance. */
    protected int[] matchDist;

    // Limits
    protected int maxSize;
    protected int limitSize;
    protected int limitMatchSize;

    // Working storage and iterator
    final Lock lock = new ReentrantLock();
    final Condition moreData = lock.newCondition();
    boolean searchTerminated;

    /**
     * Creates results object for a search.
     *
     * @param size
     *            number of results at which the ignore match limit is revised
     * @param limSize
     *            result count above which a match distance may be excluded
     * @param matchSize
     *            result count above which exact matches may be excluded
     */
    public SearchResult(int size, int limSize, int matchSize) {
        this.maxSize = size;
        this.limitSize = limSize;
        this.limitMatchSize = matchSize;
    }

    /**
     * Creates a new results iterator.
     */
    public ResultIterator getIterator() {
        return new ResultIteratorImpl();
    }

    /**
     * Adds a list of results to current results and notifies any waiting
     * consumers.
     */
    protected void addAndNotify(Collection<? extends SearchMatchPosition> lst) {
        lock.lock();
        try {
            this.data.addAll(lst);
            // Wakes every waiting iterator, since each one tracks its own position.
            moreData.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called to warn consumers that the search is done.
     */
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
     * Adds a game after search of the game. Updates the ignore match limit if
     * needed.
     *
     * @param target
     *            target search task where matches are retrieved from
     * @param g
     *            the original game data
     * @param info
     *            copy of game information
     */
    public synchronized void addGame(SearchTask target, GameData g, PackedGameInfo info) {
        int matchLimit = target.getIgnoreMatchLimit();
        String sortKey = target.getSortKey();
        // ensure match distance storage capacity
        if (matchDist == null) {
            matchDist = new int[matchLimit];
        } else if (matchDist.length < matchLimit) {
            // The array only grows; existing counts are kept when the limit increases.
            matchDist = Arrays.copyOf(matchDist, matchLimit);
        }
        List<SearchAlgoMatchInfo> mplst = target.getAndClearMatchList();
        if (mplst != null && mplst.size() > 0) {
            int len = mplst.size();
            List<EngineMatchPosition> lst = new ArrayList<>(len);
            for (SearchAlgoMatchInfo mp : mplst) {
                int diff = mp.getDiff();
                // Matches with a distance at or beyond the current limit are dropped and not
                // counted.
                if (matchDist.length > diff) {
                    String sortVal = info != null ? info.getKey(sortKey) : null;
                    EngineMatchPosition p = new EngineMatchPosition(g, mp, info, sortVal);
                    lst.add(p);
                    matchDist[diff]++;
                }
            }
            addAndNotify(lst);
            // when the found count crosses a multiple of maxSize, update the
            // ignore match limit in the search task
            if (foundCount / maxSize != (foundCount + len) / maxSize) {
                int sum = 0;
                for (int ct = 0; ct < matchLimit; ct++) {
                    if (matchDist[ct] > 0) {
                        // Once a distance ct has matches, distances beyond ct + 20 are ignored.
                        matchLimit = Math.min(matchLimit, ct + 3 + 17);
                        target.lowerIgnoreMatchLimit(matchLimit);
                    }
                    sum += matchDist[ct];
                    if (sum >= maxSize) {
                        // Distance ct is dropped as well when totals exceed limitSize; exact
                        // matches (ct 0) are dropped only above limitMatchSize.
                        if (sum > limitSize && (ct > 0 || sum > limitMatchSize)) {
                            // too many results including ct, ignore from ct on
                            target.lowerIgnoreMatchLimit(ct); // 0 possibly
                        } else {
                            // ignore above ct
                            target.lowerIgnoreMatchLimit(ct + 1);
                        }
                        break;
                    }
                }
            }
            foundCount += lst.size();
        }
    }

}
