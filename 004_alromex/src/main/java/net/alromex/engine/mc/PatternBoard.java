/*
 * Adds pattern lookup to GroupBoard: a point's eight neighbours, two state bits each, pack into a
 * 16-bit code indexing pmatch, a static 65536-byte table read once from a class-path resource and
 * shared by every board. loadPattern has to run before getMatch or checkMatch, which index pmatch
 * directly. printBoard shows per point whether an empty neighbour's table byte has bit 1 or bit 2,
 * plus each empty point's own byte.
 */
package net.alromex.engine.mc;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;

public class PatternBoard extends GroupBoard
{
	private static byte[] pmatch;

	static void createPatternDir(int[] dirs, int step)
    {
		createDir8(dirs, step);
	}

	public static int get3x3(int pos, byte[] state, int[] dirs)
    {
		// Multiplying by 4 shifts in two bits per neighbour, so dirs[0] ends in bits 14-15 and
		// dirs[7] in bits 0-1; all-empty neighbours give 0.
		int val = 0;
		for (int ct = 0; ct < 8; ct++) {
			val *= 4;
			val += state[pos + dirs[ct]] & 3;
		}
		return val;
	}

	protected void loadPattern() {
		if (pmatch == null) {
            // loads on demand
            InputStream in = null;
            try {
                in = getClass().getResourceAsStream("/net/alromex/engine/mc/pmatch.bin");
                // The table is assigned before reading, so an IOException is only logged and later
                // calls do not retry.
                pmatch = new byte[65536];
                int readStart = 0;
                // read until the table is full
                while (readStart < pmatch.length) {
                    int read = in.read(pmatch, readStart, pmatch.length-readStart);
                    readStart += read;
                }
            } catch (IOException ex) {
                System.err.println("no pmatch " + ex);
            } finally {
                try { if (in != null) in.close(); } catch (IOException ex) {}
            }
		}
	}

	/**
	 * Same packing as the static overload, using this board's state and dir8.
	 */
	private int get3x3(int pos) {
		int val = 0;
		for (int ct = 0; ct < 8; ct++) {
			val <<= 2;
			val += state[pos + dir8[ct]] & 3;
		}
		return val;
	}

	/**
	 * Collects each empty neighbour of pos whose table byte shares a bit with color (1 or 2, as
	 * printBoard passes); matches needs room for eight, and the count found is returned.
	 */
	protected int checkMatch(int pos, int color, int[] matches)
    {
		int res = 0;
		for (int ct = 0; ct < 8; ct++) {
			int mpos = pos + dir8[ct];
			if (state[mpos] == 0) {
				int mm = pmatch[get3x3(mpos)];
				if ((mm & color) > 0)
					matches[res++] = mpos;
			}
		}
		return res;
	}

	public int getMatch(int x, int y) {
		return pmatch[get3x3(getIndex(x, y))];
	}

	protected PatternBoard(RuleSet ruleSet, int xs, int ys) {
		super(ruleSet, xs, ys);
	}

	protected boolean appendMatch(StringBuilder sb, int x, int y, int color) {
		int[] matches = new int[8];
		int found = checkMatch(getIndex(x, y), color, matches);
		for (int ct = 0; ct < found; ct++) {
			sb.append(matches[ct]);
			sb.append(",");
		}
		return found > 0;
	}

	@Override
	public void printBoard(PrintStream ps) {
		ps.println("board:" + sizeX + " " + sizeY + " "
				+ getClass().getName());
		for (int cx = 0; cx < sizeX; cx++)
			ps.print(" -|-");
		ps.println();
		for (int cy = 0; cy < sizeY; cy++) {
			ps.print("-");
			StringBuilder mm = new StringBuilder();
			StringBuilder wm = new StringBuilder();
			StringBuilder bm = new StringBuilder();
			for (int cx = 0; cx < sizeX; cx++) {
				boolean bb = appendMatch(bm, cx, cy, 1);
				boolean ww = appendMatch(wm, cx, cy, 2);
				// Marker: * when both colours have matching empty neighbours, b or w for one,
				// blank for none.
				if (bb && ww)
					ps.print("*");
				else if (bb)
					ps.print("b");
				else if (ww)
					ps.print("w");
				else
					ps.print(" ");

				int moveColor = getMoveColor(cx, cy);
				if (moveColor == 0) {
					int match = getMatch(cx, cy);
					if (match == 0) {
						ps.print(".");
					} else {
						mm.append(getIndex(cx, cy));
						mm.append(",");
						ps.print(match);
					}
				}
				else if (moveColor == 2) {
					ps.print("O");
				}
				else if (moveColor == 1) {
					ps.print("X");
				}
				else
					ps.print("?");
				ps.print(" ");
			}
			ps.println(" m=" + mm + " w=" + wm + " b=" + bm);
		}
		for (int cx = 0; cx < sizeX; cx++)
			ps.print("-|-");
		ps.println();

	}
}
