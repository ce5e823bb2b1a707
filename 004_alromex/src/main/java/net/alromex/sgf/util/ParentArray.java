package net.alromex.sgf.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * A list whose elements belong to the parent of the list while they are in it. Subclasses
 * decide how an element is attached to the parent, detached from it and cloned.
 * <p>
 * Every change goes through add(int,T), set and remove(int), so elements added are attached
 * and elements removed are detached, whichever list method is used.
 */
public abstract class ParentArray<T> extends AbstractList<T> implements RandomAccess, Cloneable, Serializable {

	private ArrayList<T> elements;

	private Object parent = null;

	public ParentArray() {
		elements = new ArrayList<T>();
	}

	public ParentArray(int size) {
		elements = new ArrayList<T>(size);
	}

	/** Creates the list with the elements of c, attached to no parent. */
	public ParentArray(Collection<? extends T> c) {
		// elements must exist before addAll, which goes through add(int,T) and calls
		// setElementParent while parent is still null.
		elements = new ArrayList<T>(c.size());
		addAll(c);
	}

	/** Returns the parent of this list, or null. */
	public Object getParent() {
		return parent;
	}

	/** Detaches all elements from the old parent and attaches them to the new one.
	 * @param o New parent, may be null.
	 */
	public void setParent(Object o) {
		// Detach first, so resetElementParent still sees the old parent.
		for (T e : elements) {
			resetElementParent(e);
		}
		parent = o;
		for (T e : elements) {
			setElementParent(e);
		}
	}

	/** Returns a copy of the element for a cloned list. */
	protected abstract T cloneElement(T e);

	/** Detaches the element from the parent of this list. */
	protected abstract void resetElementParent(T e);

	/** Attaches the element to the parent of this list. */
	protected abstract void setElementParent(T e);

	@Override
	public T get(int index) {
		return elements.get(index);
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public T set(int index, T e) {
		T old = elements.get(index);
		// Setting the same element again detaches it and then attaches it again. A replace leaves
		// modCount unchanged, as in ArrayList.
		resetElementParent(old);
		setElementParent(e);
		elements.set(index, e);
		return old;
	}

	@Override
	public void add(int index, T e) {
		// modCount lets AbstractList's iterators detect structural changes.
		setElementParent(e);
		elements.add(index, e);
		modCount++;
	}

	@Override
	public T remove(int index) {
		// The removal happens first, so a bad index throws before any element is detached.
		T old = elements.remove(index);
		modCount++;
		resetElementParent(old);
		return old;
	}

	/** Clones the list and its elements. The clone has no parent.
	 * @return New list that is cloned.
	 */
	@Override
	public Object clone() {
		try {
			@SuppressWarnings("unchecked")
			ParentArray<T> c = (ParentArray<T>) super.clone();
			// super.clone shares the fields, so elements must be replaced or both lists would
			// share one ArrayList.
			c.parent = null;
			c.elements = new ArrayList<T>(elements.size());
			for (T e : elements) {
				c.elements.add(cloneElement(e));
			}
			return c;
		} catch (CloneNotSupportedException ex) {
			// Cannot happen, the list is Cloneable.
			throw new java.lang.InternalError(ex);
		}
	}
}
