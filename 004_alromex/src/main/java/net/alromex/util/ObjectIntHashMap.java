/*
 * Open-addressed map from object keys to int values: keys are placed by hashCode but matched by
 * identity (==), not equals. Subclasses supply a sentinel key that marks deleted slots, so probe
 * chains stay intact after removal. put and remove check load and tombstone counts first and may
 * rebuild the table one level larger, one level smaller or at the same size. get returns NOT_FOUND
 * for a missing or null key, so a stored -1 cannot be told apart from absence.
 */
package net.alromex.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Fast hash map with small memory usage
 */
public abstract class ObjectIntHashMap<K> implements Cloneable, Serializable {
    public static final int NOT_FOUND = -1;

    protected K[] keys;
    protected int[] values;

    protected static final int MAX_LOAD = 90;

    protected int len;
    protected int size;
    protected int mask;
    protected int deletedCount;
    protected int level;
    protected int maxSize;
    protected int minSize;
    protected int maxDeleted;

    protected abstract K getDeletedKey();

    public ObjectIntHashMap() {
        reset(2);
    }

    /**
     * Table length is 2 << level: level 2 gives 8 slots, maxSize 7 (90%) and maxDeleted 24.
     * minSize comes from the size before the reset, so after a rehash the table shrinks once size
     * falls below three quarters of that count.
     */
    protected void reset(int newLevel) {
        this.minSize = this.size * 3 / 4;
        this.size = 0;

        this.level = newLevel;
        len = 2 << level;
        mask = len - 1;
        maxSize = (int) (MAX_LOAD * len / 100L);
        this.deletedCount = 0;
        this.maxDeleted = 20 + len / 2;

        keys = (K[]) new Object[len];
        values = new int[len];
    }

    /**
     * When tombstones outnumber live keys, the table is first rebuilt at the same size. Then, if
     * live plus deleted slots reach maxSize, it grows, because tombstones also lengthen probes.
     */
    void checkSizePut() {
        if (deletedCount > size)
            rehash(level);

        if (size + deletedCount >= maxSize) {
            rehash(level + 1);
        }
    }

    protected void checkSizeRemove() {
        if (size < minSize && level > 0) {
            rehash(level - 1);
        } else if (deletedCount > maxDeleted) {
            rehash(level);
        }
    }

    /**
     * This works because len is a power of two, so the mask keeps the low level+1 bits.
     */
    protected int getIndex(K key) {
        return key.hashCode() & mask;
    }

    /**
     * Put concrete value into hash.
     *
     * If overflow posibility then increase size of hash and rehash.
     *
     * @param key A key to find
     * @param value A concrete value of type integer may be -1
     */
    public void put(K key, int value) {
        checkSizePut();

        int index = getIndex(key);
        // Probe steps grow by one each time (offsets 1, 3, 6, ...), which in a power-of-two table
        // visits every slot before plus exceeds len.
        int plus = 1;
        int deleted = -1;
        while (true) {
            K k = keys[index];

            if (k == null) {
                // The first tombstone seen on the chain is reused, but only once reaching null
                // shows the key is not stored further on.
                if (deleted >= 0) {
                    index = deleted;
                    deletedCount--;
                }
                size++;

                keys[index] = key;
                values[index] = value;
                return;
            }
            if (k == getDeletedKey()) {
                if (deleted < 0) {
                    deleted = index;
                }
            } else if (k == key) {
                values[index] = value;
                return;
            }

            index = (index + plus++) & mask;
            if (plus > len) {
                // Overflow
                throw new RuntimeException("Internal error: hashmap is full");
            }
        }
    }

    /**
     * Remove value by key.
     *
     * If not exists then nothing done
     *
     * @param key A key
     */
    public void remove(K key) {
        if (key == null) return;

        // The shrink check runs before removal, so it sees the size that still includes the key
        // about to go.
        checkSizeRemove();

        int index = getIndex(key);
        int plus = 1;
        while (true) {
            K k = keys[index];
            if (k == key) {
                // The sentinel replaces the key instead of null, so later keys on the same probe
                // chain are still found.
                keys[index] = getDeletedKey();
                deletedCount++;
                size--;
                return;
            }
            if (k == null) {
                return;
            }
            index = (index + plus++) & mask;
            if (plus > len) {
                // Overflow. Still not found.
                return;
            }
        }
    }

    protected void rehash(int newLevel) {
        K[] oldKeys = keys;
        int[] oldValues = values;

        reset(newLevel);

        for (int i = 0; i < oldKeys.length; i++) {
            K k = oldKeys[i];
            if (k != null && k != getDeletedKey()) {
                put(k, oldValues[i]);
            }
        }
    }

    /**
     * Get a value by key.
     *
     * @param key A key to find
     * @return -1 if not found. Any value > -1 is concrete value.
     */
    public int get(K key) {
        if (key == null) return NOT_FOUND;

        int index = getIndex(key);
        int plus = 1;
        while (true) {
            K k = keys[index];

            if (k == null) {
                return NOT_FOUND;
            }
            if (k == key) {
                return values[index];
            }
            index = (index + plus++) & mask;
            if (plus > len) {
                return NOT_FOUND;
            }
        }
    }

    public int size() {
        return this.size;
    }

    public void clear() {
        reset(2);
    }


    /**
     * Fields are restored as written, then the table is rebuilt at the same level so slot
     * positions follow hashCode values in the current process.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        rehash(level);
    }
}
