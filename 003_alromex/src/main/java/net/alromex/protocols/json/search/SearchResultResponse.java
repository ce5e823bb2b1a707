/*
 * Search reply holding an array of result rows. The two list methods convert between that array
 * and ResultRow objects through SearchResultRowMsg, passing in the board used by each conversion.
 * A null array and an empty one stay distinct: the count is -1 for null and 0 for empty.
 */
package net.alromex.protocols.json.search;

import java.util.ArrayList;
import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Search result contains the result rows of a search.
 */
public class SearchResultResponse extends HactarResponse {
    private SearchResultRowMsg[] results;

    public int getResultCount() {
        // Returns -1 rather than 0 when no results were set, so callers can tell no results from
        // an empty result.
        return results != null ? results.length : -1;
    }

    /**
     * Returns null when no array is set; otherwise builds a new list on each call, one row per
     * entry and in array order.
     */
    public List<ResultRow> getResultList(AbstractBoard pat) {
        if (results == null) {
            return null;
        }
        List<ResultRow> res = new ArrayList<ResultRow>(results.length);
        for (SearchResultRowMsg result : results) {
            res.add(result.getResultRow(pat));
        }
        return res;
    }

    public void setResultList(List<ResultRow> res, AbstractBoard pat) {
        // A null list clears the array, so getResultCount then returns -1.
        if (res == null) {
            results = null;
            return;
        }
        // Replaces the whole array, keeping the list's order and converting each row against the
        // same board.
        results = new SearchResultRowMsg[res.size()];
        for (int ct = 0; ct < res.size(); ct++) {
            SearchResultRowMsg rowMsg = new SearchResultRowMsg();
            rowMsg.setResultRow(res.get(ct), pat);
            results[ct] = rowMsg;
        }
    }

    @Override
    public String toString() {
        return "SearchResult[size=" + getResultCount() + "]";
    }
}
