/*
 * Immutable search settings: result type, continuation depth and its maximum, an optional sort
 * order, and the sets of SGF types and collections. The constructor normalises its input, so
 * equals and hashCode compare settled values. Builder holds mutable copies of the same settings;
 * setAll starts it from an existing instance and create produces a new one.
 */
package net.alromex.protocols.json.search;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SearchParams {
    public static final String COLLECTION_PUBLIC = "DB-PUBLIC";

    public static final String SGF_SOURCE_LOCAL = "LOCAL";
    public static final String SGF_SOURCE_NET = "NET";

    public static final String SGF_TYPE_PRO = "PRO";
    public static final String SGF_TYPE_AMA_STRONG = "AMASTRONG";
    public static final String SGF_TYPE_AMA = "AMA";
    public static final String SGF_TYPE_TSUMEGO = "TSUMEGO";
    public static final String SGF_TYPE_MISC = "MISC";

    public static final int SEARCH_RESULT_POSITIONS = 0;
    public static final int SEARCH_RESULT_GAMES = 1;

    /**
     * Either SEARCH_RESULT_POSITIONS or SEARCH_RESULT_GAMES as used by callers; the constructor
     * does not check the value.
     */
    private final int resultType;

    private final int contDepth;

    /**
     * Never below contDepth, because the constructor raises it.
     */
    private final int contDepthMax;

    /**
     * Null whenever the default order was given; getSorting hides this from callers.
     */
    private final SearchGameSortOrder sorting;

    private final Set<String> sgfType;

    private final Set<String> coll;

    /**
     * Mutable collector for building a SearchParams step by step. Any value left unset stays at 0
     * or null, which the constructor then normalises to empty sets and no sorting.
     */
    public static class Builder {
        private int resultType;
        private int contDepth;
        private int contDepthMax;
        private Set<String> src;
        private Set<String> coll;
        private SearchGameSortOrder sorting;

        public SearchParams create() {
            return new SearchParams(resultType, contDepth, contDepthMax, src, coll, sorting);
        }

        /**
         * A null argument leaves the builder unchanged. The sets taken here are the read-only
         * views from the getters, so create wraps or copies those views and never the original
         * sets.
         */
        public void setAll(SearchParams a) {
            if (a == null) {
                return;
            }
            resultType = a.getResultType();
            // Kept as src here, but passed in as the sgfType set.
            src = a.getSgfType();
            coll = a.getCollections();
            contDepth = a.getContinuationDepth();
            contDepthMax = a.getContinuationDepthMax();
            sorting = a.getSorting();
        }

        public void setResultType(int type) {
            resultType = type;
        }

        public void setContinuationDepth(int d) {
            contDepth = d;
        }

        public void setContinuationDepthMax(int d) {
            contDepthMax = d;
        }

        public void setSgfType(Set<String> s) {
            src = s;
        }

        public void setCollections(Set<String> c) {
            coll = c;
        }

        public void setSorting(SearchGameSortOrder sort) {
            sorting = sort;
        }
    }

    public SearchParams() {
        this(SEARCH_RESULT_POSITIONS, 0, 0, null, null, null);
    }

    /**
     * The set s is kept as the caller's instance when non-null, while c is copied into a new
     * ordered set, so later changes to s show through and changes to c do not.
     */
    public SearchParams(int type, int depth, int depthMax, Set<String> s, Set<String> c,
            SearchGameSortOrder sort) {
        resultType = type;
        contDepth = depth;
        // Raises the maximum to the depth. For example, depth 5 with depthMax 2 stores 5 as
        // contDepthMax.
        contDepthMax = Math.max(depthMax, depth);
        // A null or default sort is stored as null, so both forms compare and hash the same.
        sorting = sort == null || sort.isDefault() ? null : sort;
        if (s == null) {
            s = Collections.emptySet();
        }
        sgfType = s;
        if (c == null) {
            coll = Collections.emptySet();
        } else {
            coll = new LinkedHashSet<String>(c);
        }
    }

    public int getContinuationDepth() {
        return contDepth;
    }

    public int getContinuationDepthMax() {
        return contDepthMax;
    }

    /**
     * Read-only view, so callers can't change the stored set through it.
     */
    public Set<String> getSgfType() {
        return Collections.unmodifiableSet(sgfType);
    }

    public Set<String> getCollections() {
        return Collections.unmodifiableSet(coll);
    }

    public int getResultType() {
        return resultType;
    }

    /**
     * Never returns null; a stored null maps back to the shared default order.
     */
    public SearchGameSortOrder getSorting() {
        if (sorting == null) {
            return SearchGameSortOrder.SORTING_DEFAULT;
        }
        return sorting;
    }

    @Override
    public int hashCode() {
        int h = 11 + resultType;
        h = 31 * h + contDepth;
        h = 31 * h + contDepthMax;
        // The two sets are hashed by content, in line with Set.equals in equals, so element order
        // has no effect.
        h = 31 * h + sgfType.hashCode();
        // Skipped for null sorting; this matches equals, where two null sort orders count as
        // equal.
        if (sorting != null) {
            h = 31 * h + sorting.hashCode();
        }
        h = 31 * h + (3 * coll.hashCode());
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchParams)) {
            return false;
        }
        SearchParams p = (SearchParams) obj;
        if (resultType != p.resultType || contDepth != p.contDepth || contDepthMax != p.contDepthMax) {
            return false;
        }
        // Compared null-safely; after the constructor's normalising step, only non-default orders
        // are stored.
        boolean sortEqual = sorting == null ? p.sorting == null : sorting.equals(p.sorting);
        if (!sortEqual) {
            return false;
        }
        if (!coll.equals(p.coll)) {
            return false;
        }
        if (!sgfType.equals(p.sgfType)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SearchParams[type=" + resultType + ",dept=" + contDepth + ",types" + sgfType + ",coll=" + coll
                + ",sort=" + sorting + "]";
    }
}
