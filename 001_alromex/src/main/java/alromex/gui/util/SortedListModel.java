/*
 * Keeps a list model sorted by a comparator or, without one, by the elements' natural ordering,
 * inserting each element at its binary-search position and firing the matching Swing list events.
 * Lookup, containment and removal also use binary search, so elements match when they compare as
 * zero, not by equals. When an element's sort key changes in place, reposition moves it and
 * announces the move with a removal event that also carries the new index.
 */
package alromex.gui.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SortedListModel<E> extends AbstractListModel {
    private final ArrayList<E> modelArray;

    /**
     * A removal event that also carries the index the element moved to. Listeners that do not
     * check for this subclass see a plain removal.
     */
    public static class ListDataMove extends ListDataEvent {
        int nPos;

        public ListDataMove(Object s, int pos1, int pos2, int newPos) {
            super(s, ListDataEvent.INTERVAL_REMOVED, pos1, pos2);
            nPos = newPos;
        }

        public int getNewPos() {
            return nPos;
        }
    }

    private Comparator<? super E> cmp;


    public SortedListModel() {
        modelArray = new ArrayList<E>();
    }

    public SortedListModel(Comparator<? super E> c) {
        cmp = c;
        modelArray = new ArrayList<E>();
    }

    public int getSize() {
        return modelArray.size();
    }

    public E getElementAt(int index) {
        return modelArray.get(index);
    }

    public List<E> getAll() {
        return Collections.unmodifiableList(modelArray);
    }

    public void add(E element) {
        assert element != null;
        int pos;
        // Without a comparator the elements must be Comparable, or the search throws.
        if (cmp != null)
            pos = Collections.binarySearch(modelArray, element, cmp);
        else
            pos = Collections.binarySearch((List) modelArray, element);
        // A miss returns -(insertion point) - 1; for example -3 becomes index 2.
        if (pos < 0) pos = -pos - 1;
        modelArray.add(pos, element);
        fireIntervalAdded(this, pos, pos);
    }

    public void addAll(Collection<E> coll) {
        Iterator<E> iter = coll.iterator();
        while (iter.hasNext()) {
            add(iter.next());
        }
    }

    public void clear() {
        int len = modelArray.size();
        modelArray.clear();
        fireIntervalRemoved(this, 0, Math.max(0, len - 1));
    }

    public Iterator<E> iterator() {
        return modelArray.iterator();
    }

    private int compareElem(E o1, E o2) {
        if (cmp != null)
            return cmp.compare(o1, o2);
        else
            return ((Comparable) o1).compareTo(o2);
    }

    private int getPos(List<? extends E> lst, E element) {
        if (cmp != null)
            return Collections.binarySearch(lst, element, cmp);
        else
            return Collections.binarySearch((List) lst, element);
    }

    private int getPos(E element) {
        return getPos(modelArray, element);
    }

    public boolean contains(E element) {
        return getPos(element) >= 0;
    }

    public boolean removeElement(E element) {
        int pos = getPos(element);
        if (pos < 0) return false;
        modelArray.remove(pos);
        fireIntervalRemoved(this, pos, pos);
        return true;
    }

    public int indexOf(E elem) {
        int pos = getPos(elem);
        return pos >= 0 ? pos : -1;
    }

    public boolean reposition(E element, int oldPos) {
        // Comparing with the neighbours decides the direction. If the left neighbour is now
        // greater, the search range lies before oldPos; if the right one is smaller, it lies
        // after; otherwise the order still holds.
        int fpos = 0, lpos = modelArray.size();
        if (oldPos > 0 && compareElem(modelArray.get(oldPos - 1), element) > 0) {
            lpos = oldPos;
        }
        else if (oldPos < lpos - 1 && compareElem(element, modelArray.get(oldPos + 1)) > 0) {
            fpos = oldPos + 1;
        }
        else {
            return false; // no need to change anything
        }
        // Searching a range that excludes oldPos keeps binarySearch from finding the element's own
        // stale slot.
        int pos = getPos(modelArray.subList(fpos, lpos), element);
        if (pos < 0) pos = -pos - 1;
        // position within the sub list is relative to its start
        pos += fpos;
        if (pos == oldPos) return false;
        // Worked example: in [1,3,5,7], the element at index 1 has changed to 6, giving fpos 2,
        // sub-list [5,7], insertion point 1 and pos 3. After adding at 3 and removing index 1, the
        // list is [1,5,6,7] and the move is reported from 1 to 2.
        modelArray.add(pos, element);
        fireIntervalAdded(this, pos, pos);
        // Inserting before the old slot shifts that slot one to the right.
        if (pos < oldPos) oldPos++;
        modelArray.remove(oldPos);
        // Once the old slot is removed, a target to its right moves one left.
        if (oldPos < pos) pos--;
        ListDataEvent e = new ListDataMove(
                this, oldPos, oldPos, pos);
        ListDataListener[] list = getListDataListeners();
        // Listeners are called directly because the fire helpers would build a plain event without
        // the new position.
        for (ListDataListener listener : list) {
            listener.intervalRemoved(e);
        }
        return true;
    }

    public Object firstElement() {
        if (modelArray.isEmpty())
            return null;
        else
            return modelArray.get(0);
    }

    public Object lastElement() {
        if (modelArray.isEmpty())
            return null;
        else
            return modelArray.get(modelArray.size() - 1);
    }

}
