/*
 * Orders property keys by sort strings registered per key, falling back to plain string order.
 */
package net.alromex.sgf.property;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Sort text up order of property keys
 *
 */

public class TextSorter implements Comparator<String>, Serializable {

    /**
     * Static, so the one table that addOrder creates lazily serves every comparator instance; a
     * later addOrder for the same key replaces its sort string.
     */
    static HashMap<String, String> textSortOrder;

    @Override
    public int compare(String s1, String s2) {
        if (s1.equals(s2)) {
            return 0;
        }
        if (textSortOrder != null) {
            String key1 = textSortOrder.get(s1);
            String key2 = textSortOrder.get(s2);
            // A registered key sorts before an unregistered one: with only "B" registered, "B"
            // comes before "A".
            if (key1 != null || key2 != null) {
                if (key1 == null) {
                    return 1;
                }
                if (key2 == null) {
                    return -1;
                }
                return key1.compareTo(key2);
            }
        }
        return s1.compareTo(s2);
    }

    public static void addOrder(String property, String order) {
        if (textSortOrder == null) {
            textSortOrder = new HashMap<String, String>();
        }
        textSortOrder.put(property, order);
    }

}
