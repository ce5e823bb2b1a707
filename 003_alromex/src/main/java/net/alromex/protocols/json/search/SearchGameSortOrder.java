/*
 * Immutable sort setting made of a key and a direction, where a null key means the default order.
 * equals and hashCode treat every null-key instance as one value, whatever its direction.
 */
package net.alromex.protocols.json.search;

public class SearchGameSortOrder {
    private final String sortKey;
    private final boolean ascending;

    /**
     * Shared default order: null key, ascending.
     */
    public static final SearchGameSortOrder SORTING_DEFAULT = new SearchGameSortOrder();

    private SearchGameSortOrder() {
        this(null, true);
    }

    public SearchGameSortOrder(String key, boolean asc) {
        this.sortKey = key;
        this.ascending = asc;
    }

    public String getSortKey() {
        return sortKey;
    }

    public boolean isAscending() {
        return ascending;
    }

    public boolean isDefault() {
        return sortKey == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchGameSortOrder)) {
            return false;
        }
        SearchGameSortOrder ord = (SearchGameSortOrder) obj;
        // Keys are compared null-safely first; two null keys pass on to the direction check.
        if (sortKey == null ? ord.sortKey != null : !sortKey.equals(ord.sortKey)) {
            return false;
        }
        // Direction counts only when a key is set, so new SearchGameSortOrder(null, false) equals
        // SORTING_DEFAULT.
        if (sortKey != null) {
            return ascending == ord.ascending;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 345;
        if (sortKey != null) {
            // Left out for a null key, so every default order hashes to 345, in line with equals.
            h += (sortKey.hashCode() * 31) + (ascending ? 45 : 0);
        }
        return h;
    }

}
