/*
 * Defines what counts as a duplicate game: two entries compare as 0 exactly when their board
 * width, board height and packed move bytes are all equal. The ordering itself is arbitrary but
 * consistent, which makes it usable as a key order for a TreeMap or TreeSet.
 */
package net.alromex.database.memcache;

import java.util.Comparator;

import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class CacheEntryDuplicateComparator<D extends GameData, R extends GameIdentity> implements Comparator<CacheEntry<D, R>> {
    public CacheEntryDuplicateComparator() {
        super();
    }

    @Override
    public int compare(CacheEntry<D, R> c0, CacheEntry<D, R> c1) {
        PackedGame<R> g0 = c0.getGame();
        PackedGame<R> g1 = c1.getGame();
        if (g0.getXSize() != g1.getXSize()) {
            return g0.getXSize() > g1.getXSize() ? 1 : -1;
        }
        if (g0.getYSize() != g1.getYSize()) {
            return g0.getYSize() > g1.getYSize() ? 1 : -1;
        }
        // A longer sequence sorts after a shorter one before any bytes are compared, and bytes are
        // compared as signed Java bytes.
        byte[] s0 = g0.getPackedSequence();
        byte[] s1 = g1.getPackedSequence();
        if (s0.length != s1.length) {
            return s0.length > s1.length ? 1 : -1;
        }
        for (int ct = 0; ct < s0.length; ct++) {
            if (s0[ct] != s1[ct]) {
                return s0[ct] > s1[ct] ? 1 : -1;
            }
        }
        return 0;
    }
}
