/*
 * Extends Properties with a LinkedHashSet of keys in first-put order. put, remove and clear keep
 * that set in step with the table. keySet, keys and entrySet read the set instead of the hash
 * order of the table.
 */
package net.alromex.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Properties that keep their keys in the order they were first put (or read by load):
 * keySet, keys, entrySet, and so also store, list them in that order.
 */
public class OrderedProperties extends java.util.Properties {
    private static final long serialVersionUID = 1L;

    private final LinkedHashSet<Object> order = new LinkedHashSet<Object>();

    public OrderedProperties() {
    }

    @Override
    public synchronized Object put(final Object key, final Object value) {
        Object old = super.put(key, value);
        // Putting an existing key again leaves it where it was first added, since
        // LinkedHashSet.add does not move a present element.
        order.add(key);
        return old;
    }

    @Override
    public synchronized Object remove(final Object key) {
        order.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized void clear() {
        order.clear();
        super.clear();
    }

    @Override
    public synchronized Set<Object> keySet() {
        // Each call returns a copy of the order, so later puts or removes do not show in a view
        // already handed out.
        return Collections.unmodifiableSet(new LinkedHashSet<Object>(order));
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        return Collections.enumeration(new LinkedHashSet<Object>(order));
    }

    @Override
    public synchronized Set<Map.Entry<Object, Object>> entrySet() {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (Object key : order) {
            // The value comes from the table itself; the order set holds only keys.
            map.put(key, super.get(key));
        }
        return Collections.unmodifiableSet(map.entrySet());
    }
}
