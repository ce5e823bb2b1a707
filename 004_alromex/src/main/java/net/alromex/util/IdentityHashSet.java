/*
 * Keeps the set as the keys of an IdentityHashMap whose values are all Boolean.TRUE. Each set
 * operation is one map call, so membership is decided by ==, not equals.
 */
package net.alromex.util;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;

/**
 * A set that compares its elements by identity (==), not by equals.
 */
public class IdentityHashSet<E> extends AbstractSet<E> {
    private final IdentityHashMap<E, Boolean> map = new IdentityHashMap<E, Boolean>();

    public IdentityHashSet() {
    }

    @Override
    public boolean add(final E e) {
        // put returns null only when the key was absent, because stored values are never null, so
        // adding the same object again returns false.
        return map.put(e, Boolean.TRUE) == null;
    }

    @Override
    public boolean contains(final Object o) {
        return map.containsKey(o);
    }

    @Override
    public boolean remove(final Object o) {
        return map.remove(o) != null;
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
