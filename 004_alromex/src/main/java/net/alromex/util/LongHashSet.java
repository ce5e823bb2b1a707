/*
 * Stores long values in the open addressed table of LongHash. add asks insertionIndex for a slot,
 * writes the key and its state, then calls postInsertHook, which may call rehash here to move
 * every FULL key into larger or rebuilt arrays.
 */
package net.alromex.util;

import java.util.Arrays;

/**
 * An open addressed hash set of long values.
 */
public class LongHashSet extends LongHash {

    public LongHashSet(final int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * @return true if the value was not in the set before
     */
    public boolean add(final long value) {
        int index = insertionIndex(value);
        if (index < 0) {
            return false;
        }
        byte previousState = mStates[index];
        mSet[index] = value;
        mStates[index] = FULL;
        // A key placed in a REMOVED slot does not use up a FREE slot, so the hook counts mFree
        // down only for FREE ones.
        postInsertHook(previousState == FREE);
        return true;
    }

    @Override
    protected void rehash(final int newCapacity) {
        int oldCapacity = mSet.length;
        long[] oldSet = mSet;
        byte[] oldStates = mStates;

        mSet = new long[newCapacity];
        mStates = new byte[newCapacity];

        for (int i = oldCapacity; i-- > 0;) {
            if (oldStates[i] == FULL) {
                long o = oldSet[i];
                // insertionIndex already reads the new empty arrays, so each key lands in a FREE
                // slot of the new table; mSize stays as it was.
                int index = insertionIndex(o);
                mSet[index] = o;
                mStates[index] = FULL;
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        Arrays.fill(mSet, 0);
        Arrays.fill(mStates, FREE);
    }
}
