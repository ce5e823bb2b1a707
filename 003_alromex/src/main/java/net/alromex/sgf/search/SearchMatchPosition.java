package net.alromex.sgf.search;

import java.util.List;

import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.util.GamePosition;
import net.alromex.sgf.view.AbstractBoard;

/*
   A position in the board after an ordered set of moves.
 */
public interface SearchMatchPosition extends GamePosition {
    /**
     * Get the board for the position which is the source to this
     * game position.
     *
     * @return the original position
     */
    public AbstractBoard getMatchingPosition();


    /**
     * Difference value of this match; also part of the result row interface.
     */
    public int getDiff();

    /**
     * Key used to sort and identify the list element of this position.
     */
    public String getSortKeyValue();

    // Ordinal position within the search results.
    public int getPos();

    /**
     * The moves that lead away from the matched position.
     */
    public List<MatchDeviation> getDeviation();

    public PackedGameInfo getGameinfo();
}
