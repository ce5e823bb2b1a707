package net.alromex.sgf.search.engine;

import net.alromex.engine.board.BasicBoard;

/**
 * Optimized implementation of Board operations for search.
 *
 */
public abstract class FastBoard extends BasicBoard {

  /**
   * Set in the second byte when a third byte with bits 16-23 follows in the packed stream.
   */
  public static final int EXT_PRESENT = 0x8000;


  /**
   * Bits 0-9 all set, which means x=31 and y=31; setSize keeps both below 31, so a real move never
   * matches this marker.
   */
  protected static final int PACKED_NOP = 1023;
  protected static final int NOP_MASK = 1023;
  protected static final int MATCH_CHECK = 0x4000;
  protected static final int FINAL_STATE = 0x2000;

  protected static final int FIN_BYTE = 32;
  public static final int MAX_SIZE = 31;

  /**
   * Fixed depth that addPacked does not bounds-check, so one replayed line must stay under 3000
   * entries.
   */
  protected final int[] stack = new int[3000];
  protected final int[] posStack = new int[3000];
  protected final int[] activeStack = new int[3000];
  protected int stackPtr;

  static final int ACTIVE_ALL = 255;

  public FastBoard() {
  }

  @Override
  public void clearBoard() {
    super.clearBoard();
    stackPtr = 0;
  }

  /**
   * FastBoard supports only sizes below 31, as x and y are packed into 5 bits each.
   *
   * If needed the structure to keep packed move can be changed to use two 4 byte ints or one
   * long to store packed moves.
   *
   * @return false if the size is not supported
   */
  @Override
  public boolean setSize(int width, int height) {
    if (width >= MAX_SIZE || height >= MAX_SIZE) {
      return false;
    }
    return super.setSize(width, height);
  }

  public int getStackDept() {
    return stackPtr;
  }


  public static int getPackedX(int packed) {
    return packed & 31;
  }

  public static int getPackedY(int packed) {
    return (packed >> 5) & 31;
  }

  public static int getPackedColor(int packed) {
    return (packed >> 11) & 3;
  }

  public static boolean isMatchCheck(int packed) {
    // True when bit 14 is clear: a set MATCH_CHECK bit marks a move that is not match checked.
    return ((packed >> 14) & 1) == 0;
  }

  public static boolean isNopMove(int packed) {
    return (packed & NOP_MASK) == PACKED_NOP;
  }

  public static void getPacked(int packed, byte[] val) {
    val[0] = (byte) (packed & 31);
    val[1] = (byte) ((packed >> 5) & 31);
    val[2] = (byte) ((packed >> 11) & 3);
    if (val.length > 3) {
      val[3] = (byte) ((packed >> 14) & 1);
    }
  }

  /**
   * Update move state. Called when a move is added or removed (undone).
   *
   * @param forward true when the move is added, false when undone
   * @param finalMove true if the move is marked as final
   */
  protected int updateMoveState(int x, int y, int oldColor, int color, boolean forward, boolean finalMove) {
    return ACTIVE_ALL;
  }

  protected boolean moveDone(int gamePos, int active, int packed) {
    return true;
  }

  protected void undoStart(int gamePos, int active, int packed) {
  }

  protected boolean undoDone(int gamePos) {
    return true;
  }

  /*
   * Encoding move (packed in int):
   * bit 0-4: x
   * bit 5-9: y
   * bit 11-12: color
   * bit 13: final move (FINAL_STATE)
   * bit 14: set if the move is not match checked (MATCH_CHECK)
   * bit 15: EXT_PRESENT - third byte present
   * bit 16-20: captured pieces
   * bit 21-22: old color
   *
   * Value 1023 in bits 0-9 represents a marker (no move).
   */

  public int getLastPacked() {
    return stack[stackPtr];
  }

  @Override
  public void makeMove(int color, int x, int y) {
    throw new UnsupportedOperationException("addMove in FastBoard cannot be used.");
  }

  public boolean addPacked(int gamePos, int packed) {
    stack[stackPtr] = packed;
    posStack[stackPtr] = gamePos;
    int active = ACTIVE_ALL;
    // A marker still takes a stack slot with no board change, which keeps undo balanced with add.
    if ((packed & NOP_MASK) != PACKED_NOP) {
      int x = packed & 31;
      int y = (packed >> 5) & 31;
      int color = (packed >> 11) & 3;
      int pos = getIndex(x, y);
      int oldColor = state[pos];
      state[pos] = (byte) color;
      active = updateMoveState(x, y, oldColor, color, true, (packed & FINAL_STATE) != 0);
      int captured = (packed >> 16) & 31;
      if (captured > 0) {
        removeCaptured(pos, captured);
      }
      // Bits 21-22 record the color the point had before this move, and undo restores it.
      assert oldColor == (3 & (packed >> 21));
    }
    // The active value is stored so that undo calls undoStart/undoDone only for entries that were
    // active.
    boolean cont = moveDone(gamePos, active, packed);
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
    if (active != 0) {
      undoStart(gamePos, active, packed);
    }
    if ((packed & NOP_MASK) != PACKED_NOP) {
      int x = packed & 31;
      int y = (packed >> 5) & 31;
      int color = (packed >> 11) & 3;
      int capture = (packed >> 16) & 31;
      int restoreColor = (packed >> 21) & 3;
      int pos = getIndex(x, y);
      int oldColor = state[pos];
      assert color == oldColor || (capture & 0x10) != 0 : "Colors "
          + color + "!=" + oldColor + " (" + Integer.toHexString(packed) + ") " + capture;
      if (capture > 0) {
        restoreCaptured(pos, color, capture);
      }
      // Captured stones go back first; then the point gets its earlier color, and only then is the
      // subclass told.
      state[pos] = (byte) restoreColor;
      updateMoveState(x, y, oldColor, restoreColor, false, (packed & FINAL_STATE) != 0);
    }
    if (active != 0) {
      // False once the stack is empty or undoDone asks to stop, so callers can loop while it
      // returns true.
      return undoDone(gamePos) && stackPtr > 0;
    } else {
      return stackPtr > 0;
    }
  }

  private int getInt(byte b[], int pos) {
    // Little-endian, matching the layout that PackBoard writes.
    return (0xff & b[pos]) + ((0xff & b[pos + 1])<<8) + ((0xff & b[pos + 2])<<16) + ((0xff & b[pos + 3])<<24);
  }
  private int getShort(byte b[], int pos) {
    return (0xff & b[pos]) + ((0xff & b[pos + 1])<<8);
  }

  public void search(FastBoardData game) {
    byte[] packed = game.getPackedSequence();
    // Layout: a 4-byte table length, then 4-byte entries of (start depth, byte length), then move
    // bytes. For example, length 8 gives two entries at 4..11, with moves from byte 12.
    int varStart = 4 + getInt(packed, 0);
    search(packed, 4, varStart);
  }

  public void search(byte packedData[], int varStart, int varEnd) {
    int pos = varEnd;
    for (int cv = varStart; cv < varEnd; cv = cv + 4) {
      int start = getShort(packedData, cv);
      int len = getShort(packedData, cv + 2);
      // Unwinds to this variation's branch depth; if the stack is already shallower, its moves are
      // skipped, but pos still advances.
      while (getStackDept() > start) {
        undoMove();
      }
      if (getStackDept() == start) {
        for (int ct = 0; ct < len; ct = ct + 2) {
          int currPos = pos + ct;
          int packed = (0xff & packedData[currPos]) | ((0xff & packedData[currPos + 1]) << 8);
          if ((packed & EXT_PRESENT) != 0) {
            packed |= (0xff & packedData[currPos + 2]) << 16;
            ct++;
          }
          // gamePos is the byte offset within the move data, so it matches the offsets PackBoard
          // stores in nodeMap. A false result ends only this variation.
          if (!addPacked(currPos - varEnd, packed)) {
            break;
          }
        }
      }
      pos = pos + len;
    }
  }
}
