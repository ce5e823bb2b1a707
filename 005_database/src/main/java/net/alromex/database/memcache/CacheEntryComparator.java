/*
 * Orders cache entries so that preferred copies come first. Entries are ranked by source value,
 * then by a small bonus for how many duplicates an entry has, then by game quality, and finally by
 * shorter URI. MemCache.removeDuplicates sorts with this order and then keeps the first copy of
 * each duplicate group.
 */
package net.alromex.database.memcache;

import com.google.common.collect.TreeMultiset;

import java.util.Comparator;

import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class CacheEntryComparator<D extends GameData, R extends GameIdentity> implements Comparator<CacheEntry<D, R>> {
    /**
     * Optional multiset of duplicate counts; when null, the duplicate bonus is left out of
     * compare.
     */
    final TreeMultiset<CacheEntry<D, R>> dupCntr;

    public CacheEntryComparator() {
        this.dupCntr = null;
    }

    public CacheEntryComparator(TreeMultiset<CacheEntry<D, R>> dup) {
        this.dupCntr = dup;
    }

    protected int stringCmp(String s0, String s1) {
        if (s0 == s1) {
            return 0;
        }
        if (s0 == null) {
            return 1;
        }
        if (s1 == null) {
            return -1;
        }
        return s0.compareTo(s1);
    }

    /**
     * Ranks shorter URI strings first, so that equal URI lengths compare as equal.
     */
    protected int compareUri(CacheEntry<D, R> t0, CacheEntry<D, R> t1) {
        return Integer.compare(t0.getGame().getGameData().getUriString().length(), t1.getGame().getGameData().getUriString().length());
    }

    @Override
    public int compare(CacheEntry<D, R> t0, CacheEntry<D, R> t1) {

        // Uses t1 minus t0, so a higher source value sorts earlier.
        double cmp = (t1.getSource().value() - t0.getSource().value());
        if (dupCntr != null) {
            // Duplicate counts are capped at 7 and scaled to at most 0.2. For example, counts of 7
            // for t1 and 0 for t0 add +0.2, which moves t1 ahead of t0 when their source values
            // are equal.
            cmp += 0.2 * (Math.min(7, dupCntr.count(t1)) - Math.min(7, dupCntr.count(t0))) / 7.0;
        }
        // Each point of quality difference adds 0.005, so quality only decides between entries
        // whose source and duplicate terms nearly cancel.
        cmp += 0.005 * (t1.getGame().getInfo().getQuality() - t0.getGame().getInfo().getQuality());
        if (cmp != 0.0) {
            return Double.compare(cmp, 0.0);
        }
        return compareUri(t0, t1);
    }
}
