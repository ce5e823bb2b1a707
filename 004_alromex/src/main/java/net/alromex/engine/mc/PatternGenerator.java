/*
 * Builds pattern sets from the ASCII tables below: each picture becomes a BoardPattern stored in
 * all eight orientations for black, and every black pattern is then colour-swapped into the white
 * set. match ORs the attributes of one colour's fitting patterns, and buildTbl3x3 feeds each of
 * the 65536 neighbourhoods to addEntry3x3, counting those it accepts.
 */
package net.alromex.engine.mc;

import java.util.HashSet;

public class PatternGenerator
{
    private HashSet<BoardPattern> psetBlack = new HashSet<BoardPattern>();
    private HashSet<BoardPattern> psetWhite = new HashSet<BoardPattern>();
    public static final long ATTR_MOGO_SIMU = 1;
    /**
     * Each attribute is a separate bit, so one long can carry several matches ORed together.
     */
    public static final long ATTR_EYE = 1 << 1;
    public static final long ATTR_EYE_POT1 = 1 << 2;
    public static final long ATTR_EYE_POT2 = 1 << 3;
    public static final long ATTR_NOPLAY = 1 << 4;

    protected static final String hane[][] = {
	{	"XOX",
		" a ",
		"---"},
	{	"XO ",
		" a ",
		"- -"},
	{	"XO-",
		"Xa ",
		"- -"},
	{	"XOO",
		" b ",
		"- -"}
    };

    protected static final String cut[][] = {
	{	"XO-",
		"Oax",
		"-x-"},
	{	"XO-",
		"OaO",
		"-X-"},
	{	"-X-",
		"OaO",
		"xxx"},
	{	"OX-",
		" aO",
		"-o-"}
    };

    protected static final String side[][] = {
	{	"X -",
		"Oa-",
		"+++"},
	{	"-X-",
		"oaO",
		"+++"},
	{	"-XO",
		"-b-",
		"+++"},
	{	"-OX",
		"-bx",
		"+++"},
	{	"-OX",
		"XbO",
		"+++"}
    };

    protected static final String eye[][] = {
	{	"XX-",
		"XbX",
		"XXX"},
	{       "XXX",
		"XbX",
		"+++"},
	{       "XX+",
		"Xb+",
		"+++"}
    };

    protected static final String halfEye1[][] = {
	{	"xXO",
		"XbX",
		"xXx"},
	{	"xXx",
		"XbX",
		"+++"},
	{	"xX+",
		"Xb+",
		"+++"}
    };

    protected static final String halfEye2[][] = {
	{	"xXx",
		"XbX",
		"xXx"}
    };

    protected static final String noplay[][] = {
	{	"XXX",
		" bX",
		"XXX"},
	{	"xXX",
		" aX",
		" XX"},
	{	" X ",
		"XbX",
		" XX"}
    };

    protected static final String unlikelyplay[][] = {
    };

    private void compile(String[] pstr, long attr)
    {
	boolean bothColor = false;
	BoardPattern p = new BoardPattern();
	p.patternAttributes = attr;
	for (int cy = 0; cy < 3; cy++)
	    for (int cx = 0; cx < 3; cx++)
	    {
		// Character cx of row string cy fills pat[cx][cy]. Masks list rejected states: X allows
		// state 1 only, O state 2 only, x states 0 or 1, o states 0 or 2, + state 3 only, -
		// anything but 3, blank state 0 only; a and b leave 0 and accept anything.
		char ch = pstr[cy].charAt(cx);
		switch (ch)
		{
		case 'X' :
		    p.pat[cx][cy] = -3;
		    break;
		case 'O' :
		    p.pat[cx][cy] = -5;
		    break;
		case 'x' :
		    p.pat[cx][cy] = -4;
		    break;
		case 'o' :
		    p.pat[cx][cy] = -6;
		    break;
		case 'b' :
		    break;
		case 'a' :
		    bothColor = true;
		    break;
		case '+' :
		    p.pat[cx][cy] = -9;
		    break;
		case '-' :
		    p.pat[cx][cy] = 8;
		    break;
		case ' ' :
		    p.pat[cx][cy] = -2;
		    break;
		default :
		    System.err.println("Error in pattern");
		}
	    }
	for (int r = 0; r < 8; r++)
	{
	    BoardPattern pr = p.rotate(r);
	    psetBlack.add(pr);
	    // An 'a' centre also stores the colour-swapped variant of each orientation; the hash set
	    // drops orientations that coincide.
	    if (bothColor)
		psetBlack.add(pr.alteredColors());
	}
    }

    private void compile(String[][] pstr, long attr)
    {
	for (int ct = 0; ct < pstr.length; ct++)
	    compile(pstr[ct],attr);
    }

    protected void compilePattens()
    {
	compile(hane, ATTR_MOGO_SIMU);
	compile(cut, ATTR_MOGO_SIMU);
	compile(side, ATTR_MOGO_SIMU);
	compile(eye,ATTR_EYE);
	compile(halfEye1,ATTR_EYE_POT1);
	compile(halfEye2,ATTR_EYE_POT2);
	compile(noplay,ATTR_NOPLAY);
	// The white set needs every black pattern in place, so it is filled only after all compile
	// calls.
	for (BoardPattern bp : psetBlack)
	    psetWhite.add(bp.alteredColors());
	System.err.println("Patterns " + psetBlack.size());
    }

    protected long match(byte[][] cells, int color)
    {
	long m = 0;
	for (BoardPattern pp : color == 1 ? psetBlack : psetWhite)
	    m |= pp.match(cells);
	return m;
    }

    protected boolean addEntry3x3(int pos, byte[][] cells)
    {
	return false;
    }

    protected void buildTbl3x3()
    {
	byte[] stones = new byte[9];
	byte[][] cells = new byte[3][3];
	int[] dirs = new int[8];
	PatternBoard.createPatternDir(dirs, 3);
	int total = 0;
	compilePattens();
	for (int ct = 0; ct < 1 << 16; ct++)
	{
	    int cd = ct;
	    for (int cc = 0; cc < 8; cc++)
	    {
		// Skips index 4 so the eight two-bit fields of ct fill the ring around the centre, which
		// stays 0; for ct = 1 only stones[0] and cells[0][0] become 1.
		int inx = cc > 3 ? cc + 1 : cc;
		byte val = (byte)(cd & 3);
		stones[inx] = val;
		cells[inx%3][inx/3] = val;
		cd >>= 2;
	    }
	    // Re-packs the ring in dirs order with PatternBoard's encoding, so pos is that board's
	    // table index for this neighbourhood.
	    int pos = PatternBoard.get3x3(4, stones,dirs);
	    if (addEntry3x3(pos,cells))
		total++;
	}
	System.err.println("total " + total);
    }

}
