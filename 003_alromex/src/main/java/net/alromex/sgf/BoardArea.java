/*
 * Represents a region of the board as an inclusive rectangle of x and y bounds, with ComplexArea
 * as the subclass for arbitrary point sets. Single points are served from a lazily filled 52 by 52
 * cache so that they are shared instances, and other rectangles are created fresh. Set operations
 * such as intersection and union take a fast path on bounds when both sides are rectangles, and
 * otherwise fall back to point sets and return a ComplexArea. Points are produced through
 * BoardPosition's cache, and transforms go through BoardTransform.
 */
package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.alromex.sgf.view.BoardTransform;

public class BoardArea implements Serializable, Iterable<BoardPosition> {

    /**
     * Inclusive bounds, stored as bytes; for a plain rectangle the invariant low <= high holds on
     * both axes.
     */
    protected byte lowX, highX, lowY, highY;

    protected BoardArea() {
    }

    /**
     * True means the four bounds fully describe the area. ComplexArea returns false, which forces
     * intersection and union onto their set paths.
     */
    protected boolean isSimple() {
        return true;
    }

    private BoardArea(int x, int y) {
        lowX = (byte) x;
        highX = (byte) x;
        lowY = (byte) y;
        highY = (byte) y;
    }

    /**
     * Normalizes the corners, so (5,2,1,7) becomes low (1,2) and high (5,7).
     */
    private BoardArea(int lx, int ly, int hx, int hy) {
        lowX = (byte) Math.min(lx, hx);
        lowY = (byte) Math.min(ly, hy);
        highX = (byte) Math.max(lx, hx);
        highY = (byte) Math.max(ly, hy);
    }

    /**
     * A deserialized single-point area is replaced by the cached instance, so it stays identical
     * to what getArea returns.
     */
    private Object readResolve() throws ObjectStreamException {
        if (isSingle()) {
            return getArea(lowX, lowY);
        }
        return this;
    }
    /**
     * Lazily created on first use, with one slot per coordinate pair in 0..51.
     */
    private static BoardArea[][] cache; // for integers 0..51

    private static synchronized void initConst() {
        if (cache == null) {
            cache = new BoardArea[52][52];
        }
    }

    private static synchronized void initConst(int x, int y) {
        if (cache[x][y] == null) {
            cache[x][y] = new BoardArea(x, y);
        }
    }

    /**
     * The null checks outside the synchronized helpers avoid locking once a slot is filled.
     * Coordinates outside 0..51 throw ArrayIndexOutOfBoundsException.
     */
    public static BoardArea getArea(int x, int y) {
        if (cache == null) {
            initConst(); // only at first time
        }
        if (cache[x][y] == null) {
            initConst(x, y);
        }
        return cache[x][y];
    }

    /**
     * Covers the whole board, from (0,0) to (xsize-1, ysize-1).
     */
    public static BoardArea getArea(GameConf conf) {
        return getArea(0, 0, conf.getXSize() - 1, conf.getYSize() - 1);
    }

    public static BoardArea getArea(BoardPosition p) {
        return getArea(p.getX(), p.getY());
    }

    public static BoardArea getArea(BoardPosition p1, BoardPosition p2) {
        return getArea(p1.getX(), p1.getY(), p2.getX(), p2.getY());
    }

    /**
     * A degenerate rectangle goes to the shared single-point cache; every other call creates a new
     * object.
     */
    public static BoardArea getArea(int lx, int ly, int hx, int hy) {
        if ((lx == hx) && (ly == hy)) {
            return getArea(lx, ly);
        }
        return new BoardArea(lx, ly, hx, hy);
    }

    public boolean isSingle() {
        return lowX == highX && lowY == highY;
    }

    /**
     * A rectangle always holds at least one point; only ComplexArea can be empty.
     */
    public boolean isEmpty() {
        return false;
    }

    public int getLowY() {
        return lowY;
    }

    public int getHighY() {
        return highY;
    }

    public int getLowX() {
        return lowX;
    }

    public int getHighX() {
        return highX;
    }

    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + (int) lowX;
        hash = 89 * hash + (int) highX;
        hash = 89 * hash + (int) lowY;
        hash = 89 * hash + (int) highY;
        return hash;
    }

    /**
     * When the other object is a ComplexArea, the comparison is handed to that class, which
     * compares point sets. A rectangle therefore equals a complex area that holds exactly the same
     * points, in both directions.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof BoardArea)) {
            return false;
        }
        BoardArea area = (BoardArea) obj;
        if (area instanceof ComplexArea) {
            return area.equals(this);
        }
        return (area.highX == highX) && (area.lowX == lowX) &&
                (area.lowY == lowY) && (area.highY == highY);
    }

    public boolean isIncluded(int x, int y) {
        return (lowX <= x) && (highX >= x) && (lowY <= y) && (highY >= y);
    }

    /**
     * Only the other area's bounding box is compared, so for a ComplexArea argument the answer
     * reflects its extent rather than its individual points.
     */
    public boolean containsAll(BoardArea a) {
        return (a.getLowX() >= lowX) && (a.getLowY() >= lowY) &&
                (a.getHighX() <= highX) && (a.getHighY() <= highY);
    }

    public boolean fitsInto(GameConf conf) {
        return (lowX >= 0) && (lowY >= 0) && (highX < conf.getXSize()) && (highY < conf.getYSize());
    }

    public ArrayList<BoardPosition> getAsPointList() {
        // Points come out column by column: (0,0)-(1,1) yields (0,0), (0,1), (1,0), (1,1).
        ArrayList<BoardPosition> pnts = new ArrayList<BoardPosition>((highX - lowX + 1) * (highY - lowY + 1));
        for (int cx = lowX; cx <= highX; cx++) {
            for (int cy = lowY; cy <= highY; cy++) {
                pnts.add(BoardPosition.getPosition(cx, cy));
            }
        }
        return pnts;
    }

    public Set<BoardPosition> getPointSet() {
        HashSet<BoardPosition> pnts = new HashSet<BoardPosition>((highX - lowX + 1) * (highY - lowY + 1));
        for (int cx = lowX; cx <= highX; cx++) {
            for (int cy = lowY; cy <= highY; cy++) {
                pnts.add(BoardPosition.getPosition(cx, cy));
            }
        }
        return pnts;
    }

    public Set<BoardPosition> getAsPointSet() {
        return getPointSet();
    }

    /**
     * Only the two corners are checked, since a rectangle's extent is determined by them.
     */
    public boolean canTransform(BoardTransform trans, GameConf conf) {
        return trans.canRotate(BoardPosition.getPosition(lowX, lowY), conf) && trans.canRotate(BoardPosition.getPosition(highX, highY), conf);
    }

    public BoardArea transform(BoardTransform trans, GameConf conf) {
        // getArea normalizes the rotated corners, so a rotation that swaps which corner is lowest
        // still yields valid low and high bounds.
        return getArea(trans.rotate(BoardPosition.getPosition(lowX, lowY), conf), trans.rotate(BoardPosition.getPosition(highX, highY), conf));
    }

    public BoardArea transformNolimit(BoardTransform trans) {
        return getArea(trans.rotateNolimit(BoardPosition.getPosition(lowX, lowY)), trans.rotateNolimit(BoardPosition.getPosition(highX, highY)));
    }

    public int size() {
        return (highX - lowX + 1) * (highY - lowY + 1);
    }

    public String toString() {
        return "[" + lowX + "," + lowY + "," + highX + "," + highY + ",(" + hashCode() + ")]";
    }

    /**
     * Iterates a freshly built list, so the points come in the column order of getAsPointList.
     */
    public Iterator<BoardPosition> iterator() {
        return getAsPointList().iterator();
    }

    /** find intersection of two board areas.
     * An empty intersection is returned as an empty ComplexArea.
     * @param a another area
     * @return the intersection
     */
    public BoardArea intersection(BoardArea a) {
        // With two rectangles the result is the overlap of the bounds. For example, (0,0,4,4) and
        // (3,2,8,9) give x1=3, y1=2, x2=4, y2=4, which is the rectangle (3,2,4,4).
        if (isSimple() && a.isSimple()) {
            int x1;
            int y1;
            int x2;
            int y2;
            // both simple areas:
            x1 = Math.max(getLowX(), a.getLowX());
            y1 = Math.max(getLowY(), a.getLowY());
            x2 = Math.min(getHighX(), a.getHighX());
            y2 = Math.min(getHighY(), a.getHighY());
            if ((x1 > x2) || (y1 > y2)) { // empty area
                return new ComplexArea();
            }
            return getArea(x1, y1, x2, y2);
        }
        // else use a set representation:
        Set<BoardPosition> aa = new HashSet<BoardPosition>(a.getPointSet());
        aa.retainAll(this.getPointSet());
        return new ComplexArea(aa);
    }

    /**
     * find union area of two board areas.
     * @param a another board area
     * @return union of both
     */
    public BoardArea union(BoardArea a) {
        // Two rectangles keep rectangle form only when one contains the other. Otherwise, for
        // example with (0,0,1,1) and (2,0,3,1), the result is an eight-point ComplexArea even
        // though the points fill a rectangle.
        if (isSimple() && a.isSimple()) {
            // both simple areas:


            if (containsAll(a)) {
                return this;
            }
            if (a.containsAll(this)) {
                return a;
            }

        }
        // else use a set representation:
        Set<BoardPosition> aa = new HashSet<BoardPosition>(a.getPointSet());
        aa.addAll(this.getPointSet());
        return new ComplexArea(aa);
    }

    public String toPackedString() {
        // Points are taken from a hash set, so the two-character pairs appear in no fixed order.
        Set<BoardPosition> pos = getPointSet();
        StringBuilder sb = new StringBuilder(2 * pos.size());
        for (BoardPosition p : pos) {
            sb.append(p.toSGFPos());
        }
        return sb.toString();
    }

    /**
     * Reads consecutive two-character pairs; a trailing odd character is ignored, and an empty
     * string gives an empty ComplexArea. The result is always a ComplexArea, even when the points
     * fill a rectangle.
     */
    public static BoardArea parsePackedString(String a) {
        if (a == null) {
            return null;
        }
        Set<BoardPosition> pos = new HashSet<BoardPosition>(1 + a.length() / 2);
        for (int ct = 0; ct < a.length() - 1; ct += 2) {
            // Coordinates outside 0..51 come back from getPosition as the pass position, and that
            // position is added to the set.
            pos.add(BoardPosition.getSGFPositionNew(a.substring(ct, ct + 2)));
        }
        return new ComplexArea(pos);
    }
}
