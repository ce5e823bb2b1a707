/*
 * Request body that starts a search, holding a search id, search parameters, a pattern, text
 * conditions and a sort order.
 */
package net.alromex.protocols.json.search;

import net.alromex.sgf.search.SearchPatternBoard;

public class SearchStartRequest {
    
    private String searchId;
    private SearchParams params;
    private SearchPattern pattern;
    private TextSearchCondition textConditions;
    private SearchGameSortOrder sorting;
    
    public SearchPattern getPattern () {
        return pattern;
    }
    
    public void setPattern (SearchPattern pat) {
        pattern = pat;
    }
    
    /**
     * Returns null when no pattern was sent. Otherwise it hands back the pattern's own conversion
     * to a SearchPatternBoard, so callers must handle null.
     */
    public SearchPatternBoard getSearchPatternBoard () {
        if (pattern == null) {
            return null;
        }
        return pattern.getSearchPattern();
    }
    
    public SearchParams getParams () {
        return params;
    }
    
    public void setParams (SearchParams searchParams) {
        params = searchParams;
    }
    
    public String getSearchId () {
        return searchId;
    }
    
    public void setSearchId (String searchId) {
        this.searchId = searchId;
    }
    
    public TextSearchCondition getTextConditions () {
        return textConditions;
    }
    
    public void setTextConditions (TextSearchCondition conds) {
        textConditions = conds;
    }
}
