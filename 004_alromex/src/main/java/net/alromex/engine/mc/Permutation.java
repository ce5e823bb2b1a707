/*
 * A fixed-capacity pool of short values: add appends, then get draws uniformly at random,
 * getWeighted draws with a bias toward the front, and getOrdered takes the next in stored order.
 * All three share readPos and return -1 once the pool is exhausted.
 */
package net.alromex.engine.mc;

import java.util.Random;

public final class Permutation
{
	static final Random rand = new Random();
	private int permSize = 0;
	private int readPos = 0;
	private short[] perm;
	
	public Permutation(int size)
	{
		perm = new short[size];
	}
	
	public void add(int val)
	{
		perm[permSize++] = (short) val;
	}
	
	public int get()
	{
		if (readPos < permSize-1)
		{
			int inx = rand.nextInt(permSize-readPos)+readPos;
			short w = perm[inx];
			perm[inx] = perm[readPos];
			readPos++;
			return w;
		}
		else if (readPos >= permSize)
			return -1;
		else
		{
			short w = perm[readPos];
			readPos++;
			return w;
		}
	}
	
	public int getOrdered()
	{
		if (readPos < permSize)
		{
			short w = perm[readPos];
			readPos++;
			return w;
		}
		else
			return -1;
	}
	
	public int getWeighted()
	{
		if (readPos < permSize-1)
		{
			int maxValue = permSize-readPos-1;
			int rnd = rand.nextInt(maxValue+1);
			//Squared index favours entries near the read position
			int inx = rnd*rnd/maxValue+readPos;
			//Swap in place
			short w = perm[inx];
			perm[inx] = perm[readPos];
			perm[readPos] = w;
			readPos++;
			return w;
		}
		else if (readPos >= permSize)
			return -1;
		else
		{
			short w = perm[readPos];
			readPos++;
			return w;
		}
	}
	
	public int size()
	{
		return permSize-readPos;
	}
}
