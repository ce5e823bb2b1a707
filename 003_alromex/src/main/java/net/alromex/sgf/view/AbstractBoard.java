package net.alromex.sgf.view;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueSetup;

/**
 * Base type for all view board representations.
 */
public abstract class AbstractBoard implements GameConf {

    /**
     * Active status value above which a masked position counts as selected.
     */
    public static final int SELECTED_TRESHOLD = 1;

    /**
     * Hash tables for black, white and empty positions, indexed by coordinates.
     */
    protected static final long[][] bHashTable;
    protected static final long[][] wHashTable;
    protected static final long[][] eHashTable;
    protected static final long initHash;
    protected static final long[] colorTurnHash;

    static {
        // Fixed seeds keep the hash values the same between runs.
        Random r = null;
        try {
            r = SecureRandom.getInstance("SHA1PRNG");
            r.setSeed(10);
        } catch (NoSuchAlgorithmException e) {
            /// Ignore : should not happen
        }
        // If SHA1PRNG is unavailable, r stays null and class initialization fails here with a
        // NullPointerException.
        initHash = r.nextLong();
        colorTurnHash = new long[2];
        colorTurnHash[0] = r.nextLong();
        colorTurnHash[1] = r.nextLong();
        // Tables are 52 by 52, so every coordinate used for lookup must lie in 0..51; a larger
        // board would throw ArrayIndexOutOfBoundsException.
        bHashTable = new long[52][52];
        wHashTable = new long[52][52];
         eHashTable = new long[52][52];
        // Reseeding here makes the position tables independent of how many values were drawn
        // above.
        r.setSeed(2);
        int cx, cy;
        for (cx = 0; cx < 52; ++cx)
            for (cy = 0; cy < 52; ++cy) {
                bHashTable[cx][cy] = r.nextLong();
                wHashTable[cx][cy] = r.nextLong();
            }
        // Empty-point values come from a separate loop after both stone tables, so the black and
        // white entries stay the same whatever happens to this table.
        for (cx = 0; cx < 52; ++cx)
            for (cy = 0; cy < 52; ++cy) {
                eHashTable[cx][cy] = r.nextLong();
            }
    }

    /**
     * Simple rotated board wrappers.
     */
    class RotatedBoard extends AbstractBoard {
        private BoardTransform rot;
        private AbstractBoard mask;
        private byte[] moveline;
        private byte[] maskActiveline;
        private byte[] maskline;

        RotatedBoard(final BoardTransform r) {
            this(null, r);
        }

        /**
         * When a mask is given, activity and selection come from the mask in unrotated
         * coordinates, while colors still go through the transform.
         */
        RotatedBoard(final AbstractBoard m, final BoardTransform r) {
            mask = m;
            this.rot = r;
            // A transposing transform swaps width and height of the wrapped board.
            if (rot.invertXY) {
                sizeX = AbstractBoard.this.getYSize();
                sizeY = AbstractBoard.this.getXSize();
            } else {
                sizeX = AbstractBoard.this.getXSize();
                sizeY = AbstractBoard.this.getYSize();
            }
            if (mask != null) {
                // Scratch lines are sized for the longest side of either board, so one set of
                // buffers serves rows and columns.
                moveline = new byte[Math.max(sizeX, sizeY)];
                maskActiveline = new byte[Math.max(moveline.length, Math.max(mask.getYSize(), mask.getXSize()))];
                maskline = new byte[maskActiveline.length];
            }
        }

        @Override
        public int hashCode() {
            return activeMoveHash();
        }

        @Override
        public boolean equals(final Object object) {
            return activeMovesEqual(object);
        }

        public boolean isValid(int x, int y) {
            // Maps a view coordinate into the wrapped board, e.g. mX = -1 and offsetX = 18 turn x
            // = 0 into 18 on a 19-wide board.
            x = rot.mX * x + rot.offsetX;
            y = rot.mY * y + rot.offsetY;
            return x >= 0 && y >= 0 && x < sizeX && y < sizeY;
        }

        @Override
        public int getMoveColor(int x, int y) {
            x = rot.mX * x + rot.offsetX;
            y = rot.mY * y + rot.offsetY;
            if (x < 0 || y < 0 || x >= sizeX || y >= sizeY) {
                return 0;
            }
            int c;
            if (rot.invertXY) {
                c = AbstractBoard.this.getMoveColor(y, x);
            } else {
                c = AbstractBoard.this.getMoveColor(x, y);
            }
            if (rot.invertColor) {
                // Color swapping applies after the position lookup, so empty stays empty.
                return AbstractBoard.this.getAlterColor(c);
            } else {
                return c;
            }
        }

        @Override
        public boolean isSelected(int x, int y) {
            if (mask != null) {
                if (getActiveStatus(x, y) == 0) {
                    return false;   // not active => not selected
                } else {
                    // Selected means active in the mask and a color different from the mask at the
                    // same coordinates.
                    return getMoveColor(x, y) != mask.getMoveColor(x, y);
                }
            }
            x = rot.mX * x + rot.offsetX;
            y = rot.mY * y + rot.offsetY;
            if (x < 0 || y < 0 || x >= sizeX || y >= sizeY) {
                return false;
            }
            if (rot.invertXY) {
                return AbstractBoard.this.isSelected(y, x);
            } else {
                return AbstractBoard.this.isSelected(x, y);
            }
        }

        @Override
        public int getActiveStatus(int x, int y) {
            if (mask != null) {
                // Outside either board the point counts as inactive; negative coordinates are
                // passed on to the mask unchecked.
                if (x >= getXSize() || y >= getYSize() || x >= mask.getXSize() || y >= mask.getYSize()) {
                    return 0;
                } else {
                    return mask.getActiveStatus(x, y);
                }
            }
            x = rot.mX * x + rot.offsetX;
            y = rot.mY * y + rot.offsetY;
            if (x < 0 || y < 0 || x >= sizeX || y >= sizeY) {
                return 0;
            }
            if (rot.invertXY) {
                return AbstractBoard.this.getActiveStatus(y, x);
            } else {
                return AbstractBoard.this.getActiveStatus(x, y);
            }
        }

        @Override
        public BoardArea getActiveBounds() {
            if (mask != null) {
                BoardArea aa = mask.getActiveBounds();
                if (aa == null) {
                    return null;
                } else {
                    // Clipped to this board so the mask cannot report bounds outside the wrapper.
                    return aa.intersection(BoardArea.getArea(this));
                }
            }
            BoardArea a = AbstractBoard.this.getActiveBounds();
            if (a == null) {
                return null;
            }
            // Both corners are mapped; with a negative multiplier the low and high ends swap, and
            // the area is built from the two mapped corners.
            int x1 = rot.mX * a.getLowX() + rot.offsetX;
            int y1 = rot.mY * a.getLowY() + rot.offsetY;
            int x2 = rot.mX * a.getHighX() + rot.offsetX;
            int y2 = rot.mY * a.getHighY() + rot.offsetY;
            if (rot.invertXY) {
                int tmp = x1;
                x1 = y1;
                y1 = tmp;
                tmp = x2;
                x2 = y2;
                y2 = tmp;
            }
            return BoardArea.getArea(x1, y1, x2, y2);
        }

        @Override
        public void getMoveLine(final byte[] res, final boolean xLine, final int lineNro,
                                final boolean invert, final int startCol) {
            if (xLine) {
                // Transposing swaps row and column lines, and a negative multiplier on the
                // along-line axis reverses the walk direction.
                AbstractBoard.this.getMoveLine(res, xLine ^ rot.invertXY, rot.mX * lineNro + rot.offsetX,
                        invert ^ rot.mY < 0, rot.offsetY + rot.mY * startCol);
            } else {
                AbstractBoard.this.getMoveLine(res, xLine ^ rot.invertXY, rot.mY * lineNro + rot.offsetY,
                        invert ^ rot.mX < 0, rot.offsetX + rot.mX * startCol);
            }
            if (rot.invertColor) {
                for (int ct = 0, c; ct < res.length; ++ct) {
                    c = res[ct];
                    // Only positive colors are swapped so empty and negative values pass through
                    // unchanged.
                    if (c > 0) {
                        res[ct] = (byte) AbstractBoard.this.getAlterColor(c);
                    }
                }
            }
        }

        @Override
        public void getActiveLine(final byte[] res, final boolean xLine, final int lineNro,
                                  final boolean invert, final int startCol) {
            if (mask != null) {
                if (sizeX == mask.getXSize() && sizeY == mask.getYSize()) {
                    mask.getActiveLine(res, xLine, lineNro, invert, startCol);
                } else if (lineNro >= (xLine ? sizeX : sizeY)) {
                    Arrays.fill(res, (byte) 0);
                } else {
                    mask.getActiveLine(res, xLine, lineNro, invert, startCol);
                    final int step = invert ? -1 : 1;
                    final int limit = xLine ? sizeY : sizeX;
                    int pos = startCol;
                    // Points past this board's other dimension are cleared so the mask cannot mark
                    // them active.
                    for (int ct = 0; ct < res.length; ++ct, pos += step) {
                        if (pos < 0 || pos >= limit) {
                            res[ct] = 0;
                        }
                    }
                }
            } else if (xLine) {
                AbstractBoard.this.getActiveLine(res, xLine ^ rot.invertXY, rot.mX * lineNro + rot.offsetX,
                        invert ^ rot.mY < 0, rot.offsetY + rot.mY * startCol);
            } else {
                AbstractBoard.this.getActiveLine(res, xLine ^ rot.invertXY, rot.mY * lineNro + rot.offsetY,
                        invert ^ rot.mX < 0, rot.offsetX + rot.mX * startCol);
            }
        }

        @Override
        public synchronized void getSelectedLine(final boolean[] res, final boolean xLine, final int lineNro,
                                    final boolean invert, final int startCol) {
            if (mask != null) {
                getMoveLine(moveline, xLine, lineNro, invert, startCol);
                mask.getMoveLine(maskline, xLine, lineNro, invert, startCol);
                mask.getActiveLine(maskActiveline, xLine, lineNro, invert, startCol);
                for (int ct = 0; ct < res.length; ++ct) {
                    // A point is selected when it is active in the mask and its color differs,
                    // as in isSelected; the buffers must be at least res.length long.
                    res[ct] = ct < maskline.length && maskActiveline[ct] != 0 &&
                            moveline[ct] != maskline[ct];
                }
            } else if (xLine) {
                AbstractBoard.this.getSelectedLine(res, xLine ^ rot.invertXY, rot.mX * lineNro + rot.offsetX,
                        invert ^ rot.mY < 0, rot.offsetY + rot.mY * startCol);
            } else {
                AbstractBoard.this.getSelectedLine(res, xLine ^ rot.invertXY, rot.mY * lineNro + rot.offsetY,
                        invert ^ rot.mX < 0, rot.offsetX + rot.mX * startCol);
            }
        }
    }

    /**
     * Board width.
     */
    protected int sizeX;

    /**
     * Board height.
     */
    protected int sizeY;

    protected AbstractBoard() {
    }

    /**
     * Fast active area position hash.
     * @return active area moves hash value
     */
    public int activeMoveHash() {
        return (int) activeMoveHashLong();
    }

    public long initHash() {
        // The base value is scaled by a size code so boards of different dimensions start from
        // different hashes; for 19x19 the factor is 19 + 52*19 = 1007.
        return (getXSize() + 52 * getYSize()) * initHash;
    }

    /**
     * Color 1 maps to entry 0 and color 2 to entry 1; zero or negative colors give no turn term,
     * and colors above 2 throw.
     */
    public long playTurnHash(final int color) {
        if (color > 0) {
            return colorTurnHash[color-1];
        } else {
            return 0L;
        }
    }

    /**
     * Active area position hash.
     * @return active area moves hash value.
     */
    public long activeMoveHashLong() {
        long h = initHash();
        final int sx = getXSize();
        final int sy = getYSize();
        final byte[] m = new byte[sy];
        final byte[] act = new byte[sy];
        for (int cx = 0; cx < sx; ++cx) {
            getActiveLine(act, true, cx, false, 0);
            getMoveLine(m, true, cx, false, 0);
            for (int cy = 0; cy < sy; ++cy) {
                int c;
                // Only colors 1 and 2 count; any other value in an active slot leaves the hash
                // unchanged, so an active empty point and an inactive point hash the same.
                if (act[cy] > 0 && ((c = m[cy]) == 1 || c == 2)) {
                    if (c == 1) {
                        // Stones are combined by addition, so the hash does not depend on scan
                        // order, and adding or removing one stone changes it by exactly that
                        // stone's table entry; overflow wraps harmlessly.
                        h = h + bHashTable[cx][cy];
                    } else if (c == 2) {
                        h = h + wHashTable[cx][cy];
                    }
                }
            }
        }
        return h;
    }

    /**
     * Active area position hash, weighted by the active status.
     * @return active area moves hash value.
     */
    public long activeMoveHashWeightedLong() {
        long h = initHash();
        final int sx = getXSize();
        final int sy = getYSize();
        final byte[] m = new byte[sy];
        final byte[] act = new byte[sy];
        for (int cx = 0; cx < sx; ++cx) {
            getActiveLine(act, true, cx, false, 0);
            getMoveLine(m, true, cx, false, 0);
            for (int cy = 0; cy < sy; ++cy) {
                int c;
                if (act[cy] > 0) {
                    c = m[cy];
                    if (c == 1) {
                        // Each entry is multiplied by the active status byte, so the same stones
                        // with different activity levels give different hashes; active empty
                        // points also contribute.
                        h = h + act[cy] * bHashTable[cx][cy];
                    } else if (c == 2) {
                        h = h + act[cy] * wHashTable[cx][cy];
                    } else {        // Give active empty area few points...
                        h = h + act[cy] * eHashTable[cx][cy];
                    }
                }
            }
        }
        return h;
    }

    /**
     * Position hash over all stones on the board.
     * @return moves hash value
     */
    public long moveHashLong() {
        long h = initHash();
        final int sx = getXSize();
        final int sy = getYSize();
        final byte[] m = new byte[sy];
        for (int cx = 0; cx < sx; ++cx) {
            getMoveLine(m, true, cx, false, 0);
            for (int cy = 0; cy < sy; ++cy) {
                int c;
                if ((c = m[cy]) == 1 || c == 2) {
                    if (c == 1) {
                        h = h + bHashTable[cx][cy];
                    } else if (c == 2) {
                        h = h + wHashTable[cx][cy];
                    }
                }
            }
        }
        return h;
    }

    /**
     * Returns the amount a single stone of the given color adds to moveHashLong, so a hash can be
     * updated incrementally; passes and colors other than 1 or 2 add nothing.
     */
    public static long moveHashChange(final int color, final BoardPosition pos) {
        if (pos.isPass()) {
            return 0L;
        } else if (color == 1) {
            // Coordinates go straight into the 52x52 tables, so the position must be on the board.
            return bHashTable[pos.getX()][pos.getY()];
        } else if (color == 2) {
            return wHashTable[pos.getX()][pos.getY()];
        } else {
            return 0L;
        }
    }

    /**
     * Emulate board rotation and calculate just the final
     * board position hash. Rotation 0 is the board itself.
     * @param rot rotation index
     * @return rotated board position hash value
     */
    public long moveHashRotated(final int rot) {
        if (rot == 0) {
            return moveHashLong();
        } else {
            final BoardTransform r = new BoardTransform(rot, this);
            // The wrapper is built from the inverse transform so the hash ends up as that of the
            // board transformed by rot.
            return rotatedBoard(r.inverse()).moveHashLong();
        }
    }

    /**
     * Collect all rotation position hashes equal
     * to given hash value.
     * @param hash hash value to find rotated positions for.
     * @return bits set for the rotation indexes whose hash matches
     */
    public BitSet moveHashRotationsTo(final long hash) {
        final BitSet rot = new BitSet(16);
        // All 16 transform indexes are tried, including 0, which is the board itself.
        for (int ct = 0; ct < 16; ++ct) {
            final long h = moveHashRotated(ct);
            if (h == hash) {
                rot.set(ct);
            }
        }
        return rot;
    }

    /**
     * Rotation independent position hash: the largest move hash
     * over all rotations.
     * @param rotation argument for returning the rotation index, may be null.
     * @return selected board position hash value within all rotations
     */
    public long moveHashRotatedMin(final AtomicInteger rotation) {
        long hash = moveHashLong();
        if (rotation != null) {
            rotation.set(0);
        }
        // Despite the name, the largest hash is kept; ties stay with the lowest rotation index
        // because only a strictly larger value replaces it.
        for (int ct = 1; ct < 16; ++ct) {
            final long h = moveHashRotated(ct);
            if (hash < h) {
                hash = h;
                if (rotation != null) {
                    rotation.set(ct);
                }
            }
        }
        return hash;
    }

    public long moveHashRotatedMin() {
        return moveHashRotatedMin((AtomicInteger) null);
    }

    public long getTurnHash(final int color) {
        // The turn term is added after the board hash, so the same position with a different
        // player to move gets a different value.
        return moveHashLong() + playTurnHash(color);
    }

    public long getTurnHashRotated(final int color, final int rotate) {
        return moveHashRotated(rotate) + playTurnHash(color);
    }

    public long getTurnHashRotatedMin(final int color) {
        return moveHashRotatedMin() + playTurnHash(color);
    }

    public long getTurnHashRotatedMin(final int color, final AtomicInteger rotation) {
        return moveHashRotatedMin(rotation) + playTurnHash(color);
    }

    /**
     * Returns true if the object given is equal to
     * this one, comparing board sizes, active bounds,
     * active flags and the colors of active positions.
     * Compares moves with full coordinate match: possible
     * rotation cases must be given separately.
     * @param object the object to be compared.
     * @return true if the object is the same as this one.
     */
    public boolean activeMovesEqual(final Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof AbstractBoard)) {
            // Non-board objects fall back to identity comparison, which is already known to be
            // false here.
            return super.equals(object);
        }
        final AbstractBoard b = (AbstractBoard) object;
        final int sx = this.getXSize();
        final int sy = this.getYSize();
        if (b.getXSize() != sx || b.getYSize() != sy) {
            return false;
        }
        // Without active bounds on both boards, the whole board is compared.
        int lowx = 0, lowy = 0, hix = sx, hiy = sy;
        BoardArea a1 = this.getActiveBounds();
        if (a1 != null) {
            final BoardArea a2 = b.getActiveBounds();
            if (a2 != null) {
                // Different active bounds mean different active areas, so the boards differ
                // without checking each point.
                if (!a1.equals(a2)) {
                    return false;
                }
                lowx = a1.getLowX();
                lowy = a1.getLowY();
                // Bounds are inclusive while the loops below use exclusive limits, hence the +1.
                hix = a1.getHighX() + 1;
                hiy = a1.getHighY() + 1;
            }
        }
        final byte[] m1 = new byte[sizeY];
        final byte[] m2 = new byte[b.sizeY];
        final byte[] act1 = new byte[sizeY];
        final byte[] act2 = new byte[b.sizeY];
        for (int cx = lowx; cx < hix; ++cx) {
            getActiveLine(act1, true, cx, false, 0);
            b.getActiveLine(act2, true, cx, false, 0);
            getMoveLine(m1, true, cx, false, 0);
            b.getMoveLine(m2, true, cx, false, 0);
            for (int cy = lowy; cy < hiy; ++cy) {
                boolean act;
                // Activity must match at every point; colors only matter where both boards are
                // active.
                if ((act = act1[cy] > 0) != act2[cy] > 0) {
                    return false;
                } else if (act && m1[cy] != m2[cy]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Find minimal area that contains the active flag, calculated by
     * {@link #getActiveLine getActiveLine}
     * method. Returns null, if the active area is empty.
     * @return minimal area containing all active flags
     */
    public BoardArea getActiveBounds() {
        // Low bounds start past the board and high bounds at zero, so if nothing is active lx
        // stays greater than hx and null is returned.
        int lx = sizeX;
        int ly = sizeY;
        int hx = 0;
        int hy = 0;
        final byte[] act = new byte[sizeY];
        for (int cx = 0; cx < sizeX; ++cx) {
            getActiveLine(act, true, cx, false, 0);
            for (int cy = 0; cy < sizeY; ++cy) {
                if (act[cy] > 0) {
                    if (lx > cx) lx = cx;
                    if (ly > cy) ly = cy;
                    if (hx < cx) hx = cx;
                    if (hy < cy) hy = cy;
                }
            }
        }
        if (lx > hx) {
            return null;
        }
        assert Math.min(lx, hx) >= 0 && Math.min(ly, hy) >= 0 &&
                Math.max(lx, hx) < sizeX && Math.max(ly, hy) < sizeY;
        return BoardArea.getArea(lx, ly, hx, hy);
    }

    /**
     * Create simple wrapper for the original board that rotates requests
     * into original coordinates. The original object is used directly,
     * if changes are made into it, the wrapper reflects these.
     * @param r rotation matrix
     * @return rotated wrapper
     */
    public AbstractBoard rotatedBoard(final BoardTransform r) {
        return new RotatedBoard(r);
    }

    /**
     * Create simple wrapper for the original board that rotates requests
     * into original coordinates, taking the active status from the mask.
     * The original objects are used directly,
     * if changes are made into them, the masked board reflects these.
     * A position is selected when it is active in the mask and its
     * color differs from the mask.
     * @param mask board supplying the active status and the colors to compare against
     * @param r rotation matrix
     * @return masked wrapper
     */
    public AbstractBoard rotatedMaskedBoard(final AbstractBoard mask, final BoardTransform r) {
        return new RotatedBoard(mask, r);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getXSize() {
        return sizeX;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getYSize() {
        return sizeY;
    }

    /**
     * Returns black for white and white for black.
     * @param color black, white or empty
     * @return alternated color
     */
    public static int getAlterColor(final int color) {
        if (color == 1) {
            return 2;
        } else if (color == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Get area activity status for given location.
     * Value 0 means inactive area. The default implementation
     * treats every position as active.
     * @param x horizontal
     * @param y vertical
     * @return activity status value
     */
    public int getActiveStatus(final int x, final int y) {
        return 1;
    }

    /**
     * Hook to get information of selected (marked) positions into view.
     * @param x coordinate, 0 is left
     * @param y coordinate, 0 is top
     * @return true if the board position is selected in the view.
     */
    public boolean isSelected(final int x, final int y) {
        return false;
    }

    /**
     * Get line of pieces. Copies a
     * row or column from the board into the byte array. The array
     * must already be allocated; positions outside the board are
     * filled with empty.
     * Default implementation calls {@link #getMoveColor getMoveColor}
     * for all positions.
     * @param res allocated array to copy selected line values into,
     * the bytes represent the piece color for given position
     * @param xLine true if x-coordinate is the index of the result line
     * @param lineNro line index to retrieve: x-coordinate or y-coordinate
     * @param invert true if panned positions move into negative direction: top-down, right-left
     * @param pos location within line where to start filling the data
     */
    public void getMoveLine(final byte[] res, final boolean xLine, final int lineNro,
                            final boolean invert, int pos) {
        final int step = invert ? -1 : 1;
        int ct;
        if (xLine) {
            for (ct = 0; ct < res.length; ++ct) {
                // Out-of-board positions, including a bad line number, read as empty instead of
                // calling getMoveColor.
                if (pos < 0 || pos >= sizeY || lineNro < 0 || lineNro >= sizeX) {
                    res[ct] = 0;
                } else {
                    res[ct] = (byte) getMoveColor(lineNro, pos);
                }
                pos += step;
            }
        } else {
            for (ct = 0; ct < res.length; ++ct) {
                if (pos < 0 || pos >= sizeX || lineNro < 0 || lineNro >= sizeY) {
                    res[ct] = 0;
                } else {
                    res[ct] = (byte) getMoveColor(pos, lineNro);
                }
                pos += step;
            }
        }
    }

    /**
     * Get line of active status. Copies a
     * row or column from the board into the byte array. The array
     * must already be allocated.
     * Default implementation calls {@link #getActiveStatus getActiveStatus}
     * for all positions.
     * @param res allocated array to copy selected line values into,
     * the bytes represent the activity status for given position
     * @param xLine true if x-coordinate is the index of the result line
     * @param lineNro line index to retrieve: x-coordinate or y-coordinate
     * @param invert true if panned positions move into negative direction: top-down, right-left
     * @param pos location within line where to start filling the data
     */
    public void getActiveLine(final byte[] res, final boolean xLine, final int lineNro,
                              final boolean invert, int pos) {
        final int step = invert ? -1 : 1;
        int ct;
        if (xLine) {
            for (ct = 0; ct < res.length; ++ct) {
                // Only the position along the line is range-checked; the line number goes to
                // getActiveStatus unchecked.
                if (pos < 0 || pos >= sizeY) {
                    res[ct] = 0;
                } else {
                    res[ct] = (byte) getActiveStatus(lineNro, pos);
                }
                pos += step;
            }
        } else {
            for (ct = 0; ct < res.length; ++ct) {
                if (pos < 0 || pos >= sizeX) {
                    res[ct] = 0;
                } else {
                    res[ct] = (byte) getActiveStatus(pos, lineNro);
                }
                pos += step;
            }
        }
    }

    /**
     * Get line of selection status. Copies a
     * row or column from the board into the flag array. The array
     * must already be allocated.
     * Default implementation calls {@link #isSelected isSelected}
     * for all positions.
     * @param res allocated array to copy selected line values into,
     * the flag represents the selection status for given position
     * @param xLine true if x-coordinate is the index of the result line
     * @param lineNro line index to retrieve: x-coordinate or y-coordinate
     * @param invert true if panned positions move into negative direction: top-down, right-left
     * @param pos location within line where to start filling the data
     */
    public void getSelectedLine(final boolean[] res, final boolean xLine, final int lineNro,
                                final boolean invert, int pos) {
        final int step = invert ? -1 : 1;
        int ct;
        if (xLine) {
            for (ct = 0; ct < res.length; ++ct) {
                // As with active lines, only the along-line position is checked.
                if (pos < 0 || pos >= sizeY) {
                    res[ct] = false;
                } else {
                    res[ct] = isSelected(lineNro, pos);
                }
                pos += step;
            }
        } else {
            for (ct = 0; ct < res.length; ++ct) {
                if (pos < 0 || pos >= sizeX) {
                    res[ct] = false;
                } else {
                    res[ct] = isSelected(pos, lineNro);
                }
                pos += step;
            }
        }
    }

    /**
     * Color of the move at given position.
     * @param pos position for the question
     * @return piece color
     */
    public int getMoveColor(final BoardPosition pos) {
        return getMoveColor(pos.getX(), pos.getY());
    }

    /**
     * Color of the move at given slot.
     * @param x x coordinate
     * @param y y coordinate
     * @return piece color
     */
    public abstract int getMoveColor(int x, int y);

    /**
     * Convert this board into simple game tree diagram. Active positions
     * are marked with an attribute.
     * @param diag diagram where to move data
     */
    public void getAsDiagram(final Diagram diag) {
        // The board settings are applied first so the diagram grid has this board's size before it
        // is filled.
        diag.setGameConf(this);
        diag.clearContent();
        final BoardItem[][] item = diag.getBoard();
        final int sx = diag.getXSize();
        final int sy = diag.getYSize();
        int c;
        for (int cx = 0; cx < sx; ++cx) {
            for (int cy = 0; cy < sy; ++cy) {
                if ((c = this.getMoveColor(cx, cy)) > 0) {
                    final BoardSetup stone = new BoardSetup();
                    stone.setColor(c);
                    item[cx][cy].setStone(stone);
                }
                if (this.getActiveStatus(cx, cy) > 0) {
                    // Attribute value 2 marks active points and 0 clears the mark, so no stale
                    // marks remain.
                    item[cx][cy].setAttributes((short) 2);
                } else {
                    item[cx][cy].setAttributes((short) 0);
                }
            }
        }
        diag.setPrintBounds(getActiveBounds());
        diag.setPrintAreaApplied(true);
    }

    /**
     * Create copy of the active area.
     * @return the copied area, non-null
     */
    public BoardArea getActiveArea() {
        // The list is created lazily, so an area with no active points allocates only an empty
        // area.
        ArrayList<BoardPosition> s = null;
        for (int cx = 0; cx < getXSize(); ++cx) {
            for (int cy = 0; cy < getYSize(); ++cy) {
                if (getActiveStatus(cx, cy) != 0) {
                    if (s == null) {
                        s = new ArrayList<BoardPosition>();
                    }
                    s.add(BoardPosition.getPosition(cx, cy));
                }
            }
        }
        if (s == null) {
            return new ComplexArea();
        } else {
            return new ComplexArea(s);
        }
    }

    /**
     * Create copy of the selected area.
     * @return the copied area, non-null
     */
    public BoardArea getSelectedArea() {
        ArrayList<BoardPosition> s = null;
        for (int cx = 0; cx < getXSize(); ++cx) {
            for (int cy = 0; cy < getYSize(); ++cy) {
                if (this.isSelected(cx, cy)) {
                    if (s == null) {
                        s = new ArrayList<BoardPosition>();
                    }
                    s.add(BoardPosition.getPosition(cx, cy));
                }
            }
        }
        if (s == null) {
            return new ComplexArea();
        } else {
            return new ComplexArea(s);
        }
    }

    /**
     * Calculate the selected positions where this and d differ in color.
     * Active status is ignored.
     * @param d board to compare against, may be null
     * @return differing positions, or null if there are none
     */
    public BoardArea calculateDiff(final AbstractBoard d) {
        ArrayList<BoardPosition> s = null;
        for (int cx = 0; cx < getXSize(); ++cx) {
            for (int cy = 0; cy < getYSize(); ++cy) {
                if (this.isSelected(cx, cy)) {
                    int c = this.getMoveColor(cx, cy);
                    int cd = 0;
                    // Points past d's edge count as empty, so boards of different sizes can be
                    // compared.
                    if (d != null && cx < d.getXSize() && cy < d.getYSize()) {
                        cd = d.getMoveColor(cx, cy);
                    }
                    if (c != cd) {
                        if (s == null) {
                            s = new ArrayList<BoardPosition>();
                        }
                        s.add(BoardPosition.getPosition(cx, cy));
                    }
                }
            }
        }
        if (s == null) {
            return null;
        } else {
            return new ComplexArea(s);
        }
    }

    /**
     * Generate simple game using this board as setup in the root node.
     * Active area information is not used.
     * @return generated game
     */
    public Game getAsGame() {
        final Game g = new Game(sizeX, sizeY);
        final GameEditor edit = g.getBackgroundEditor();
        // The editor is committed in finally so it is released even if building the setup throws.
        try {
            final Node n = g.getRootNode();
            BoardObjectArray<BoardSetup> moves = new BoardObjectArray<BoardSetup>();
            int c;
            for (int cx = 0; cx < sizeX; ++cx) {
                for (int cy = 0; cy < sizeY; ++cy) {
                    c = getMoveColor(cx, cy);
                    if (c > 0) {
                        final BoardSetup stone = new BoardSetup(c, BoardPosition.getPosition(cx, cy));
                        moves.add(stone);
                    }
                }
            }
            // An empty board adds no setup property to the root node.
            if (!moves.isEmpty()) {
                ValueSetup vs = new ValueSetup();
                vs.setMove(moves);
                edit.editPropertyChange(n, vs);
            }
        } finally {
            edit.commit();
        }
        return g;
    }

    public void printBoard(final PrintStream ps) {
        printBoard(ps, false);
    }

    /**
     * Print simple console board dump for this.
     * @param ps the console
     * @param printAct true to print active status, false = ignore
     */
    public void printBoard(final PrintStream ps, final boolean printAct) {
        ps.println("board:" + sizeX + " " + sizeY + " " + getClass().getName());
        for (int cx = 0; cx < sizeX; ++cx) {
            if (printAct) {
                ps.print("---");
            }
            ps.print("+-");
        }
        ps.println();
        for (int cy = 0; cy < sizeY; ++cy) {
            for (int cx = 0; cx < sizeX; ++cx) {
                final int s = getMoveColor(cx, cy);
                final int a = getActiveStatus(cx, cy);
                if (printAct) {
                    ps.format("%3d", a);
                }
                // Upper-case symbols and comma mark active points, lower case and dot inactive
                // ones; a trailing ! marks selection.
                if (a > 0) {
                    if (s == 0) ps.print(",");
                    else if (s == 2) ps.print("O");
                    else if (s == 1) ps.print("X");
                    else ps.print("?");
                } else {
                    if (s == 0) ps.print(".");
                    else if (s == 2) ps.print("o");
                    else if (s == 1) ps.print("x");
                    else ps.print("?");
                }
                if (isSelected(cx, cy)) {
                    ps.print("!");
                } else {
                    ps.print(" ");
                }
            }
            ps.println("*");
        }
        for (int cx = 0; cx < sizeX; ++cx) {
            if (printAct) {
                ps.print("---");
            }
            ps.print("--");
        }
        ps.println();
    }

    public void printBoard(final PrintStream ps, final BoardPosition pos) {
        printBoard(ps, pos.getX(), pos.getY());
    }

    /**
     * Print simple console board dump for this, marking the
     * given location with upper case symbols.
     * @param ps the console
     * @param x location x coordinate
     * @param y location y coordinate
     */
    public void printBoard(final PrintStream ps, final int x, final int y) {
        ps.println("board:" + sizeX + " " + sizeY + " " + getClass().getName());
        for (int cx = 0; cx < sizeX; ++cx) {
            ps.print("--");
        }
        ps.println();
        for (int cy = 0; cy < sizeY; ++cy) {
            for (int cx = 0; cx < sizeX; ++cx) {
                final int s = getMoveColor(cx, cy);
                if (cx == x && cy == y) {
                    if (s == 0) ps.print(", ");
                    else if (s == 2) ps.print("O ");
                    else if (s == 1) ps.print("X ");
                    else ps.print("? ");
                } else {
                    if (s == 0) ps.print(". ");
                    else if (s == 2) ps.print("o ");
                    else if (s == 1) ps.print("x ");
                    else ps.print("? ");
                }
            }
            ps.println();
        }
        for (int cx = 0; cx < sizeX; ++cx) {
            ps.print("--");
        }
        ps.println();
    }
}
