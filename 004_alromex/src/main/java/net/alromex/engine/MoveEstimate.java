/*
 * An immutable per-move search statistic: a position, its visit count and its win rate. toString
 * prints them as MoveEstimate[p=...;v=...;r=...].
 */
package net.alromex.engine;

import net.alromex.sgf.BoardPosition;

public class MoveEstimate {

    public final BoardPosition pos;

    public final int visits;

    public final float winRate;

    public MoveEstimate(BoardPosition p, int v, float w) {
        pos = p;
        visits = v;
        winRate = w;
    }

    @Override
    public String toString() {
        return "MoveEstimate[p=" + pos + ";v=" + visits + ";r=" + winRate + "]";
    }
}
