/*
 * Per-database status: an ordered map from a type key to a record that holds only a count.
 */
package net.alromex.protocols.json.search;

import java.util.LinkedHashMap;

public class DatabaseStatus {

    public static class DatabaseTypeStatus {
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int s) {
            count = s;
        }
    }

    /**
     * Final and created up front, so it is never null; callers fill it through the getter, which
     * returns this live map.
     */
    private final LinkedHashMap<String, DatabaseTypeStatus> sgfStatus = new LinkedHashMap<>();

    public LinkedHashMap<String, DatabaseTypeStatus> getSgfStatus() {
        return sgfStatus;
    }

}
