package net.alromex.sgf.search;

import java.util.Iterator;

/**
 * Iterator interface for search result list. Results may be found 
 * asynchronously, so a user of the iterator either needs to wait, or 
 * {@link #updateResult(SearchResultListener)} to receive the currently 
 * known results.
 */
public interface ResultIterator extends Iterator<SearchMatchPosition> {

    /**
     * Transfer currently known search results to the given listener/collection.
     * 
     * @param l  Listener/collection to add results to.  
     */
    public void updateResult(SearchResultListener l);
    
    /**
     * Get number of elements to be returned by this iterator. 
     * 
     * @return Number of elements to be returned by this iterator.
     */
    public int getSize();

    /**
     * Test if next returns an element, when limiting to the ready search results.
     * 
     * @return <code>true</code> if next returns an element
     */
    public boolean hasNextReady();
    
}
