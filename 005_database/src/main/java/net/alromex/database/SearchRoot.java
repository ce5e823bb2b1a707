/*
 * Immutable description of one directory root to index: its path, whether zip archives found under
 * it are indexed, and a priority. The two-argument constructor sets priority to 0, and toString
 * returns just the path.
 */
package net.alromex.database;

/**
 * Root of a path to be scanned.
 */
public class SearchRoot {
    private final String path;
    private final boolean indexZip;
    private final int priority;

    public SearchRoot(String rootPath, boolean zip) {
        this.path = rootPath;
        this.indexZip = zip;
        this.priority = 0;
    }
    public SearchRoot(String rootPath, boolean zip, int pri) {
        this.path = rootPath;
        this.indexZip = zip;
        this.priority = pri;
    }

    public String getPath() {
        return path;
    }

    public boolean isIndexZip() {
        return indexZip;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
