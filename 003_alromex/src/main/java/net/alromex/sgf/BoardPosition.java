/*
 * Represents one board intersection or the pass move as an immutable, shared instance. Positions
 * for 0..51 on each axis are cached, and each precomputes its two-letter SGF text and a 12-bit
 * packed form. The upper four bits of a short can carry an extra value alongside that packed form.
 * An iterator walks a configured board row by row and can optionally end with the pass position.
 */
package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Iterator;

import net.alromex.sgf.view.BoardTransform;

/**
 * Because getPosition and readResolve always return the shared instances, positions with equal
 * coordinates are normally the same object.
 */
public final class BoardPosition implements Serializable {

    private final char fieldX;
    private final char fieldY;
    /**
     * When true, the coordinate fields hold 65535 and carry no meaning.
     */
    private final boolean fieldPass;
    /** cache the precalculated sgf string: */
    private final String sgfPos;
    /**
     * Encodes x+1 in bits 6 to 11 and y+1 in bits 0 to 5; 0 means null and 1 means pass.
     */
    private final short packed;

    /**
     * Walks x fastest within each row y, starting at (0,0).
     */
    static class BoardIterator implements Iterator<BoardPosition> {

        int x, y;
        private final int sx, sy;
        private final boolean includePass;

        BoardIterator(GameConf conf, boolean incPass) {
            sx = conf.getXSize();
            sy = conf.getYSize();
            includePass = incPass;
        }

        @Override
        public boolean hasNext() {
            // When pass is included, one extra step exists at y == sy, and it yields the pass
            // position.
            if (y >= sy) {
                if (includePass && (y == sy)) {
                    return true;
                }
                return false;
            }
            return true;
        }

        protected BoardPosition peek() {
            if (y == sy) {
                return getPassPosition();
            }
            return getPosition(x, y);
        }

        @Override
        public BoardPosition next() {
            if (!hasNext()) {
                throw new IndexOutOfBoundsException();
            }
            BoardPosition pos = peek();
            // After the pass step y moves past sy, which ends the iteration; at the end of a row x
            // wraps to 0.
            if (y == sy) {
                y++;
            } else {
                if (x < sx - 1) {
                    x++;
                } else {
                    y++;
                    x = 0;
                }
            }
            return pos;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public static Iterator<BoardPosition> iterateBoard(GameConf conf, boolean pass) {
        return new BoardIterator(conf, pass);
    }

    /**
     * The packed value 1 equals PACKED_PASS.
     */
    private BoardPosition() {
        fieldPass = true;
        fieldX = (char) 65535;
        fieldY = (char) 65535;
        sgfPos = "";
        packed = 1;
    }

    private BoardPosition(int x, int y) {
        fieldPass = false;
        fieldX = (char) x;
        fieldY = (char) y;
        sgfPos = new String(
                new char[]{SGFUtil.getX2SGF(getX()), SGFUtil.getX2SGF(getY())});
        // For (2,3), packed is (3<<6)+4 = 196; the +1 offsets keep the codes 0 and 1 free, and x+1
        // <= 52 fits in six bits.
        packed = (short) (((fieldX + 1) << 6) + (fieldY + 1));
    }

    /**
     * Deserialized positions are swapped for the cached instances, which preserves sharing.
     */
    private Object readResolve() throws ObjectStreamException {
        if (fieldPass) {
            return getPassPosition();
        }
        return getPosition(fieldX, fieldY);
    }
    private static BoardPosition pass = new BoardPosition();
    private static BoardPosition[][] cache = new BoardPosition[52][52]; // for integers 0..51

    /**
     * Synchronized so that concurrent callers never create two instances for the same slot.
     */
    private static synchronized BoardPosition getConst(int x, int y) {
        if (cache[x][y] == null) {
            cache[x][y] = new BoardPosition(x, y);
        }
        return cache[x][y];
    }

    public static BoardPosition getPassPosition() {
        return pass;
    }

    /**
     * Coordinates outside 0..51 give the pass position rather than an exception. A filled slot is
     * returned without taking the lock.
     */
    public static BoardPosition getPosition(int x, int y) {
        if ((x >= 0) && (y >= 0) && (x < 52) && (y < 52)) {
            if (cache[x][y] != null) {
                return cache[x][y];
            }
            return getConst(x, y);
        }
        return getPassPosition();
    }
    private static final int X_MASK = 0x3f;
    private static final int X_SHIFT = 6;
    public static final int PACKED_NULL = 0;
    public static final int PACKED_PASS = 1;
    public static final int PACKED_POSITION_MASK = 0xfff;
    public static final int PACKED_EXTRA_SHIFT = 12;
    public static final int PACKED_EXTRA_MASK = 0xf000;

    public static BoardPosition getPackedPosition(short packed) {
        // The upper four extra bits are dropped before decoding.
        packed &= PACKED_POSITION_MASK;
        if (packed == PACKED_NULL) {
            return null;
        }
        if (packed == PACKED_PASS) {
            return getPassPosition();
        }
        // For 196, x = (3 & 63) - 1 = 2 and y = (196 & 63) - 1 = 3.
        int x = ((packed >> X_SHIFT) & X_MASK) - 1;
        int y = (packed & X_MASK) - 1;
        return getPosition(x, y);
    }

    public static int getPackedExtra(short pos) {
        // Masking with 0xf000 after sign extension leaves a value from 0 to 15.
        return (short) ((pos & PACKED_EXTRA_MASK) >> PACKED_EXTRA_SHIFT);
    }

    public static short alterPackedExtra(short pos, int extra) {
        // Replaces any previous extra bits. Only the low four bits of extra survive the cast to
        // short, and for extras from 8 to 15 the resulting short is negative.
        return (short) ((pos & PACKED_POSITION_MASK) | (extra << PACKED_EXTRA_SHIFT));
    }

    /**
     * An empty string is pass, any length except 2 gives null, and coordinates at or beyond
     * boardSize give pass.
     */
    public static BoardPosition getSGFPosition(String pos, int boardSize) {
        if (pos.length() == 0) {
            return pass;
        } else if (pos.length() != 2) {
            return null;
        }
        int x = SGFUtil.getSGF2X(pos.charAt(0));
        int y = SGFUtil.getSGF2X(pos.charAt(1));
        // Comparing with at-least means a coordinate equal to boardSize, the customary pass
        // encoding, is read as pass.
        if ((x >= boardSize) || (y >= boardSize)) {
            return pass;
        }
        return getPosition(x, y);
    }

    public static BoardPosition getSGFPositionNew(String pos) {
        // With Short.MAX_VALUE as the limit the board-size check in getSGFPosition does not apply,
        // so the range is left to getPosition, which maps anything outside 0..51 to pass.
        return getSGFPosition(pos, Short.MAX_VALUE);
    }

    public int getX() {
        return fieldX;
    }

    public int getY() {
        return fieldY;
    }

    public short getPackedPosition() {
        return packed;
    }

    public short getPackedPosition(int extra) {
        // ORs the extra bits in without clearing; packed never uses bits above 11, so the result
        // matches alterPackedExtra.
        return (short) (getPackedPosition() | (extra << PACKED_EXTRA_SHIFT));
    }

    public boolean isBoard(GameConf game) {
        if (isPass()) {
            return false;
        }
        return ((getX() >= 0) && (getX() < game.getXSize())) &&
                ((getY() >= 0) && (getY() < game.getYSize()));
    }

    /**
     * Checks only that this is not a pass; board size is not considered.
     */
    public boolean isBoard() {
        return !isPass();
    }

    public boolean isPass() {
        return fieldPass;
    }

    public int hashCode() {
        if (!fieldPass) {
            // x + 101*y: (2,3) hashes to 305, while pass hashes to -1.
            return fieldX + 101 * fieldY;
        }
        return -1;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BoardPosition)) {
            return false;
        }
        BoardPosition bp = (BoardPosition) obj;
        return (bp.fieldX == fieldX) && (bp.fieldY == fieldY) && (bp.fieldPass == fieldPass);
    }

    public boolean canTransform(BoardTransform trans, GameConf conf) {
        return trans.canRotate(this, conf);
    }

    public BoardPosition transform(BoardTransform trans, GameConf conf) {
        return trans.rotate(this, conf);
    }

    public BoardPosition transformNolimit(BoardTransform trans) {
        return trans.rotateNolimit(this);
    }

    public boolean isSelectedWith(BoardArea area) {
        if (isPass()) {
            return false;
        }
        return area.isIncluded(fieldX, fieldY);
    }

    public String toString() {
        // Otherwise prints the x coordinate as its SGF letter followed by y+1.
        if (fieldPass) {
            return "pass";
        }
        return Character.toString(SGFUtil.getX2SGF(getX())) + (getY() + 1);
    }

    public String toSGFPos() {
        // Empty for the pass position.
        return sgfPos;
    }
}
