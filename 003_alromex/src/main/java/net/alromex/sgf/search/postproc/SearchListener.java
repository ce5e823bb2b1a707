/*
 * Callbacks through which a search reports its start with an opaque handle, batches of result rows
 * with a cancel status, a cancellation and completion.
 */
package net.alromex.sgf.search.postproc;

import java.util.List;

import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.util.CancelStatus;

public interface SearchListener {
    
    public interface SearchHandle {     
    }
    
    void searchStart(SearchHandle handle);
    
    void searchResults(CancelStatus canc, List<ResultRow> result);

    void searchCancelled();

    void searchDone();
    
}
