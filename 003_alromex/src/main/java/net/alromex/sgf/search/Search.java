/*
 * Base class for a search: it holds the pattern board and the parameters. Subclasses run the
 * search in doSearch under a cancel status and then expose the results through getIterator.
 */
package net.alromex.sgf.search;

import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.util.CancelStatus;

public abstract class Search {
    private SearchPatternBoard pattern;
    private SearchParams params;

    public abstract void doSearch(CancelStatus canceled);

    public abstract ResultIterator  getIterator();

    public void setSearchPattern(SearchPatternBoard pat) {
        pattern = pat;
    }

    public SearchPatternBoard getSearchPattern() {
        return pattern;
    }

    public SearchParams getParams() {
        return params;
    }

    public void setParams(SearchParams params) {
        this.params = params;
    }
}
