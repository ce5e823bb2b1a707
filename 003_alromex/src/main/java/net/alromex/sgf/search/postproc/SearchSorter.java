/*
 * Holds the rows gathered by a search in a synchronized list. After each incoming batch, the whole
 * list is re-sorted when the subclass's combine step asks for it. Subclasses decide which rows are
 * added, and this base class only does the sorting.
 */
package net.alromex.sgf.search.postproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;

public abstract class SearchSorter {

    /**
     * getResult hands out this same list, so callers see later additions; iterating it needs a
     * lock on the list, as with any Collections.synchronizedList.
     */
    protected final List<ResultRow> result =
        Collections.synchronizedList(new ArrayList<ResultRow>());
    
    public final Comparator<ResultRow> comparator;

    public SearchSorter(Comparator<ResultRow> cmp) {
        comparator = cmp;        
    }

    public List<ResultRow> getResult() {
        return result;
    }
 
    public void addResults(ArrayList<SearchMatchPosition> res) {
        // Every batch re-sorts the whole list, not only the new rows.
        if (combineResults(res)) {
            Collections.sort(result, comparator);
        }
    }
    
    public void mergeResults(List<ResultRow> res) {
        if (combineResultRows(res)) {
            Collections.sort(result, comparator);
        }
    }
    
    protected abstract boolean combineResults(List<SearchMatchPosition> res);
    
    protected abstract boolean combineResultRows(List<ResultRow> res);
    
}
