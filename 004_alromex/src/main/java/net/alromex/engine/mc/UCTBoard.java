/*
 * Abstract Monte-Carlo board on PatternBoard. perm is a pool of candidate empty points: initPerm
 * fills it from state, randomEmpty draws from it, and stone removals push freed points back,
 * compacting when full. lastDecision holds, per colour 1 and 2, the move count at that colour's
 * last decision move; copyFrom copies it and UCTResult.setWinner reads it.
 */
package net.alromex.engine.mc;

import java.util.Set;

import net.alromex.engine.board.Group;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

public abstract class UCTBoard extends PatternBoard {
	public int[] lastDecision = new int[3];
	private short[] perm;
	private int permPos = 0;
	
	public final BinomialRandom rand = new BinomialRandom();
	
	public static final int MULT_BOARD_COUNT = 3;
	public static final int MULT_UCT_K = 0;
	public static final int MULT_RAVE_K1 = 1;
	public static final int MULT_RAVE_K2 = 2;

	protected UCTBoard(RuleSet ruleSet, int xs, int ys) {
		super(ruleSet, xs, ys);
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
		// The move count is recorded before the move; the hash appended to hashValues is the one
		// after it.
		if (decision) lastDecision[nextToPlay] = moves;
		int res = makeGoalMove(pos); 
		hashValues.add(hashValue);
		return res;
	}
	
	protected void createBoardArray(int arrayLen)
	{
		super.createBoardArray(arrayLen);
	}

	public void copyFrom(GroupBoard other)
	{
		super.copyFrom(other);
		UCTBoard uct = (UCTBoard) other;
		// Slot 0 is not copied, nor are the private perm and permPos, so the copy keeps its own
		// pool.
		lastDecision[1] = uct.lastDecision[1];
		lastDecision[2] = uct.lastDecision[2];
	}

	public int getArraySize()
	{
		return getIndex(sizeX, sizeY)+1;
	}

	protected int getEmptyCount()
	{
		int cnt = 0;
		int inc = getIndexXIncrement();
		for (int cy = 0; cy < sizeY; cy ++)
		{
			int pos = getIndex(0, cy);
			for (int cx = 0; cx < sizeX; cx++)
			{
				if (state[pos] == 0)
					cnt++;
				pos += inc;
			}
		}
		return cnt;
	}

// collect the empty positions
//
	protected void initPerm()
	{
		permPos = 0;
		// perm holds sizeX*sizeY entries, so every zero in state must be a board point.
		if (perm == null || perm.length != sizeX*sizeY)
			perm = new short[sizeX*sizeY];
		for (int ct = 0; ct < state.length; ct++)
			if (state[ct] == 0)
				perm[permPos++] = (short)ct;
	}

	protected int randomEmpty(int alter)
	//picks a random empty position from perm, -1 if none is found
	{
		assert permPos > 0;
		// With alter 0, trailing occupied entries are dropped first. Each pass swaps a random slot
		// 0..ct into slot permPos; an occupied pick is parked above the shrinking range, while an
		// empty pick is returned with permPos indexing it, which unuseRandomEmpty puts back.
		if (alter == 0)
			do	permPos--;
			while(state[perm[permPos]] != 0);
		for (int ct = permPos-alter; ct >= 0; ct--)
		{
			int swp = rand.nextInt(ct+1);
			short pos = perm[swp];
			perm[swp] = perm[ct];
			perm[ct] = perm[permPos];
			perm[permPos] = pos;
			if (state[pos] == 0)
				return pos;
		}
		return -1;
	}

	protected void unuseRandomEmpty()
	{
		permPos++;
	}

	private void compactPerm()
	//drops occupied and duplicate entries from perm
	{
		initIBase();
		iBase++;
		for (int cc = permPos-1; cc >= 0; cc--)
		{
			int pos = perm[cc];
			// Marking iterated with a fresh iBase keeps only the first copy of each empty point;
			// other entries are replaced by the last one.
			if (state[pos] == 0 && iterated[pos] != iBase)
				iterated[pos] = iBase;
			else
			{
				permPos--;
				perm[cc] = perm[permPos];
			}
		}
	}

	protected void removeStone(int pos)
	{
		if (perm != null)
		{
			// The freed point is appended before the base class removes the stone; perm stays null
			// until initPerm has run.
			if (permPos+1 > perm.length)
				compactPerm();
			perm[permPos++] = (short)pos;
		}
		super.removeStone(pos);
	}

	protected void removeGroupStones(Group g)
	{
		if (perm != null)
		{
			if (permPos+g.stoneCount > perm.length)
				compactPerm();
			for (int ct = 0; ct < g.stoneCount; ct++)
				perm[permPos++] = g.stones[ct];
		}
		super.removeGroupStones(g);
	}
}
