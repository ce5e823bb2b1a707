/*
 * Maps each key to an insertion-ordered set of values, and the keys themselves also keep insertion
 * order. addValue creates the set on first use and returns true only when the pair was already
 * present; contains checks one pair.
 */
package net.alromex.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class MultivaluedHashMap<K, V> extends LinkedHashMap<K, LinkedHashSet<V>> implements Serializable {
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
