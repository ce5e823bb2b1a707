/*
 * Keeps one result row per game while search results arrive in batches. The first row seen for a
 * game identity wins, and later rows for the same game are dropped. Rows come either from raw
 * match positions, built by createRow, or from rows already built elsewhere. Both paths share
 * gameMap, so a game added through one path is also blocked in the other. The inherited sort runs
 * only when a comparator was supplied.
 */
package net.alromex.sgf.search.postproc;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.alromex.protocols.json.search.SearchGameSortOrder;
import net.alromex.protocols.json.search.SearchResultGameinfo;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.sgf.view.AbstractBoard;

public class SearchGameSorter extends SearchSorter {

    /**
     * Records every game identity already placed in result. Entries are only added, never removed,
     * so a game stays excluded for the life of this sorter.
     */
    private final HashMap<GameIdentity, ResultRow> gameMap =
        new HashMap<GameIdentity, ResultRow>();

    public SearchGameSorter(Comparator<ResultRow> cmp) {
        super(cmp);
    }

    public SearchGameSorter(SearchGameSortOrder sortOrder) {
        // The default sort order yields a null comparator, so both combine methods return false
        // and rows keep their insertion order.
        this(sortOrder.isDefault() ? null : 
            new ResultRowComparator(sortOrder));
    }
    
    private ResultRow createRow(SearchMatchPosition pos) {
        List<MatchDeviation> devs = pos.getDeviation();
        AbstractBoard mpos = pos.getMatchingPosition();
        // Only the first deviation is kept, and a null or empty list gives a null deviation.
        MatchDeviation dev = devs != null && devs.size() > 0 ? devs.get(0) : null;
        SearchResultGameinfo info = new SearchResultGameinfo(pos);
            
        ResultRow row = new ResultRowImpl(mpos, info, pos.getDiff(), dev, pos.getSortKeyValue());
        return row;    
    }

    @Override
    protected boolean combineResults(List<SearchMatchPosition> res) {
        for (SearchMatchPosition pos : res) {
            GameData gd = pos.getGameData();
            // Positions whose game data is invalid are skipped without being recorded, so they
            // neither appear nor block a later position.
            if (gd.isValid()) {
                GameIdentity ident = gd.getGameIdentity();
                if (!gameMap.containsKey(ident)) {
                    ResultRow row = createRow(pos);
                    result.add(row);
                    gameMap.put(ident, row);
                }         
            }
        }
        // Tells SearchSorter whether the grown list must be re-sorted.
        return comparator != null;
    }

    @Override
    protected boolean combineResultRows(List<ResultRow> res) {
        for (ResultRow row : res) {
            SearchResultGameinfo gd = row.getGameinfo();
            GameIdentity ident = gd.getGameIdentity();
            if (!gameMap.containsKey(ident)) {
                result.add(row);
                gameMap.put(ident, row);
            }
        }
        return comparator != null;
    }

    
}
