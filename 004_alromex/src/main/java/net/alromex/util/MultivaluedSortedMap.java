/*
 * Offers the same key-to-value-set operations as the hash version, but keeps keys sorted by
 * TreeMap ordering. addValue returns true when the pair already existed.
 */
package net.alromex.util;

import java.util.LinkedHashSet;
import java.util.TreeMap;

public class MultivaluedSortedMap<K, V> extends TreeMap<K, LinkedHashSet<V>> {
    public boolean addValue(K key, V value) {
        LinkedHashSet<V> val = get(key);
        if (val != null && val.contains(value))
            return true;

        if (val == null) {
            val = new LinkedHashSet<>();
            put(key, val);
        }
        val.add(value);
        return false;
    }

    public boolean contains(K key, V value) {
        LinkedHashSet<V> val = get(key);
        return val != null && val.contains(value);
    }
}
