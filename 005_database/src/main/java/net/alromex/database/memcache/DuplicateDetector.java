/*
 * Groups cache entries that hold the same game across several caches. The first entry seen with a
 * given board size and move sequence becomes the group representative. Every later match maps both
 * itself and the representative to that representative. MemCacheSource uses the representative as
 * a key to return only one copy of each group.
 */
package net.alromex.database.memcache;

import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class DuplicateDetector<D extends GameData, R extends GameIdentity> {
    private final TreeMap<CacheEntry<D, R>, CacheEntry<D, R>> mapToId = new TreeMap<>(new CacheEntryDuplicateComparator<D, R>());
    private final HashMap<CacheEntry<D, R>, Object> mapToIdDuplicates = new HashMap<>();
    private int dupCount = 0;

    /**
     * Rebuilds both maps from scratch, adding every cache's entries in iteration order, so which
     * entry becomes the representative depends on that order.
     */
    public void init(Collection<? extends MemCache<D, R>> source) {
        mapToIdDuplicates.clear();
        mapToId.clear();
        for (MemCache<D, R> cache : source) {
            for (CacheEntry<D, R> e : cache.getCache()) {
                addEntry(e);
            }
        }
    }

    private void addEntry(CacheEntry<D, R> e) {
        CacheEntry<D, R> val = mapToId.get(e);
        if (val != null) {
            // CacheEntry does not override equals, so this HashMap is keyed by entry identity.
            mapToIdDuplicates.put(e, val);
            mapToIdDuplicates.put(val, val);
            ++dupCount;
        } else {
            mapToId.put(e, e);
        }
    }

    /**
     * Returns null for an entry that has no duplicates, and otherwise returns the representative
     * shared by its whole group.
     */
    public Object getDupKey(CacheEntry<D, R> e) {
        return mapToIdDuplicates.get(e);
    }

    public int duplicateCount() {
        return dupCount;
    }

    public int uniqueCount() {
        return mapToId.size();
    }

}
