/*
 * Holds the entries of one cache as a list. It also keeps sorted copies of that list for
 * non-default sort orders, and it can remove duplicate games from the list and count entries by
 * source type. Call removeDuplicates before requesting sorted views. Each sorted view is a copy
 * that is built once and then reused.
 */
package net.alromex.database.memcache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import net.alromex.protocols.json.search.SearchGameSortOrder;
import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.util.ObjectIntHashMap;

public class MemCache<D extends GameData, R extends GameIdentity> {

    private ArrayList<CacheEntry<D, R>> cache = new ArrayList<>(1000);
    private HashMap<String, List<CacheEntry<D, R>>> sortedCache = new HashMap<>();

    /**
     * Grows capacity for size more entries on top of those already held.
     */
    public void allocateSize(int size) {
        int newSize = cache.size() + size;
        cache.ensureCapacity(newSize);
    }

    public List<CacheEntry<D, R>> getCache() {
        return cache;
    }

    /**
     * For the default order, the live list is returned. For any other order, a copy is sorted once
     * per sort string and then reused, so entries added later do not appear in an existing sorted
     * copy.
     */
    public synchronized List<CacheEntry<D, R>> getSortedCache(SearchParams par) {
        SearchGameSortOrder sort = par.getSorting();
        if (sort.isDefault()) {
            return cache;
        }
        String sortKey = sort.toString();
        List<CacheEntry<D, R>> sorted = sortedCache.get(sortKey);
        if (sorted == null) {
            sorted = new ArrayList(cache);
            Collections.sort(sorted, new CachedGameComparator<D, R>(sort));
            sortedCache.put(sortKey, sorted);
        }
        return sorted;
    }

    public void add(CacheEntry<D, R> entry) {
        cache.add(entry);
    }

    /**
     * Sorting by the preference comparator first means that the copy kept from each duplicate
     * group is the most preferred one. For example, of two identical games with source values 5
     * and 3, the value-5 copy survives.
     */
    public void removeDuplicates(CacheEntryComparator<D, R> comparator) {
        Collections.sort(cache, comparator);
        ArrayList<CacheEntry<D, R>> uniqueList = new ArrayList<>(cache.size());
        TreeSet<CacheEntry<D, R>> unique = new TreeSet<>(new CacheEntryDuplicateComparator<D, R>());
        int dupCount = 0;
        for (CacheEntry<D, R> g : cache) {
            if (unique.contains(g)) {
                ++dupCount;
            } else {
                unique.add(g);
                uniqueList.add(g);
            }
        }
        System.err.println("Cache: Unique " + unique.size() + " (Duplicates " + dupCount + ")");
        // The field is replaced rather than changed in place, so a list obtained from getCache
        // before this call still holds the duplicates.
        cache = uniqueList;
    }

    /**
     * Counts entries per source type string, adding one to the current count each time a type is
     * seen.
     */
    public ObjectIntHashMap<String> getTypeStat(Collection<CacheEntry<D, R>> data) {
        ObjectIntHashMap.EqualComparison comparison = new ObjectIntHashMap.EqualComparison();
        for (CacheEntry<D, R> entry : data) {
            String type = entry.getSource().getType();
            comparison.put(type, comparison.get(type, 0) + 1, false);
        }
        return comparison;
    }

    public ObjectIntHashMap<String> getTypeStat() {
        return getTypeStat(getCache());
    }
}
