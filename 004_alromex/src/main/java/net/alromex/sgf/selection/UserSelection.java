/*
 * Keeps the user's current selection in three separate parts: selected board objects, two board
 * areas (a "point" area and a larger "area"), and a contiguous range of child locations under one
 * parent location. The point and area fields are kept non-null: their setters and
 * clearBoardSelection replace null with an empty ComplexArea, and the merge methods toggle a
 * region in or out. The location range is stored as start and end indices with a lazily built set
 * cache, which is discarded whenever the range is replaced. Within this class, only
 * deleteBoardObjects and deleteNodes notify listeners; the setters and clear methods change state
 * silently.
 */
package net.alromex.sgf.selection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.util.EventMulticaster;
import net.alromex.util.IdentityHashSet;

public class UserSelection {
	/**
	 * Null means no objects are selected; getObjects then hands out a shared immutable empty list
	 * instead.
	 */
	private ArrayList<BoardObject> objects;
	private ComplexArea point = new ComplexArea();
	private ComplexArea area = new ComplexArea();
	/**
	 * Parent of the selected location range; the range runs from locationStart inclusive to
	 * locationEnd exclusive.
	 */
	private Location locationParent;
	private int locationStart;
	private int locationEnd;
	private ArrayList<Location> nodes;
	/**
	 * Set view of nodes, built on demand by getLocationSet and reset to null whenever nodes is
	 * replaced.
	 */
	private HashSet<Location> nodeSet;
	private static final List<BoardObject> emptyList = Collections.emptyList();
	/**
	 * Decides whether getVisibleObjectSet counts only "Move" objects or every selected object.
	 */
	private boolean automaticSelection = true;

	public boolean isAutomaticSelection() {
		return automaticSelection;
	}

	public void setAutomaticSelection(boolean automaticSelection) {
		this.automaticSelection = automaticSelection;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it change the selection.
	 */
	public List<BoardObject> getObjects() {
		if (objects == null) return emptyList;
		return objects;
	}

	/**
	 * Counts and logs objects that have no family value or no node; it is called only inside an
	 * assert, so it runs only when assertions are enabled.
	 */
	private int countUnownedObjects(Collection<BoardObject> col) {
		int cnt = 0;
		for (Iterator<BoardObject> iter = col.iterator();iter.hasNext();) {
			BoardObject bo = iter.next();
			if (bo.getFamilyValue() == null || bo.getNode() == null) {
				SGFUtil.printLog("problem with " + bo.toString());
				SGFUtil.printLog("problem with " + bo.getFamilyValue() + " " + bo.getNode());
				cnt++;
			}
		}
		return cnt;
	}

	public void setObjects(ArrayList<BoardObject> obj) {
		assert (countUnownedObjects(obj) == 0);
		objects = obj;
	}

	/**
	 * Keeps objects for which isOneOfTypes matches; with prune set, the selection is replaced by a
	 * copy of the filtered list, so the returned list and the stored list stay separate. Null
	 * types returns the stored list itself.
	 */
	public ArrayList<BoardObject> getObjects(String[] types, boolean prune) {
		if (types == null) return objects;
		ArrayList<BoardObject> filt = new ArrayList<BoardObject>();
		for(Iterator<BoardObject> iter = getObjects().iterator();iter.hasNext();) {
			BoardObject bo = iter.next();
			if (bo.isOneOfTypes(types)) filt.add(bo);
		}
		if (prune) setObjects(new ArrayList<BoardObject>(filt));
		return filt;
	}

	/**
	 * Unlike the list filter above, this matches each object's getType against the given names by
	 * exact string equality.
	 */
	public Set<BoardObject> getObjectSet(String[] types) {
		Set<BoardObject> set = new IdentityHashSet<BoardObject>();
		if (objects != null) {
			if (types == null) {
				set.addAll(getObjects());
			} else {
				for(Iterator<BoardObject> iter = getObjects().iterator();iter.hasNext();) {
					BoardObject bo = iter.next();
					for (String type : types) {
						if (type.equals(bo.getType())) {
							set.add(bo);
							break;
						}
					}
				}
			}
		}
		return set;
	}

	// if automatic selection is on, only Move objects are counted as visible
	public Set<BoardObject> getVisibleObjectSet() {
		if (isAutomaticSelection()) {
			return getObjectSet(new String[] {"Move"});
		} else {
			return getObjectSet(null);
		}
	}

	public ComplexArea getPoint() {
		return point;
	}

	public void setPoint(ComplexArea a) {
		if (a == null) {
			point = new ComplexArea();
		} else {
			point = a;
		}
	}

	/**
	 * Toggles: if point already holds every cell of a, all of a is removed and false is returned;
	 * otherwise all of a is added and true is returned. Example: point holds (3,3) and a covers
	 * (3,3)-(4,3), so a is added; merging the same a again removes both cells.
	 */
	public boolean mergePoint(BoardArea a)
	{
		boolean add = true;
		if(point.containsAll(a)) add = false;
		if(add) {
			point = point.addArea(a);
		} else {
			point = point.removeArea(a);
		}
		return add;
	}

	public ComplexArea getArea() {
		return area;
	}

	public void setArea(BoardArea a) {
		if (a == null) {
			area = new ComplexArea();
		} else {
			area = new ComplexArea(a);
		}
	}

	public boolean mergeArea(BoardArea a)
	{
		boolean add = true;
		if(area.containsAll(a)) add = false;
		if(add) {
			area = area.addArea(a);
		} else {
			area = area.removeArea(a);
		}
		return add;
	}

	/**
	 * single routes the toggle to the point area, otherwise to the larger area.
	 */
	public boolean merge(BoardArea a, boolean single)
	{
		if(single) return mergePoint(a);
		return mergeArea(a);
	}

	/**
	 * Union of area and point; with includeObjects it also adds each selected object's start and
	 * end positions when they lie on the board.
	 */
	public ComplexArea getTotalArea(boolean includeObjects)
	{
		ComplexArea ca = area.addArea(point);
		if(includeObjects) {
			List<BoardObject> obj = getObjects();
			ArrayList<BoardPosition> p = new ArrayList<BoardPosition>();
			if(obj != null) {
				for(int ct = 0;ct < obj.size();ct++) {
					BoardObject a = objects.get(ct);
					BoardPosition pos = a.getPosition();
					if (pos.isBoard()) p.add(pos);
					pos = a.getEndPosition();
					if (pos.isBoard()) p.add(pos);
				}
			}
			if (p.size() > 0) {
				ca = ca.addArea(ComplexArea.createArea(p));
			}
		}
		return ca;
	}

	public BoardArea getBoundingArea(boolean includeObjects)
	{
		ComplexArea ca = getTotalArea(includeObjects);
		int minX, minY, maxX, maxY;
		minX = ca.getLowX();
		minY = ca.getLowY();
		maxX = ca.getHighX();
		maxY = ca.getHighY();
		// An empty area reports low bounds above high bounds, so null signals that nothing is
		// selected.
		if(minX > maxX) return null;
		return BoardArea.getArea(minX,minY,maxX,maxY);
	}

	public BoardArea getCombinedArea()
	{
		return area.addArea(point);
	}

	/**
	 * Only the larger area counts here; point selections alone give false.
	 */
	public boolean isLargeSelections() {
		return (!area.isEmpty());
	}

	public boolean isSelectedArea(int x,int y)
	{
		return area.isIncluded(x,y);
	}

	public boolean isSelectedPoint(int x,int y)
	{
		return(point.isIncluded(x,y));
	}

	public boolean isObjectSelected(BoardArea area)
	{
		if(objects == null) return false;
		for(int ct = 0;ct < objects.size();ct++) {
			BoardObject a = objects.get(ct);
			if(a.isSelectedWith(area)) return true;
		}
		return false;
	}

	public boolean isObjectSelected(int x,int y)
	{
		return isObjectSelected(BoardArea.getArea(x,y));
	}

	/**
	 * Collects the positions of selected objects plus every cell of the area and point union, then
	 * removes the positions of objects that belong to exNode and have one of the excluded types.
	 * Example: a selected Move at (2,2) on exNode with exclude {"Move"} leaves (2,2) out even if
	 * the area also covers it.
	 */
	public HashSet<BoardPosition> getVisibleSelection(String[] exclude, Node exNode) {
		HashSet<BoardPosition> exSet = new HashSet<BoardPosition>();
		HashSet<BoardPosition> incSet = new HashSet<BoardPosition>();
		List<BoardObject> objList = getObjects();
		for (int ct = 0;ct < objList.size();ct++) {
			BoardObject bobj = objList.get(ct);
			if (exclude != null && bobj.getNode() == exNode && bobj.isOneOfTypes(exclude)) {
				exSet.add(bobj.getPosition());
			} else {
				incSet.add(bobj.getPosition());
			}
		}
		BoardArea a = getTotalArea(false);
		if (a != null) {
			// Scans the bounding rectangle and keeps only included cells, because the combined
			// area need not be rectangular.
			for (int cx = a.getLowX();cx <= a.getHighX();cx++) {
				for (int cy = a.getLowY();cy <= a.getHighY();cy++) {
					if (a.isIncluded(cx,cy)) incSet.add(BoardPosition.getPosition(cx,cy));
				}
			}
		}
		incSet.removeAll(exSet);
		return incSet;
	}

	public boolean isVisibleSelection(String[] exclude, Node exNode) {
		return (getVisibleSelection(exclude, exNode).size() > 0);
	}

	public void moveSelection(BoardTransform trans, GameConf conf)
	{
		area = (ComplexArea)area.transform(trans, conf);
		point = (ComplexArea)point.transform(trans, conf);
	}

	/**
	 * The event fires whenever both collections are non-empty, even if none of del was actually
	 * selected.
	 */
	public void deleteBoardObjects(Collection<BoardObject> del)
	{
		if (del == null || del.isEmpty() || objects == null || objects.isEmpty()) return;
		objects.removeAll(del);
		fireUserSelectionModified();
	}

	/**
	 * Drops objects whose node is null, without notifying listeners.
	 */
	public void deleteDeletedBoardObjects()
	{
		if (objects == null || objects.isEmpty()) return;
		for (Iterator<BoardObject> iter = getObjects().iterator();iter.hasNext();) {
			BoardObject b = iter.next();
			Node n = b.getNode();
			if (n == null) iter.remove();
		}
	}

	public ArrayList<Location> getLocations()
	{
		return nodes;
	}

	public HashSet<Location> getLocationSet() {
		if (nodeSet == null) {
			if (nodes == null) {
				nodeSet = new HashSet<Location>();
			} else {
				nodeSet = new HashSet<Location>(nodes);
			}
		}
		return nodeSet;
	}

	public boolean isLocationSelected(Location n)
	{
		return getLocationSet().contains(n);
	}

	/**
	 * Walks from n up through its parents; true if n or any ancestor is in the selected set.
	 */
	public boolean isLocationInsideSelection(Location n)
	{
		HashSet<Location> selected = getLocationSet();
		while (n != null) {
			if (selected.contains(n)) return true;
			n = n.getParent();
		}
		return false;
	}

	public int getLocationStart()
	{
		return locationStart;
	}

	public int getLocationEnd()
	{
		return locationEnd;
	}

	public Location getLocationParent()
	{
		return locationParent;
	}

	/**
	 * Limits are inclusive and may come in either order; they become a half-open range. Example:
	 * limits 5 and 2 give start 2 and end 6, so getNodeRange(2,6) is requested. The cache is
	 * dropped so the next query rebuilds it from the new list.
	 */
	public void setLocationSelection(Location parent, int limit1, int limit2)
	{
		assert(limit1 >= 0 && limit2 >= 0);
		assert(parent != null);
		locationParent = parent;
		locationStart = Math.min(limit1, limit2);
		locationEnd = Math.max(limit1, limit2) + 1;
		nodes = parent.getNodeRange(locationStart, locationEnd);
		nodeSet = null;
	}

	/**
	 * Removes the nodes and updates the cache in place, then shrinks the end so that it equals
	 * start plus the remaining count. Example: with start 2, end 6 and one node deleted, end
	 * becomes 5. Objects whose node is null or was deleted leave the object selection as well.
	 */
	public void deleteNodes(Collection<Location> del)
	{
		if (del == null || del.isEmpty() || nodes == null || nodes.isEmpty()) return;
		nodes.removeAll(del);
		if (nodeSet != null) nodeSet.removeAll(del);
		locationEnd = locationStart + nodes.size();
		for (Iterator<BoardObject> iter = getObjects().iterator();iter.hasNext();) {
			BoardObject b = iter.next();
			Node n = b.getNode();
			if (n == null || del.contains(n)) iter.remove();
		}
		fireUserSelectionModified();
	}

	/**
	 * With a location, the selection becomes that single location under its parent; with null, the
	 * list and cache are cleared but the parent and the indices are kept.
	 */
	public void clearNodeSelection(Location loc)
	{
		if (loc != null) {
			Location parent = loc.getParent();
			int inx = parent.getIndex(loc);
			setLocationSelection(parent, inx, inx);
		} else {
			if (nodes != null) nodes.clear();
			nodeSet = null;
		}
	}

	/**
	 * Resets only the board part; the location selection is untouched.
	 */
	public void clearBoardSelection()
	{
		objects = null;
		area = new ComplexArea();
		point = new ComplexArea();
	}

	public void clearSelection(Location loc)
	{
		clearBoardSelection();
		clearNodeSelection(loc);
	}

	// --------------- bean events ---------------

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}

	// --------------- listener events ---------------
	private final EventMulticaster listenerList = new EventMulticaster();

	public void addUserSelectionListener(UserSelectionListener listener) {
		listenerList.add(UserSelectionListener.class, listener);
	}

	public void removeUserSelectionListener(UserSelectionListener listener) {
		listenerList.remove(UserSelectionListener.class, listener);
	}

	/**
	 * Builds a single event and passes it to each registered UserSelectionListener in turn, from
	 * last to first; getIfType skips entries of other listener types.
	 */
	public void fireUserSelectionModified() {
		if (listenerList.getListenerCount() == 0) return;
		// Process the listeners last to first, notifying
		// those that are interested in this event
		UserSelectionEvent event = new UserSelectionEvent(this);
		for (int i = listenerList.getListenerCount()-1; i >= 0; --i) {
			UserSelectionListener listener = listenerList.getIfType(i, UserSelectionListener.class);
			if (listener != null) {
				listener.selectionModified(event);
			}
		}
	}
}
