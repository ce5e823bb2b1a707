package net.alromex.sgf.search;

/**
 * Result listener to a search operation. 
 */
public interface SearchResultListener {

	/**
	 * Add result to this listener.
	 * 
	 * @param match  result positions that were found. 
	 */
	public void add(SearchMatchPosition match);
	
}
