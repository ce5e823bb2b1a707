package net.alromex.database;

import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.search.engine.SearchGameSource;

/**
 * A search criteria set that includes all games
 * 
 */
public class SearchAll implements SearchGameFilter {
    private final Set<DbGameRef> exclude;
    private final boolean readInfo;

    /**
     * Construct a filter to get all games
     * 
     * @param ex       Exclude these games (can be null)
     * @param info - Passed to getAllGames 
     */
    public SearchAll(Set<DbGameRef> ex, boolean info) {
        // Copies the exclude set so later changes by the caller do not affect this filter.
        if (ex != null)
            exclude = new HashSet<DbGameRef>(ex);
        else
            exclude = null;
        readInfo = info;
    }

    /**
     * Construct a filter to get all games without game info.
     * 
     * @param ex       Exclude these games (can be null)
     */
    public SearchAll(Set<DbGameRef> ex) {
        this(ex, false);
    }

    @Override
    public SearchGameSource<DbGameRef> getSearchSource(DbConnection conn) {
        // A null exclude set is passed through as is and means nothing is excluded.
        return conn.getAllGames(exclude,readInfo);
    }
}
