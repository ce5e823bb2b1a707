/*
 * Holds one 3x3 pattern as per-cell masks of rejected point states, plus an attribute word that is
 * returned on a match. rotate and alteredColors derive the symmetric and colour-swapped copies.
 * equals and hashCode cover both the cells and the attributes, so equal copies collapse to one
 * entry in a hash set.
 */
package net.alromex.engine.mc;

import java.util.Arrays;

public class BoardPattern {
    long patternAttributes = 1;
    /**
     * Indexed [x][y]. A cell value with bit (1 << s) set rejects state s, so a cell left at 0
     * accepts every state.
     */
    int[][] pat = new int[3][3];

    BoardPattern() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoardPattern)) {
            return false;
        }
        BoardPattern p = (BoardPattern) obj;
        if (patternAttributes != p.patternAttributes) {
            return false;
        }
        for (int cy = 0; cy < 3; cy++) {
            for (int cx = 0; cx < 3; cx++) {
                if (pat[cx][cy] != p.pat[cx][cy]) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = (int) patternAttributes + (int) (patternAttributes >> 32);
        for (int[] row : pat) {
            h *= 11;
            h += Arrays.hashCode(row);
        }
        return h;
    }

    public BoardPattern alteredColors() {
        BoardPattern p = new BoardPattern();
        p.patternAttributes = patternAttributes;
        for (int cy = 0; cy < pat[0].length; cy++) {
            for (int cx = 0; cx < pat.length; cx++) {
                int val = pat[cx][cy];
                // Bits 2 and 4 reject states 1 and 2, so they are cleared and set again crosswise;
                // a cell of 2 becomes 4 and the other bits are kept.
                int rval = (val & ~(2 + 4));
                if ((val & 2) != 0) {
                    rval |= 4;
                }
                if ((val & 4) != 0) {
                    rval |= 2;
                }
                p.pat[cx][cy] = rval;
            }
        }
        return p;
    }

    public BoardPattern rotate(int r) {
        BoardPattern p = new BoardPattern();
        p.patternAttributes = patternAttributes;
        for (int cy = 0; cy < pat[0].length; cy++) {
            for (int cx = 0; cx < pat.length; cx++) {
                // Bit 1 of r mirrors x, bit 2 mirrors y and bit 4 transposes, so r from 0 to 7
                // gives all eight symmetries of the square.
                int x = ((r & 1) == 0) ? cx : pat.length - 1 - cx;
                int y = ((r & 2) == 0) ? cy : pat[0].length - 1 - cy;
                if ((r & 4) == 0) {
                    p.pat[x][y] = pat[cx][cy];
                } else {
                    p.pat[y][x] = pat[cx][cy];
                }
            }
        }
        return p;
    }

    long match(byte[][] s) {
        for (int cy = 0; cy < pat[0].length; cy++) {
            for (int cx = 0; cx < pat.length; cx++) {
                // One rejecting cell is enough to fail the whole pattern.
                if (((1 << s[cx][cy]) & pat[cx][cy]) != 0) {
                    return 0;
                }
            }
        }
        return patternAttributes;
    }

}
