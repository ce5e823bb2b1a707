/*
 * Represents a board area as an arbitrary set of positions, while keeping the inherited bound
 * fields as the set's bounding box. Each constructor fills the set and then recomputes the bounds,
 * and the operations that produce areas, such as add, remove and transform, build new instances
 * instead of changing this one. Methods that depend on shape are overridden to use the set, so
 * BoardArea's intersection and union fall back to set logic whenever one side is complex.
 */
package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.alromex.sgf.view.BoardTransform;

public class ComplexArea extends BoardArea implements Serializable {

    /**
     * The source of truth; lowX through highY are recomputed from it by updateMinMax.
     */
    private final HashSet<BoardPosition> areas = new HashSet<BoardPosition>();

    public ComplexArea(BoardArea area) {
        areas.addAll(area.getPointSet());
        updateMinMax();
    }

    public ComplexArea() {
        updateMinMax();
    }

    public ComplexArea(Collection<BoardPosition> pnt) {
        areas.addAll(pnt);
        updateMinMax();
    }

    /**
     * Creates the area of the points: a rectangle when they fill one exactly, else a point set.
     */
    public static BoardArea createArea(Collection<BoardPosition> pnt) {
        ComplexArea area = new ComplexArea(pnt);
        if (!area.isEmpty() && area.size() == (area.highX - area.lowX + 1) * (area.highY - area.lowY + 1)) {
            return getArea(area.lowX, area.lowY, area.highX, area.highY);
        }
        return area;
    }

    @Override
    protected boolean isSimple() {
        return false;
    }

    /**
     * Keeps the deserialized instance as it is.
     */
    private Object readResolve() throws ObjectStreamException {
        return this;
    }

    private void updateMinMax() {
        // Sentinels outside the coordinate range; an empty set leaves low 53 above high -1, so
        // bound-based code sees an inverted box.
        lowX = 53;
        lowY = 53;
        highX = -1;
        highY = -1;
        Iterator<BoardPosition> iter = areas.iterator();
        while (iter.hasNext()) {
            BoardPosition pos = iter.next();
            int x = pos.getX();
            int y = pos.getY();
            if (x < lowX) {
                lowX = (byte) x;
            }
            if (y < lowY) {
                lowY = (byte) y;
            }
            if (x > highX) {
                highX = (byte) x;
            }
            if (y > highY) {
                highY = (byte) y;
            }
        }
    }

    /**
     * Returns a new area and leaves this one unchanged; removeArea works the same way.
     */
    public ComplexArea addArea(BoardArea a) {
        HashSet<BoardPosition> pnt = new HashSet<BoardPosition>(areas);
        pnt.addAll(a.getPointSet());
        return new ComplexArea(pnt);
    }

    public ComplexArea removeArea(BoardArea a) {
        HashSet<BoardPosition> pnt = new HashSet<BoardPosition>(areas);
        pnt.removeAll(a.getPointSet());
        return new ComplexArea(pnt);
    }

    /**
     * Compares point sets. Because the inherited hashCode uses the bounding box, a rectangle and a
     * complex area with equal points have equal bounds, so they also hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoardArea)) {
            return false;
        }
        if (obj instanceof ComplexArea) {
            ComplexArea area = (ComplexArea) obj;
            return area.areas.equals(areas);
        }
        BoardArea area = (BoardArea) obj;
        return area.getPointSet().equals(areas);
    }

    @Override
    public boolean isIncluded(int x, int y) {
        return areas.contains(BoardPosition.getPosition(x, y));
    }

    /**
     * False even when the set holds exactly one point, which keeps complex areas out of the
     * single-point cache path.
     */
    @Override
    public boolean isSingle() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return areas.isEmpty();
    }

    @Override
    public ArrayList<BoardPosition> getAsPointList() {
        return new ArrayList<BoardPosition>(areas);
    }

    /**
     * A read-only live view, so callers that modify the result must copy it first.
     */
    @Override
    public Set<BoardPosition> getPointSet() {
        return Collections.unmodifiableSet(areas);
    }

    /**
     * Tests actual membership of every point, unlike the bounds check in BoardArea.
     */
    @Override
    public boolean containsAll(BoardArea a) {
        return getPointSet().containsAll(a.getPointSet());
    }

    @Override
    public BoardArea transform(BoardTransform trans, GameConf conf) {
        ComplexArea area = new ComplexArea();
        if (!isEmpty()) {
            Iterator<BoardPosition> iter = areas.iterator();
            while (iter.hasNext()) {
                BoardPosition pos = iter.next();
                pos = pos.transform(trans, conf);
                // Points whose transform returns null are dropped, so the result can be smaller
                // than this area.
                if (pos != null) {
                    area.areas.add(pos);
                }
            }
        }
        area.updateMinMax();
        return area;
    }

    @Override
    public BoardArea transformNolimit(BoardTransform trans) {
        ComplexArea area = new ComplexArea();
        if (!isEmpty()) {
            Iterator<BoardPosition> iter = this.areas.iterator();
            while (iter.hasNext()) {
                BoardPosition pos = iter.next();
                // Every point is kept; nulls are not filtered here as they are in transform.
                area.areas.add(pos.transformNolimit(trans));
            }
        }
        area.updateMinMax();
        return area;
    }

    @Override
    public int size() {
        return areas.size();
    }

    @Override
    public Iterator<BoardPosition> iterator() {
        // Iterates the backing set directly, in hash order.
        return this.areas.iterator();
    }
}
