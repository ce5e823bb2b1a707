/*
 * Records the outcome of one simulation: the winner, the move count and each colour's last
 * decision count. setWinner copies these from the board.
 */
package net.alromex.engine.mc;

public class UCTResult implements Cloneable {

    protected int winner;
    protected int moves;
    protected boolean propagateUp;
    protected int[] lastDecision = new int[3];// move count at the last decision move of each color

    public UCTResult() {
    }

    /**
     * Copies every field except propagateUp, which starts out false.
     */
    public UCTResult(UCTResult r) {
        winner = r.winner;
        moves = r.moves;
        lastDecision[1] = r.lastDecision[1];
        lastDecision[2] = r.lastDecision[2];
    }

    public void clear() {
        // Resets only the winner, and the other fields keep their values.
        winner = 0;
    }

    @Override
    public Object clone() {
        try {
            // We make a shallow copy of the object using Object.clone()
            UCTResult res = (UCTResult)super.clone();
            // super.clone would share the array, so a fresh one is made here; index 0 is not
            // copied and stays 0.
            res.lastDecision = new int[3];
            res.lastDecision[1] = lastDecision[1];
            res.lastDecision[2] = lastDecision[2];
            return res;
        } catch (CloneNotSupportedException e) {
            // Can't happen because this class is Cloneable 
            return null;
        }
    }

    public void setWinner(int res, UCTBoard board) {
        // res must be positive, and the board's counts are copied as they stand at the time of the
        // call.
        assert (res > 0);
        winner = res;
        moves = board.moves;
        lastDecision[1] = board.lastDecision[1];
        lastDecision[2] = board.lastDecision[2];
    }

    public int getWinner() {
        return winner;
    }

    public int getMoves() {
        return moves;
    }

    public int[] getLastDecision() {
        // Returns the internal array, so any change the caller makes alters this result.
        return lastDecision;
    }

    public boolean isPropagateUp() {
        return propagateUp;
    }

    public void setPropagateUp(boolean propagateUp) {
        this.propagateUp = propagateUp;
    }

    @Override
    public String toString() {
        int[] dec = getLastDecision();
        return "simulation: " + getWinner() + " " + getMoves() + " " + dec[1] + " " + dec[2];
    }
}
