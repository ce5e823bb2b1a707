/*
 * Feeds games from one or more cached entry lists to concurrent search threads. Threads share one
 * underlying iterator through the synchronized next(). getNextGame skips entries that fail the
 * text filter, copies of a duplicate group that has already been claimed, and entries whose source
 * type is not in the include set. stop() ends the stream for all threads.
 */
package net.alromex.database.memcache;

import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.search.engine.TextGameFilter;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.util.ArrayConcatIter;

public class MemCacheSource<D extends GameData, R extends GameIdentity> implements SearchGameSource<R> {
    private final HashSet<String> include;
    private final Iterator<CacheEntry<D, R>> cache;
    private final int size;
    private final TextGameFilter<R> filter;
    private final DuplicateDetector<D, R> dupDetect;
    /**
     * The set of duplicate keys already claimed is synchronized because several search threads add
     * to it at once.
     */
    private final Set<Object> dups = Collections.synchronizedSet(new HashSet<Object>());
    private volatile boolean done;
    private volatile int readCount;

    public MemCacheSource(Set<String> sgfType, List<? extends List<CacheEntry<D, R>>> source, DuplicateDetector<D, R> dd, SearchParams par, TextGameFilter<R> f) {
        filter = f;
        // Null lists are skipped in this total, so size() reports only the entries in non-null
        // lists.
        int s = 0;
        for (List<CacheEntry<D, R>> c : source) {
            if (c != null) {
                s += c.size();
            }
        }
        this.size = s;
        // Several sources are merged with the sort comparator only under custom sorting; under
        // default sorting they are concatenated in list order.
        if (source.size() == 1) {
            this.cache = source.get(0).iterator();
        } else if (par.getSorting().isDefault()) {
            this.cache = new ArrayConcatIter((List) source);
        } else {
            ArrayList<Iterator<CacheEntry<D, R>>> iters = new ArrayList<>();
            for (List<CacheEntry<D, R>> coll : source) {
                iters.add(coll.iterator());
            }
            // mergeSorted keeps the result in order only if every list is already sorted by the
            // same order, as the lists from MemCache.getSortedCache are.
            this.cache = Iterators.mergeSorted(iters, new CachedGameComparator<>(par.getSorting()));
        }
        include = new HashSet<>();
        // Without a type set, only PRO games are returned.
        if (sgfType == null) {
            include.add("PRO");
        } else {
            if (sgfType.contains("PRO")) {
                include.add("PRO");
            }
            if (sgfType.contains("AMASTRONG")) {
                include.add("AMASTRONG");
            }
            if (sgfType.contains("AMA")) {
                // Asking for AMA also includes AMASTRONG. For example, {"AMA"} gives the include
                // set {AMASTRONG, AMA}.
                include.add("AMASTRONG");
                include.add("AMA");
            }
            if (sgfType.contains("TSUMEGO")) {
                include.add("TSUMEGO");
            }
            if (sgfType.contains("MISC")) {
                // MISC adds TSUMEGO to the include set, not a MISC type.
                include.add("TSUMEGO");
            }
        }
        dupDetect = dd;
    }

    /**
     * Synchronized so that threads never call hasNext and next on the shared iterator at the same
     * time. Once done is set, it stays set, and every later call returns null.
     */
    private synchronized CacheEntry<D, R> next() {
        if (!done && cache.hasNext()) {
            // This counts every entry drawn, including entries that getNextGame later rejects.
            ++readCount;
            CacheEntry<D, R> e = cache.next();
            return e;
        } else {
            done = true;
            return null;
        }
    }

    @Override
    public PackedGame<R> getNextGame() {
        while (true) {
            CacheEntry<D, R> e = next();
            if (e == null) {
                return null;
            }
            // Games rejected by the filter return before their duplicate key is looked up, so they
            // never claim a group.
            if (filter != null && filter.match(e.getGame()) == false) {
                continue;
            }
            // Only the first game of each duplicate group is returned
            Object key = dupDetect.getDupKey(e);
            if (key != null && dups.contains(key)) {
                continue;
            }
            // Only a copy of an included type claims its group, so an excluded first copy does
            // not hide a later included one.
            if (key != null && include.contains(e.getSource().getType())) {
                dups.add(key);
            }
            if (include.contains(e.getSource().getType())) {
                return e.getGame();
            }
        }
    }

    public int getReadGameCount() {
        return readCount;
    }

    /**
     * After this call, each thread gets null on its next call to next and ends.
     */
    public synchronized void stop() {
        done = true;
    }

    @Override
    public int size() {
        return this.size;
    }
}
