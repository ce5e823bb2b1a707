package net.alromex.util;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * An open addressed hashing implementation for long -> object map.
 */
public class LongToObjectMap<K> extends LongHash {
    protected transient K[] mValues;

    public LongToObjectMap() {
    }

    public LongToObjectMap(final int initialCapacity) {
        super(initialCapacity);
    }

    public LongToObjectMap(final int initialCapacity, final float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    @Override
    public Object clone() {
        @SuppressWarnings("unchecked")
        LongToObjectMap<K> m = (LongToObjectMap<K>) super.clone();
        // The value array is copied so the clone's puts do not reach this map.
        m.mValues = mValues.clone();

        return m;
    }

    @Override
    protected int setUp(final int initialCapacity) {
        int capacity = super.setUp(initialCapacity);
        mValues = (K[]) new Object[capacity];

        return capacity;
    }

    public K put(final long key, final K value) {
        int index = insertionIndex(key);
        return doPut(key, value, index);
    }

    /**
     *
     * Sets the specified key/value mapping only if the specified key is not
     * already associated with a value. If the key is already present, then the
     * current mapping is left intact and the current mapped value is returned.
     * This type of behavior is what HashSet does when given a duplicate. As an
     * added guarantee the old value is returned so that you can test its
     * equality to the given (new) value.
     *
     * @param key
     *            key with which the specified value is to be associated
     * @param value
     *            value to be associated with the specified key
     * @return the previous mapping for that key.
     */
    public K putIfAbsent(final long key, final K value) {
        int index = insertionIndex(key);
        if (index < 0) {
            return mValues[-index - 1];
        }
        return doPut(key, value, index);
    }

    private K doPut(final long key, final K value, int index) {
        K previous = null;
        boolean isNewMapping = true;
        if (index < 0) {
            index = -index -1;
            previous = mValues[index];
            isNewMapping = false;
        }
        // otherwise previous is already null
        byte previousState = mStates[index];
        mSet[index] = key;
        mStates[index] = 1;
        mValues[index] = value;
        if (isNewMapping) {
            postInsertHook(previousState == 0);
        }

        return previous;
    }

    @Override
    protected void rehash(final int newCapacity) {
        int oldCapacity = mSet.length;
        long[] oldKeys = mSet;
        K[] oldVals = mValues;
        byte[] oldStates = mStates;

        mSet = new long[newCapacity];
        mValues = (K[]) new Object[newCapacity];
        mStates = new byte[newCapacity];

        // Runs before new keys are added, so insertionIndex finds free slots in the new arrays.
        for (int i = oldCapacity; i-- > 0;) {
            if(oldStates[i] == 1) {
                long o = oldKeys[i];
                int index = insertionIndex(o);
                mSet[index] = o;
                mValues[index] = oldVals[i];
                mStates[index] = 1;
            }
        }
    }

    public K get(final long key) {
        int index = index(key);
        return index < 0 ? null : mValues[index];
    }

    @Override
    public void clear() {
        super.clear();
        Arrays.fill(mSet, 0, mSet.length, 0);
        Arrays.fill(mValues, 0, mValues.length, (short) 0);
        Arrays.fill(mStates, 0, mStates.length, (byte) 0);
    }

    public K remove(final long key) {
        K prev = null;
        int index = index(key);
        if (index >= 0) {
            prev = mValues[index];
            removeAt(index);
        }
        return prev;
    }

    @Override
    protected void removeAt(final int index) {
        mValues[index] = null;
        super.removeAt(index);
    }

    /**
     * Order follows slot position from the end, not insertion order.
     */
    public Object[] getValues() {
        K[] vals = (K[]) new Object[size()];
        K[] v = mValues;
        byte[] states = mStates;

        for (int i = v.length, j = 0; i-- > 0;) {
            if (states[i] == 1) {
                vals[j++] = v[i];
            }
        }
        return vals;
    }

    /**
     * The caller's array must hold at least size() elements.
     */
    public K[] getValues(final K[] vals) {
        K[] v = mValues;
        byte[] states = mStates;

        for (int i = mValues.length, j = 0; i-- > 0;) {
            if (states[i] == 1) {
                vals[j++] = v[i];
            }
        }
        return vals;
    }

    public long[] keys() {
        long[] keys = new long[size()];
        long[] k = mSet;
        byte[] states = mStates;

        for (int i = k.length, j = 0; i-- > 0;) {
            if (states[i] == 1) {
                keys[j++] = k[i];
            }
        }
        return keys;
    }

    public long[] keys(long[] a) {
        int size = size();
        if (a.length < size) {
            a = (long[]) Array.newInstance(a.getClass()
                    .getComponentType(), size);
        }

        long[] k = mSet;
        byte[] states = mStates;

        for (int i = k.length, j = 0; i-- > 0;) {
            if (states[i] == 1) {
                a[j++] = k[i];
            }
        }
        return a;
    }

    /**
     * Compares by identity, not equals.
     */
    public boolean containsValue(final K val) {
        byte[] states = mStates;
        K[] vals = mValues;

        for (int i = vals.length; i-- > 0;) {
            if (states[i] == 1 && val == vals[i]) {
                return true;
            }
        }

        return false;
    }

    public boolean containsKey(final long key) {
        return contains(key);
    }
}
