/*
 * Adds random drawing of empty points to the pattern board. initPerm collects the empty points
 * into perm, and randomEmpty draws from the active prefix of length permPos by partial shuffling.
 * removeStone and removeGroupStones push freed points back, compacting the list first when it
 * would overflow. makeGoalMove(pos, decision) and copyFrom keep lastDecision in step with the move
 * count.
 */
package net.alromex.engine.mc;

import java.util.Set;

import net.alromex.engine.board.Group;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

// Board used for Monte Carlo tree search simulations
public abstract class UCTBoard extends PatternBoard {

    public static final int MULT_BOARD_COUNT = 3;
    public static final int MULT_UCT_K = 0;
    public static final int MULT_RAVE_K1 = 1;
    public static final int MULT_RAVE_K2 = 2;
    // move count at the last decision move of each color
    public int[] lastDecision = new int[3];
    /**
     * perm[0..permPos) is the active candidate list, and it may hold occupied or repeated points
     * until compactPerm runs.
     */
    private short[] perm;
    private int permPos = 0;
    public final BinomialRandom rand = new BinomialRandom();

    protected UCTBoard(RuleSet r, int xs, int ys) {
        super(r, xs, ys);
    }

    public abstract boolean doWinLossOpt();

    public abstract boolean doPlayBest();

    public abstract UCTBoard getCopy();

    public abstract int makeGoalMove(int pos);

    public abstract boolean[] getPossibleMoves();

    public abstract void playRandomGame(UCTResult result);

    public abstract boolean isGoodRandom(int pos);

    public abstract double[] getHMult();

    public abstract int getTestVal();

    public abstract Set<BoardPosition> getInvalidPositions();

    public int makeGoalMove(int pos, boolean decision) {
        if (decision) {
            // The count is taken before the move is made, and the resulting hash is appended only
            // afterwards.
            lastDecision[nextToPlay] = moves;
        }
        int res = makeGoalMove(pos);
        hashValues.add(hashValue);
        return res;
    }

    @Override
    protected void createBoardArray(int arrayLen) {
        super.createBoardArray(arrayLen);
    }

    @Override
    public void copyFrom(GroupBoard b) {
        super.copyFrom(b);
        UCTBoard uct = (UCTBoard) b;
        // Index 0 is left as it is, and b must be a UCTBoard or the cast throws.
        lastDecision[1] = uct.lastDecision[1];
        lastDecision[2] = uct.lastDecision[2];
    }

    @Override
    public int getArraySize() {
        return getIndex(sizeX, sizeY) + 1;
    }

    protected int getEmptyCount() {
        int cnt = 0;
        int inc = getIndexXIncrement();
        for (int cy = 0; cy < sizeY; cy++) {
            int pos = getIndex(0, cy);
            for (int cx = 0; cx < sizeX; cx++) {
                if (state[pos] == 0) {
                    cnt++;
                }
                pos += inc;
            }
        }
        return cnt;
    }

    protected void initPerm() {
        permPos = 0;
        // The array is reallocated only when the board area changes; permPos ends as the count of
        // empty slots found.
        if (perm == null || perm.length != sizeX * sizeY) {
            perm = new short[sizeX * sizeY];
        }
        for (int ct = 0; ct < state.length; ct++) {
            if (state[ct] == 0) {
                perm[permPos++] = (short) ct;
            }
        }
    }

    // picks a random empty point by shuffling the candidate list step by step; -1 if none is left
    protected int randomEmpty(int alter) {
        assert permPos > 0;
        if (alter == 0) {
            // With alter 0, entries are first popped from the top until perm[permPos] is empty.
            do {
                permPos--;
            } while (state[perm[permPos]] != 0);
        }
        // Each step moves a random entry from [0, ct] to perm[permPos], just past the active
        // range; when ct equals permPos this is a plain swap. An occupied pick drops to slot ct
        // and the search continues.
        for (int ct = permPos - alter; ct >= 0; ct--) {
            int swp = rand.nextInt(ct + 1);
            short pos = perm[swp];
            perm[swp] = perm[ct];
            perm[ct] = perm[permPos];
            perm[permPos] = pos;
            if (state[pos] == 0) {
                return pos;
            }
        }
        return -1;
    }

    protected void unuseRandomEmpty() {
        // Puts the last point returned by randomEmpty back into the active range.
        permPos++;
    }

    private void compactPerm() {
        initIBase();
        iBase++;
        // Scanning downward means an entry moved into a freed slot comes from above and has
        // already been checked. Occupied points and repeats within this pass are dropped.
        for (int cc = permPos - 1; cc >= 0; cc--) {
            int pos = perm[cc];
            if (state[pos] == 0 && iterated[pos] != iBase) {
                iterated[pos] = iBase;
            } else {
                permPos--;
                perm[cc] = perm[permPos];
            }
        }
    }

    @Override
    protected void removeStone(int pos) {
        if (perm != null) {
            // Freed points are appended, after compacting when the list is full.
            if (permPos + 1 > perm.length) {
                compactPerm();
            }
            perm[permPos++] = (short) pos;
        }
        super.removeStone(pos);
    }

    @Override
    protected void removeGroupStones(Group g) {
        if (perm != null) {
            if (permPos + g.stoneCount > perm.length) {
                compactPerm();
            }
            for (int ct = 0; ct < g.stoneCount; ct++) {
                perm[permPos++] = g.stones[ct];
            }
        }
        super.removeGroupStones(g);
    }
}
