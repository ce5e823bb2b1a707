package net.alromex.protocols.json;

import net.alromex.sgf.BoardPosition;

/**
 * One move: number n, position p and colour c, as single-letter JSON keys.
 */
public class PlayMoveMsg {
	// ************** Instance Variables **************
	private int n;
	private String p;	// Could be also pass..
	private String c;
	
	// ************** Methods **************

	/**
	 * @return the nro
	 */
	public int getNro() {
		return n;
	}
	
	/**
	 * @param pNro the nro to set
	 */
	public void setNro(int pNro) {
		this.n = pNro;
	}


	/**
	 * "pass" maps to the pass position; anything else is read as an SGF coordinate.
	 */
	public BoardPosition getPos() {
		if (p==null) return null;
		if (p.equals("pass")) return BoardPosition.getPassPosition();
		return BoardPosition.getSGFPositionNew(p);
	}
	
	public void setPos(BoardPosition pos) {
		// Throws on a null position; off-board positions are written as "pass".
		if (pos.isBoard()) p = pos.toSGFPos();
		else p = "pass";
	}

	/**
	 * @return 1 for black, 2 for white, 0 otherwise
	 */
	public int getColor() {
		if (c!=null) {
			if (c.equalsIgnoreCase("B")) return 1;
			if (c.equalsIgnoreCase("W")) return 2;
		}
		return 0;
	}
	
	public void setColor(int color) {
		// Writes lower case; reading accepts either case. Other colours become an empty string,
		// which reads back as 0.
		if (color == 1) c = "b";
		else if (color == 2) c = "w";
		else c = "";
	}
}
