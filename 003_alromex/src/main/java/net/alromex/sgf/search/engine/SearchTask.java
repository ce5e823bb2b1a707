package net.alromex.sgf.search.engine;

import java.util.ArrayList;

/**
 * A single search task, part of a complete application pattern search.
 */
public interface SearchTask {

    /**
     * Retrieves ignore match limit.
     */
    int getIgnoreMatchLimit();

    /**
     * Sets ignore match limit.
     */
    void setIgnoreMatchLimit(int limit);

    /**
     * Lower the ignore match limit if current one is higher. Otherwise, do
     * nothing.
     */
    void lowerIgnoreMatchLimit(int limit);

    /**
     * Gets desired sort key during search. Algorithm obtains the key and then
     * uses it with each individual packed game to extract the data.
     */
    String getSortKey();

    /**
     * Searches game.
     */
    boolean searchGame(FastBoardData g);

    /**
     * Matches are returned from a temporary storage in the search task object.
     */
    ArrayList<SearchAlgoMatchInfo> getAndClearMatchList();
}
