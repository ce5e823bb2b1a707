package net.alromex.database;

import net.alromex.sgf.search.algo.GameMirror;
import net.alromex.sgf.search.engine.FastBoard;
import net.alromex.sgf.search.engine.FastBoardData;
import net.alromex.sgf.search.engine.PackBoard;

/** Calculate simple statistics (local for here).
 */
public class DatabaseStatistics {
  /** Local statistics collection.
   */
  static class Stat implements GameMirror {
    /** Board for calc. */
    FastBoard board = new PackBoard() {
      // Each point change made by a forward move of the replay is counted.
      @Override
      protected int updateMoveState(int x, int y, int oldColor, int color, boolean forward, boolean finalMove) {
        if (forward) Stat.this.update(getLastPacked(), x, y, oldColor, color);
        return super.updateMoveState(x, y, oldColor, color, forward, finalMove);
      }
    };
    /** Counters of point changes, indexed by old and new value. */
    int[][] counts = new int[3][3];

    /**
     * Values index a 3x3 array, so oldValue and newValue must lie in 0..2.
     */
    public void update(int codedChange, int x, int y, int oldValue, int newValue) {
      counts[oldValue][newValue]++;
    }

    public void checkMatch() { }

    public void setCurrentPos(int pos) { }
    public void setForward(boolean dir) { }
    public boolean returnNeeded() { return false; }

    @Override
    public boolean searchGame(final FastBoardData g) {
      // The board is reused for every game and is resized before each search.
      board.setSize(g.getXSize(), g.getYSize());
      board.search(g);
      return true;
    }
  }
  /** Collect point change counts over all games and print them to stderr.
   */
  public void calcStat(final Indexer dbInst) {
    try {
      Stat stat = new Stat();
      dbInst.statisticsDatabase(null, stat);
      // Prints three rows, one per old value, each holding counts for new values 0..2.
      for (int ct=0; ct < 3; ct++) {
        for (int ck=0; ck < 3; ck++) {
          System.err.print(stat.counts[ct][ck]);
          System.err.print(" ");
        }
        System.err.println();
      }
    } catch (final GameDatabaseError e) { e.store("Cannot open database"); }
  }
}
