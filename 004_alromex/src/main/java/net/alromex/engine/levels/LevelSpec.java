/*
 * Identifies a level by its collection name and level number. equals and hashCode both use exactly
 * these two values, so specs can key hash maps, and toString renders them as name@level, for
 * example name@3.
 */
package net.alromex.engine.levels;

import java.io.Serializable;

public class LevelSpec extends LevelBase implements Serializable {

    public LevelSpec(LevelBase spec) {
        super(spec);
    }

    public LevelSpec(String sg, int l) {
        super(sg, l);
    }

    public LevelSpec(String sg) {
        super(sg);
    }

    public String toString() {
        return getCollectionName() + "@" + level;
    }

    public boolean equals(Object o) {
        if (!(o instanceof LevelSpec))
            return false;
        LevelSpec ls = (LevelSpec) o;
        return ls.level == level && ls.collectionName.equals(getCollectionName());
    }

    public int hashCode() {
        return collectionName.hashCode() + 101 * level;
    }
}
