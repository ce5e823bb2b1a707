/*
 * Stores a deviation as one short per entry, with x in bits 0-5, y in bits 6-11, color in bits
 * 12-13 and a setup flag in bit 14. Setup entries are kept first, and setupLen counts them.
 * Instances are built through SearchDeviationBuilder; create hands its array over and then drops
 * the builder's reference to it. getPart, getRotated and the list converters read or repack these
 * entries. Equality and hashCode compare the setup region only through setupHash, an
 * order-independent sum, and compare later entries exactly.
 */
package net.alromex.sgf.search;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/*
   This is a list of additional moves as deviations from a search position.
   The moves are stored packed in a short array.

   Search Deviations are immutable and can keep references to the original packed
   short array which should not be changed.
 */
public class SearchDeviation {
    /**
     * Shared zero-length deviation with pos -1; getPart returns it for any empty range.
     */
    public static final SearchDeviation EMPTY = new SearchDeviation(-1, 0, new short[0]);

    private final int pos;
    private final int setupLen; // Setups come before moves.
    private final short[] packed;

    public static class SearchDeviationBuilder {
        private int pos = -1;
        private int setupLen;
        private short[] packed;

        SearchDeviationBuilder() {
        }

        public void setPos(int p) {
            pos = p;
        }

        public void setLength(int len) {
            packed = new short[len];
        }

        public void setContinuation(int inx, int x, int y, int c, boolean setup) {
            // Example: x=3, y=4, c=1 and not a setup pack to 3 | 256 | 4096 = 0x1103. Coordinates
            // must stay within 0-63 or they spill into the next field.
            packed[inx] = (short) (x | (y << 6) | (c << 12) | (setup ? 1 : 0) << 14);
        }

        public void setSetupLen(int slen) {
            setupLen = slen;
        }

        public void setRaw(int inx, int val) {
            packed[inx] = (short) val;
        }

        /**
         * Keeps only objects whose x is below sx and y is below sy, and marks entries with n == 0
         * as setups.
         */
        public void setBoardObject(BoardObjectMsg[] c, int sx, int sy) {
            ArrayList<BoardObjectMsg> posList = new ArrayList<BoardObjectMsg>(c.length);
            for (BoardObjectMsg cc : c) {
                BoardPosition pp = cc.getPosition();
                if (pp.getX() < sx &&
                        pp.getY() < sy) {
                    posList.add(cc);
                }
            }
            setLength(posList.size());

            // The BoardObjectMsg can have the setup in the middle of the moves, but this object
            // requires the setups are all at the front.
            setupLen = 0;
            for (int ct = 0; ct < posList.size(); ct++) {
                BoardObjectMsg cc = posList.get(ct);
                BoardPosition pp = cc.getPosition();
                boolean setup = cc.getN() == 0;
                setContinuation(ct, pp.getX(), pp.getY(), cc.getC(), setup);
                if (setup) {
                    // setupLen ends as one past the last setup seen, without reordering. For
                    // entries [move, setup, move] it becomes 2, which counts the leading move as
                    // part of the setup region.
                    setupLen = ct + 1;
                }
            }
        }

        public SearchDeviation create() {
            SearchDeviation sd = new SearchDeviation(pos, setupLen, packed);
            // The builder no longer holds the array, so later calls cannot change the new
            // deviation; another setLength is needed before reuse.
            packed = null; // Set null to prevent modification.
            return sd;
        }
    }

    public static SearchDeviationBuilder getBuilder() {
        return new SearchDeviationBuilder();
    }

    SearchDeviation(int p, int slen, short[] pp) {
        pos = p;
        setupLen = slen;
        packed = pp;
    }

    /**
     * Shares the packed array instead of copying it, which relies on deviations being immutable.
     */
    public SearchDeviation(SearchDeviation sd) {
        this.pos = sd.pos;
        this.setupLen = sd.setupLen;
        this.packed = sd.packed;
    }

    public int getPos() {
        return pos;
    }

    public int getLength() {
        return packed.length;
    }

    public int getX(int inx) {
        return 0x3f & packed[inx];
    }

    public int getY(int inx) {
        return 0x3f & (packed[inx] >> 6);
    }

    public int getColor(int inx) {
        return 3 & (packed[inx] >> 12);
    }

    public boolean isSetup(int inx) {
        return (1 & (packed[inx] >> 14)) != 0;
    }

    public int getSetupLen() {
        return setupLen;
    }

    public BoardPosition getPosition(int inx) {
        return BoardPosition.getPosition(getX(inx), getY(inx));
    }

    public Set<BoardPosition> getPositions() {
        HashSet<BoardPosition> plist = new HashSet<BoardPosition>(packed.length);
        for (int ct = 0; ct < packed.length; ct++) {
            plist.add(BoardPosition.getPosition(getX(ct), getY(ct)));
        }
        return plist;
    }

    public List<BoardPosition> getPositionList() {
        ArrayList<BoardPosition> plist = new ArrayList<BoardPosition>(packed.length);
        for (int ct = 0; ct < packed.length; ct++) {
            plist.add(BoardPosition.getPosition(getX(ct), getY(ct)));
        }
        return plist;
    }

    /**
     * Setup entries become BoardSetup objects. Other entries become BoardMove objects numbered
     * from 1, counting only the non-setup entries.
     */
    public List<BoardSetup> getMoveList() {
        ArrayList<BoardSetup> plist = new ArrayList<BoardSetup>(packed.length);
        int moveNro = 1;
        for (int ct = 0; ct < packed.length; ct++) {
            BoardSetup bs;
            if (isSetup(ct)) {
                bs = new BoardSetup(getColor(ct), BoardPosition.getPosition(getX(ct), getY(ct)));
            } else {
                bs = new BoardMove(getColor(ct), BoardPosition.getPosition(getX(ct), getY(ct)), moveNro++);
            }
            plist.add(bs);
        }
        return plist;
    }

    /**
     * Example: with setupLen 3, getPart(2, 5) keeps setupLen min(1, 3) = 1. getPart(4, 6) leaves
     * it at the builder default of 0 because the range starts after the setups.
     */
    public SearchDeviation getPart(int start, int end) {
        if (start == end) {
            return EMPTY;
        }
        if (start == 0 && end >= getLength()) {
            return this; // Return self if returning whole thing.
        }
        SearchDeviationBuilder builder = getBuilder();
        builder.setPos(getPos());
        builder.setLength(end - start);
        if (setupLen > start) {
            builder.setSetupLen(Math.min(setupLen - start, end - start));
        }
        for (int ct = start; ct < end; ct++) {
            builder.setRaw(ct - start, packed[ct]);
        }
        return builder.create();
    }

    public SearchDeviation getPart(int len) {
        return getPart(0, len);
    }

    /**
     * Returns null rather than an empty array when there are no entries. Setup entries get n = 0,
     * as setBoardObject expects.
     */
    public BoardObjectMsg[] getBoardObject() {
        BoardObjectMsg[] c = null;
        if (getLength() > 0) {
            c = new BoardObjectMsg[getLength()];
            for (int ct = 0; ct < getLength(); ct++) {
                c[ct] = new BoardObjectMsg(getX(ct), getY(ct), getColor(ct),
                        isSetup(ct) ? 0 : 1);
            }
        }
        return c;
    }

    public SearchDeviation getRotated(BoardTransform trans) {
        SearchDeviationBuilder builder = getBuilder();
        builder.setLength(getLength());
        builder.setSetupLen(getSetupLen());
        builder.setPos(getPos());
        byte[] wrk = new byte[3];
        for (int ct = 0; ct < getLength(); ct++) {
            wrk[0] = (byte) getX(ct);
            wrk[1] = (byte) getY(ct);
            wrk[2] = (byte) getColor(ct);
            // The x, y and color are read back from wrk after the call, so the transform may
            // change all three, including the color.
            trans.rotate(wrk);
            builder.setContinuation(ct, wrk[0], wrk[1], wrk[2], isSetup(ct));
        }
        return builder.create();
    }

    /**
     * Returns how many leading entries match, or 0 when the setup count or setup hash differs.
     * Example: with no setups, entries a b c against a b d give 2. When the setups match but the
     * first moves differ, the result is setupLen.
     */
    public int getEqualStartLen(SearchDeviation dev) {
        if (this == dev) {
            return getLength();
        }
        if (getSetupLen() == dev.getSetupLen() &&
                setupHash() == dev.setupHash()) {
            int len = Math.min(getLength(), dev.getLength());
            // No need to test the setup values, they equal the hash.
            for (int ct = getSetupLen(); ct < len; ct++) {
                if (packed[ct] != dev.packed[ct]) {
                    return ct;
                }
            }
            return len;
        }
        return 0;
    }

    /**
     * A sum of per-stone hash changes, so the same setup stones in any order give the same value,
     * and an empty setup gives 0.
     */
    public long setupHash() {
        long h = 0;
        for (int ct = 0; ct < getSetupLen(); ct++) {
            h += AbstractBoard.moveHashChange(getColor(ct), getPosition(ct));
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SearchDeviation)) {
            return false;
        }
        SearchDeviation m = (SearchDeviation) obj;
        if (getSetupLen() != m.getSetupLen() ||
                getLength() != m.getLength()) {
            return false;
        }
        // Only the non-setup entries are compared directly; the setup region is compared through
        // setupHash afterwards.
        for (int ct = getSetupLen(); ct < getLength(); ct++) {
            if (packed[ct] != m.packed[ct]) {
                return false;
            }
        }
        return setupHash() == m.setupHash();
    }

    @Override
    public int hashCode() {
        // Built from the same setupHash and exact move entries that equals compares, so equal
        // deviations get equal hash codes.
        int h = 65 + (int) setupHash(); // This hash is 0 if no setup moves.
        for (int ct = getSetupLen(); ct < getLength(); ct++) {
            h = 31 * h + packed[ct];
        }
        return h;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SearchDeviation[");
        for (int ct = 0; ct < getLength(); ct++) {
            if (ct > 0) {
                sb.append(" ");
            }
            sb.append(Integer.toHexString(packed[ct]));
        }
        sb.append("]");
        return sb.toString();
    }
}
