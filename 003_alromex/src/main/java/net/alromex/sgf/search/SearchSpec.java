/*
 * Bundles a search pattern, a text condition and search parameters into one immutable value, which
 * can serve as a map key. equals and hashCode both use all three parts. A null pattern or
 * condition counts as equal only to another null.
 */
package net.alromex.sgf.search;

import net.alromex.protocols.json.search.SearchParams;
import net.alromex.protocols.json.search.TextSearchCondition;

/**
 * Specifies match conditions for a pattern search.
 */
public class SearchSpec {
    protected final SearchPatternBoard pattern;
    protected final TextSearchCondition cond;
    protected final SearchParams params;
    
    /** Initialize with a search pattern, condition and parameters */
    public SearchSpec(SearchPatternBoard pattern, 
            TextSearchCondition cond,
            SearchParams params) {
        this.pattern = pattern;
        this.cond = cond;
        this.params = params;
    }

    /**
     * Return pattern to process, may be null.
     */
    public SearchPatternBoard getPattern() {
        return pattern;
    }
    
    /**
     * Return search condition, may be null.
     */
    public TextSearchCondition getCondition() {
        return cond;
    }

    /**
     * Return search parameters.
     */
    public SearchParams getParams() {
        return params;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchSpec)) {
            return false;
        }
        SearchSpec asp = (SearchSpec) obj;
        // params is used without a null check, so equals and hashCode throw NullPointerException
        // when params is null.
        if (!params.equals(asp.getParams())) {
            return false;
        }
        if (cond==null ? asp.getCondition()!=null 
                : !cond.equals(asp.getCondition())) {
            return false;
        }
        // Defers to SearchPatternBoard.equals, which compares the options, the prefix and the
        // weighted hash of active moves.
        return pattern==null ? asp.getPattern()==null 
                : pattern.equals(asp.getPattern());
    }

    @Override
    public int hashCode() {
        // A null pattern or condition gets a fixed constant, 987 or 765, so specs holding nulls
        // still hash the same whenever equals holds.
        int h = pattern!=null ? pattern.hashCode() : 987;
        h = 17*h + params.hashCode();
        h = 17*h + (cond!=null ? cond.hashCode() : 765);
        return h;
    }
}
