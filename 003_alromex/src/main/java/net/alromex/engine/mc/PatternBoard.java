/*
 * Adds to the group board a shared 65536-entry table that is looked up by the packed states of a
 * point's eight neighbours. loadPattern fills the table once from a resource, and setSize keeps
 * the neighbour offsets in step with the row length. checkMatch, getMatch and getMatchFor read the
 * table, with the low nibble of each entry serving colour 1 and the high nibble the other colour.
 * printBoard shows those results beside the stones.
 */
package net.alromex.engine.mc;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;

public class PatternBoard extends GroupBoard {

    /**
     * Shared by every instance and null until the first loadPattern call.
     */
    private static byte[] pmatch = null;
    public static final long ATTR_MOGO_SIMU = 1;
    public static final long ATTR_NOPLAY = 2;
    public static final long ATTR_EYE = 4;
    public static final long ATTR_EYE_POT1 = 8;
    public static final long ATTR_EYE_POT2 = 16;

    public static void createPatternDir(int[] d, int lstep) {
        // Offsets of the eight neighbours in an array whose rows are lstep apart, with the centre
        // left out; with lstep 3 they are +4, +3, +2, +1, -1, -2, -3, -4.
        d[0] = 1 + lstep;
        d[1] = lstep;
        d[2] = -1 + lstep;
        d[3] = 1;
        d[4] = -1;
        d[5] = 1 - lstep;
        d[6] = -lstep;
        d[7] = -1 - lstep;
    }

    public static int get3x3(int pos, byte[] s, int[] dd) {
        int val = 0;
        for (int ct = 0; ct < 8; ct++) {
            // Each neighbour takes two bits and the first offset ends up highest, so eight
            // neighbours give an index from 0 to 65535.
            val <<= 2;
            val += s[pos + dd[ct]] & 3;
        }
        return val;
    }

    // pmatch.bin holds a lookup table indexed by all 65536 3x3 neighbourhoods.
    protected void loadPattern() {
        if (pmatch == null) {
            InputStream in = null;
            try {
                in = getClass().getResourceAsStream("/net/alromex/engine/mc/pmatch.bin");
                // The array is assigned before reading, so after an IOException it stays non-null
                // and the table is not read again. The loop repeats because read may return fewer
                // bytes than were asked for.
                pmatch = new byte[1 << 16];
                int read;
                for (int readStart = 0; readStart < pmatch.length; readStart += read) {
                    read = in.read(pmatch, readStart, pmatch.length - readStart);
                }
            } catch (IOException ex) {
                System.err.println("no pmatch " + ex);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
    private int[] pdir;

    public PatternBoard(RuleSet r, int xs, int ys) {
        super(r, xs, ys);
    }

    @Override
    public boolean setSize(int xs, int ys) {
        boolean res = super.setSize(xs, ys);
        // The array is created once, and the offsets are recomputed on every resize from
        // getRowLen() after the base class has applied the new size.
        if (pdir == null) {
            pdir = new int[8];
        }
        createPatternDir(pdir, getRowLen());
        return res;
    }

    protected int get3x3(int pos) {

        return get3x3_bit(pos);
    }

    protected int checkMatch(int pos, int color, int[] m) {
        int res = 0;

        for (int ct = 0; ct < 8; ct++) {
            int mpos = pos + pdir[ct];
            // Only empty neighbours are tested. The entry is shifted by 4 for any colour other
            // than 1, and bit 0 then decides the match.
            if (state[mpos] == 0) {

                int mm = (pmatch[get3x3(mpos)] >>> ((color == 1) ? 0 : 4));
                if ((mm & 1) > 0) {
                    m[res++] = mpos;
                }
            }
        }
        return res;
    }

    public int getMatch(int pos) {
        return pmatch[get3x3(pos)];
    }

    public int getMatchFor(int pos, int color) {
        return 0xff & (pmatch[get3x3(pos)] >>> ((color == 1) ? 0 : 4));
    }

    public int getMatch(int x, int y) {
        return getMatch(getIndex(x, y));
    }

    protected boolean appendMatch(StringBuilder sb, int x, int y, int color) {
        // A point has at most eight neighbours, so at most eight can be written here.
        int[] m = new int[8];
        int found = checkMatch(getIndex(x, y), color, m);
        for (int ct = 0; ct < found; ct++) {
            sb.append(m[ct]);
            sb.append(",");
        }
        return found > 0;
    }

    @Override
    public void printBoard(PrintStream ps) {
        ps.println("board:" + sizeX + " " + sizeY + " " + getClass().getName());
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print(" -|-");
        }
        ps.println();
        for (int cy = 0; cy < sizeY; cy++) {
            ps.print("-");
            StringBuilder mm = new StringBuilder();
            StringBuilder wm = new StringBuilder();
            StringBuilder bm = new StringBuilder();
            for (int cx = 0; cx < sizeX; cx++) {
                // The marker before each point is '*' when both colours have a matching empty
                // neighbour, and 'b' or 'w' when only one does.
                boolean bb = appendMatch(bm, cx, cy, 1);
                boolean ww = appendMatch(wm, cx, cy, 2);
                if (bb && ww) {
                    ps.print("*");
                } else if (bb) {
                    ps.print("b");
                } else if (ww) {
                    ps.print("w");
                } else {
                    ps.print(" ");
                }
                int s = getMoveColor(cx, cy);
                if (s == 0) {
                    // An empty point shows its raw table entry, or '.' when that entry is 0; a
                    // non-zero entry also adds the point's index to the m= list.
                    int m = getMatch(cx, cy);
                    if (m == 0) {
                        ps.print(".");
                    } else {
                        mm.append(getIndex(cx, cy));
                        mm.append(",");
                        ps.print(m);
                    }
                } else if (s == 2) {
                    ps.print("O");
                } else if (s == 1) {
                    ps.print("X");
                } else {
                    ps.print("?");
                }
                ps.print(" ");
            }
            ps.println(" m=" + mm + " w=" + wm + " b=" + bm);
        }
        for (int cx = 0; cx < sizeX; cx++) {
            ps.print("-|-");
        }
        ps.println();
    }

}
