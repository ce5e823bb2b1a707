package net.alromex.sgf.search;

import net.alromex.sgf.util.CancelStatus;

/**
 * Generic board search. It holds the pattern to search and gives access 
 * to the found matches.
 */
public abstract class Search {

	/**
	 * Initial current match limit before a pattern sets its own; only the second pattern
	 * constructor leaves it unset until its assignment.
	 */
	public static final int IGNORE_LIMIT_NONE = 1;

	private SearchPatternBoard pattern;
	
	/**
	 * Execute the pattern search.<br/><br/>
	 *  
	 * The resulting set of matches can be retrieved by using {@link #getIterator()}.
	 * 
	 * @param cancel  Cancel status to allow canceling the search. 
	 */
	public abstract void doSearch(CancelStatus cancel);

	/**
	 * Get iterator over the set of matches.
	 * 
	 * @return Iterator over the set of matches. 
	 */
	public abstract ResultIterator getIterator();

	/**
	 * Set the pattern to search.
	 * 
	 * @param pat  Search pattern
	 */
	public void setSearchPattern(SearchPatternBoard pat) {
		// Replacing the pattern does not rerun the search; results come only from a later
		// doSearch.
		pattern = pat;
	}
	
	/**
	 * Get the search pattern.
	 * 
	 * @return Pattern to search
	 */
	public SearchPatternBoard getSearchPattern() {
		return pattern;
	}

}
