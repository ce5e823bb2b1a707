/*
 * Orders entries for a user-chosen sort. It compares game info on the sort key in the requested
 * direction, then source order reversed, then identity hash codes as a last tie-break. MemCache
 * builds sorted lists with it, and MemCacheSource merges those lists with it.
 */
package net.alromex.database.memcache;

import java.util.Comparator;

import net.alromex.protocols.json.search.SearchGameSortOrder;
import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class CachedGameComparator<D extends GameData, R extends GameIdentity> implements Comparator<CacheEntry<D, R>> {

    private final int asc;
    private final String sortKey;

    CachedGameComparator(SearchGameSortOrder sort) {
        // The direction factor is stored as +1 or -1 and passed to PackedGameInfo.compare.
        asc = sort.isAscending() ? 1 : -1;
        sortKey = sort.getSortKey();
    }

    @Override
    public int compare(CacheEntry<D, R> lhs, CacheEntry<D, R> rhs) {
        PackedGameInfo info1 = lhs.getGame().getInfo();
        PackedGameInfo info2 = rhs.getGame().getInfo();
        int infoCmp = PackedGameInfo.compare(sortKey, asc, info1, info2);
        if (infoCmp != 0) {
            return infoCmp;
        }
        // The negated compareTo places the greater source first when the info fields tie.
        int sd = -lhs.getSource().compareTo(rhs.getSource());
        if (sd != 0) {
            return sd;
        }
        if (lhs.hashCode() > rhs.hashCode()) {
            return 1;
        }
        if (lhs.hashCode() < rhs.hashCode()) {
            return -1;
        }
        return 0;
    }
}
