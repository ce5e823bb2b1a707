/*
 * Outcome of one simulated game: setWinner copies the board's move count and each colour's last
 * decision move with the winner. The copy constructor and clone give the copy its own lastDecision
 * array; clone also keeps propagateUp, which the copy constructor leaves false.
 */
package net.alromex.engine.mc;

public class UCTResult implements Cloneable
{
	protected int winner;
	protected int moves;
	protected boolean propagateUp;
	protected int[] lastDecision = new int[3];
	
	public UCTResult()
	{
	}
	
	public UCTResult(UCTResult other)
	{
		winner = other.winner;
		moves = other.moves;
		lastDecision[1] = other.lastDecision[1];
		lastDecision[2] = other.lastDecision[2];
	}
	
	public void clear()
	{
		// Only the winner is reset; 0 stands for no winner, since setWinner requires a positive
		// value.
		winner = 0;
	}
	
    public Object clone()
    {
    	try
    	{
			UCTResult res = (UCTResult) super.clone();
			res.lastDecision = new int[3];
			res.lastDecision[1] = lastDecision[1];
			res.lastDecision[2] = lastDecision[2];
			return res;
		}
    	catch(CloneNotSupportedException ex)
		{
		}
		return null;
    }
	
	public void setWinner(int res, UCTBoard board)
	{
		assert res > 0;
		winner = res;
		moves = board.moves;
		lastDecision[1] = board.lastDecision[1];
		lastDecision[2] = board.lastDecision[2];
	}
	public int getWinner()
	{
		return winner;
	}
	
	public int getMoves()
	{
		return moves;
	}
	
	public int[] getLastDecision()
	{
		// Returns the internal array, so writes by the caller change this result.
		return lastDecision;
	}

	public boolean isPropagateUp() {
		return propagateUp;
	}

	public void setPropagateUp(boolean propagateUp) {
		this.propagateUp = propagateUp;
	}
	
	public String toString()
	{
		int[] dec = getLastDecision();
		return "simulation: "+getWinner()+" "+getMoves()+" "+dec[1]+" "+dec[2];
			
	}
}
