package net.alromex.sgf.search;

import net.alromex.protocols.json.search.SearchResultGameinfo;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;
import net.alromex.util.ObjectIntHashMap;

/*
   This is a single row of moves and counts that represent a position in the
   board after an ordered set of moves.
 */
public interface ResultRow extends DiagramSource {
    /**
     * The board the search position was found on, before any deviation moves.
     */
    public AbstractBoard getStartBoard();

    /**
     * The board as shown, with the deviation's moves played on the start board.
     */
    public AbstractBoard getScreenBoard();

    /**
     * The board after the deviation moves, from which follow-up moves continue.
     */
    public AbstractBoard getContinuationBoard();

    /**
     * Hash of the continuation board, independent of board rotation.
     */
    public long getBoardHash();

    public int getDiff();

    public int size();

    public SearchDeviation getSearchDeviation();

    public ObjectIntHashMap<BoardPosition> getFollowupCounts(int color);

    /*
       Add found games.
     */
    public void addFound(int count);

    public void addContinuations(int color, BoardPosition pos, int count);

    /**
     * Adds the counts of another row into this one.
     */
    public void mergeRow(ResultRow other);

    public void mergeRow(int color, SearchDeviation sdev, ObjectIntHashMap<BoardPosition> wcounts, ObjectIntHashMap<BoardPosition> bcounts);

    /*
       Key for the list element of this row.
     */
    public String getSortKeyValue();

    public SearchResultGameinfo getGameinfo();

    public Diagram getDiagram(int selno);

    /*
      Does board or the list contain the passed color?
     */
    public boolean containsStartColor(int color);

    /**
     * Color of the player to move after the deviation, or zero when there are none.
     */
    public int getContinuationColor();
}
