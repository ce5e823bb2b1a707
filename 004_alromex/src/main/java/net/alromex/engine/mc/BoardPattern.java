/*
 * A 3x3 pattern pairing a mask of rejected cell states per cell with a set of attribute bits.
 * match returns those attributes when no cell hits its mask, else 0; rotate and alteredColors
 * derive symmetric and colour-swapped copies, which equals and hashCode let a hash set collapse.
 */
package net.alromex.engine.mc;

import java.util.Arrays;

public class BoardPattern
{
    //pat holds a bit mask per cell: bit (1 << state) set means that cell state does not match
    long patternAttributes = 1;
    int pat[][] = new int[3][3];

    BoardPattern()
    {
    }

    @Override
	public boolean equals(Object obj)
    {
        if (!(obj instanceof BoardPattern)) return false;
        BoardPattern p = (BoardPattern) obj;
        if (patternAttributes != p.patternAttributes) return false;
        for (int cy = 0; cy < 3; cy ++)
            for (int cx = 0; cx < 3; cx++)
                if (pat[cx][cy] != p.pat[cx][cy]) return false;
        return true;
    }

    @Override
	public int hashCode()
    {
        // Folds both halves of the 64-bit attributes into the int, then mixes in each column's
        // hash with factor 11, over the same data equals compares.
        int h = ((int) patternAttributes) + ((int) (patternAttributes >> 32));
        for (int cx = 0; cx < pat.length; cx++)
        {
            h *= 11;
            h += Arrays.hashCode(pat[cx]);
        }
        return h;
    }

    public BoardPattern alteredColors()
    {
        BoardPattern p = new BoardPattern();
        p.patternAttributes = patternAttributes;
        for (int cy = 0; cy < pat[0].length; cy++)
            for (int cx = 0; cx < pat.length; cx++)
            {
                int val = pat[cx][cy];
                // Swaps mask bits 1 and 2, the two stone states: -3 (only state 1 allowed) becomes
                // -5 (only state 2 allowed), and a mask with both bits or neither stays unchanged.
                int rval = val & ~0x06;
                if ((val & 2) != 0) rval |= 4;
                if ((val & 4) != 0) rval |= 2;
                p.pat[cx][cy] = rval;
            }
        return p;
    }

    public BoardPattern rotate(int r)
    {
        BoardPattern p = new BoardPattern();
        p.patternAttributes = patternAttributes;
        for (int cy = 0; cy < pat[0].length; cy++)
            for (int cx = 0; cx < pat.length; cx++)
            {
                // Bit 0 of r mirrors x, bit 1 mirrors y and bit 2 transposes, so r from 0 to 7
                // gives all eight rotations and reflections of the square.
                int x = (r & 1) == 0 ? cx : pat.length - 1 - cx;
                int y = (r & 2) == 0 ? cy : pat[0].length - 1 - cy;
                if ((r & 4) == 0)
                    p.pat[x][y] = pat[cx][cy];
                else
                    p.pat[y][x] = pat[cx][cy];
            }
        return p;
    }

    long match(byte[][] cells)
    {
        for (int cy = 0; cy < pat[0].length; cy++)
            for (int cx = 0; cx < pat.length; cx++)
                if ((1 << cells[cx][cy] & pat[cx][cy]) != 0)
                    return 0;
        return patternAttributes;
    }
}
