package net.alromex.sgf.search.engine;

import net.alromex.engine.board.BasicBoard;

/**
 * Is a board target that can be used for fast updates and modifications. There
 * is no method for static position setup.
 */
public abstract class FastBoard extends BasicBoard {
	/**
	 * Bit 15 in a stored entry means a third byte follows (see search).
	 */
	public static final int EXT_PRESENT = 0x08000;
	/**
	 * Maximum board size is limited
	 */
	public static final int MAX_SIZE = 31;

	/**
	 * Value of the low 10 bits of a packed entry that carries no move.
	 */
	protected static final int PACKED_NOP = (1 << 10) - 1;
	protected static final int NOP_MASK = PACKED_NOP;
	protected static final int MATCH_CHECK = (1 << 14);
	protected static final int FINAL_STATE = (1 << 13);
	protected static final int FIN_BYTE = (1 << 5);

	/**
	 * The stacks are fixed at 3000 entries, so a line of play deeper than that overflows the
	 * array.
	 */
	protected final int[] stack = new int[3000];
	protected final int[] posStack = new int[3000];
	protected final int[] activeStack = new int[3000];
	protected int stackPtr;
	static final int ACTOVE_ALL = 255;

	/**
	 * Clears current board and resets stack
	 */
	@Override
	public void clearBoard() {
		super.clearBoard();
		stackPtr = 0;
	}

	/**
	 * Sets new size for the board and resets (clears) the content.
	 * 
	 * @param x
	 *            - the x size.
	 * @param y
	 *            - the y size.
	 */
	@Override
	public boolean setSize(int x, int y) {
		// The limit is exclusive, so sizes up to 30 are accepted. x and y take 5 bits each, so 31
		// is the largest value that fits.
		if (x < MAX_SIZE && y < MAX_SIZE) {
			return super.setSize(x, y);
		} else {
			return false;
		}
	}

	public int getStackDept() {
		return stackPtr;
	}

	public static int getPackedX(int packed) {
		return packed & (MAX_SIZE);
	}

	public static int getPackedY(int packed) {
		return (packed >> 5) & (MAX_SIZE);
	}

	public static int getPackedColor(int packed) {
		return (packed >> 11) & 3;
	}

	public static void getPacked(int packed, byte[] val) {
		val[0] = (byte) ((packed) & (MAX_SIZE));
		val[1] = (byte) ((packed >> 5) & (MAX_SIZE));
		val[2] = (byte) ((packed >> 11) & 3);
	}

	/**
	 * This method is called by addPacked/undoMove over state of the board that
	 * is changed.
	 * 
	 * @param x
	 *            - x position
	 * @param y
	 *            - y position
	 * @param oldColor
	 *            - color before the change
	 * @param newColor
	 *            - color after the change
	 * @param onMove
	 *            - if true, method is for moving (adding) move, otherwise move
	 *            is undone/removed.
	 * @param frame
	 *            - true if the final state flag of the packed move is set.
	 * @return active status of the change.
	 */
	protected abstract int updateFit(int x, int y, int oldColor, int newColor,
			boolean onMove, boolean frame);

	/**
	 * Called after a move with non-zero active status has been added.
	 * 
	 * @param gamePos
	 *            - position of the move in the game data.
	 * @param active
	 *            - active status returned by updateFit.
	 * @return false to stop parsing the current variation.
	 */
	protected boolean moveDone(int gamePos, int active) {
		return true;
	}

	protected void undoStart(int gamePos, int active) {
	}

	protected boolean undoDone(int gamePos, int active) {
		return true;
	}

	public int getLastPacked() {
		// Reads the slot at stackPtr, which is one above the last pushed entry.
		return stack[stackPtr];
	}

	@Override
	public void makeMove(int color, int x, int y) {
		throw new UnsupportedOperationException(
				"addMove in FastBoard cannot be used.");
	}

	public boolean addPacked(int gamePos, int packed) {
		// NOP entries are pushed too, so the stack depth stays aligned with the variation start
		// offsets.
		stack[stackPtr] = packed;
		posStack[stackPtr] = gamePos;
		int active = 0;
		if ((packed & NOP_MASK) != PACKED_NOP) {
			int x = packed & (MAX_SIZE);
			int y = (packed >> 5) & (MAX_SIZE);
			int color = (packed >> 11) & 3;
			int pos = getIndex(x, y);
			int oldColor = state[pos];
			state[pos] = (byte) color;
			active = updateFit(x, y, oldColor, color, true,
					(packed & FINAL_STATE) != 0);
			int captured = (packed >> 16) & 0x1f;
			if (captured > 0) {
				// Runs after updateFit, so the fit update sees the placed stone before the
				// captures are removed.
				removeCaptured(pos, captured);
			}
			assert (oldColor == ((packed >> 21) & 3));
		}
		boolean cont = true;
		// Entries with the match-check bit never call moveDone. undoMove uses the same test, so
		// start and done callbacks stay paired.
		if ((packed & MATCH_CHECK) == 0 && active != 0) {
			cont = moveDone(gamePos, active);
		}
		// The active status is saved so undo can repeat the callback decision without calling
		// updateFit again.
		activeStack[stackPtr] = active;
		stackPtr++;
		return cont;
	}

	public boolean undoMove() {
		if (stackPtr == 0) {
			return false;
		}
		stackPtr--;
		int packed = stack[stackPtr];
		int gamePos = posStack[stackPtr];
		int active = activeStack[stackPtr];

		if ((packed & MATCH_CHECK) == 0 && active != 0) {
			undoStart(gamePos, active);
		}
		if ((packed & NOP_MASK) != PACKED_NOP) {
			int x = packed & (MAX_SIZE);
			int y = (packed >> 5) & (MAX_SIZE);
			int color = (packed >> 11) & 3;
			// Masked with 31, so bit 4 of the capture count also passes the colour assertion for
			// entries where the colour differs.
			int capture = (packed >> 16) & (MAX_SIZE);
			int restoreColor = (packed >> 21) & 3;
			int pos = getIndex(x, y);
			int oldColor = state[pos];
			assert (color == oldColor || ((capture & 0x10) != 0)) : "Colors "
					+ color
					+ "!="
					+ oldColor
					+ " ("
					+ Integer.toHexString(packed) + ") " + capture;
			if (capture > 0) {
				// Captured stones are restored before the square gets its old colour, in reverse
				// of addPacked.
				restoreCaptured(pos, color, capture);
			}
			state[pos] = (byte) restoreColor;
			updateFit(x, y, oldColor, restoreColor, false,
					(packed & FINAL_STATE) != 0);
		}
		if ((packed & MATCH_CHECK) == 0 && active != 0) {
			// Returns false at depth 0, so while(undoMove()) stops once the stack is empty.
			return undoDone(gamePos, active) && stackPtr > 0;
		}
		return stackPtr > 0;
	}

	private int getInt(byte[] b, int pos) {
		// Little-endian 32-bit read.
		return (0xff & b[pos]) + ((0xff & b[pos + 1]) << 8)
				+ ((0xff & b[pos + 2]) << 16) + ((0xff & b[pos + 3]) << 24);
	}

	private int getShort(byte[] b, int pos) {
		return (0xff & b[pos]) + ((0xff & b[pos + 1]) << 8);
	}

	public void search(FastBoardData game) {
		byte[] packed = game.getPackedSequence();
		// length of the variation table comes first
		int varStart = 4 + getInt(packed, 0);
		search(packed, 4, varStart);
	}

	/**
	 * Method parses sequence with variations starting at position and ending at
	 * common one.
	 * 
	 * @param packedData
	 *            - packed moves. They can be final packed.
	 * @param varStart
	 *            - start position for the variations.
	 * @param varEnd
	 *            - start position for the 'common' final variation (after all
	 *            parsed)
	 */
	public void search(byte[] packedData, int varStart, int varEnd) {
		int pos = varEnd;
		// Each table entry holds a 16-bit start depth and a 16-bit byte length. The board is
		// unwound to the start depth, then the moves are replayed.
		for (int cv = varStart; cv < varEnd; cv += 4) {
			int start = getShort(packedData, cv);
			int len = getShort(packedData, cv + 2);
			while (getStackDept() > start) {
				undoMove();
			}
			// If the stack is already shallower than the start, the variation is skipped, though
			// its bytes are still passed over.
			if (getStackDept() == start) {
				for (int ct = 0; ct < len; ct += 2) {
					int currPos = pos + ct;
					int packed = 0xff & packedData[currPos] | ((0xff & packedData[currPos + 1]) << 8);
					// Bit 15 marks a 3-byte entry that carries the capture and restore fields in
					// the third byte.
					if ((packed & 0x8000) != 0) {
						packed |= (0xff & packedData[currPos + 2]) << 16;
						ct += 1;
					}
					// The game position is the byte offset from the start of the move data.
					if (!addPacked(currPos - varEnd, packed)) {
						break; // and stop parsing this variation
					}
				}
			}
			pos += len;
		}
	}

}
