package net.alromex.database;

import net.alromex.sgf.search.engine.SearchGameSource;

/**
 * This is the interface that must be implemented to provide a sequential iterator of games in the
 * database, to be used for database search.
 */
public interface SearchGameFilter {
	/**
	 * Returns a SearchGameSource that will iterate over the complete set of games
	 * 
	 * @param uiConnection
	 *            a read connection to be used
	 * @return the search source. If a filtered search is desired, it is up to the filter to apply
	 *         the filter, for example by making a database query.
	 */
	public SearchGameSource<DbGameRef> getSearchSource(DbConnection uiConnection);
}
