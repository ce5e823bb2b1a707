package net.alromex.util;

/**
 * Base of open addressed hash tables with long keys. Keys are kept in mSet and the state of
 * each slot in mStates: FREE (never used), FULL, or REMOVED (used before, skipped by lookups
 * but reusable by inserts). Subclasses that keep data per slot override setUp, rehash,
 * removeAt, clear and clone.
 */
public abstract class LongHash implements Cloneable {
    protected static final byte FREE = 0;
    protected static final byte FULL = 1;
    protected static final byte REMOVED = 2;

    protected static final int DEFAULT_CAPACITY = 10;
    protected static final float DEFAULT_LOAD_FACTOR = 0.5f;

    protected transient long[] mSet;
    protected transient byte[] mStates;

    /** Number of FULL slots. */
    protected transient int mSize;
    /** Number of FREE slots. */
    protected transient int mFree;
    /** Number of FULL slots allowed before the table grows. */
    protected transient int mMaxSize;

    protected final float mLoadFactor;

    public LongHash() {
        this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    public LongHash(final int initialCapacity) {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    /**
     * @param initialCapacity number of keys that fit without growing
     * @param loadFactor largest share of FULL slots, between 0 and 1
     */
    public LongHash(final int initialCapacity, final float loadFactor) {
        mLoadFactor = loadFactor;
        // With the defaults, 10 / 0.5 = 20 rounds up to a capacity of 32, and at most 16 keys fit
        // before growing.
        setUp((int) Math.ceil(initialCapacity / loadFactor));
    }

    /**
     * Allocates empty key and state arrays of at least the given size.
     * @return the real capacity (a power of two)
     */
    protected int setUp(final int initialCapacity) {
        // Capacity is at least 4 and a power of two, so that length - 1 works as an index mask.
        int capacity = 4;
        while (capacity < initialCapacity) {
            capacity <<= 1;
        }
        mSet = new long[capacity];
        mStates = new byte[capacity];
        mSize = 0;
        mFree = capacity;
        computeMaxSize(capacity);
        return capacity;
    }

    /**
     * With load factor 1 and capacity 4, only 3 keys fit.
     */
    private void computeMaxSize(final int capacity) {
        // One slot always stays FREE, so every probe sequence ends.
        mMaxSize = Math.min(capacity - 1, (int) (capacity * mLoadFactor));
    }

    /**
     * Moves all FULL slots into new arrays of newCapacity slots; the subclass allocates the
     * arrays and places each key at insertionIndex.
     */
    protected abstract void rehash(int newCapacity);

    private static int hash(final long key) {
        // The multiply and the fold of the high half into the low half spread nearby keys over the
        // low bits that the mask keeps.
        long h = key * 0x9E3779B97F4A7C15L;
        return (int) (h ^ (h >>> 32));
    }

    /**
     * @return the slot holding key, or -1 if the key is not present
     */
    protected int index(final long key) {
        final long[] set = mSet;
        final byte[] states = mStates;
        final int mask = set.length - 1;
        int i = hash(key) & mask;
        // The loop ends because at least one slot is always FREE. REMOVED slots are passed over.
        while (states[i] != FREE) {
            if (states[i] == FULL && set[i] == key) {
                return i;
            }
            i = (i + 1) & mask;
        }
        return -1;
    }

    /**
     * @return the slot where key can be inserted, or -index-1 if key is already in slot index
     */
    protected int insertionIndex(final long key) {
        final long[] set = mSet;
        final byte[] states = mStates;
        final int mask = set.length - 1;
        int i = hash(key) & mask;
        // A REMOVED slot is reused, but probing goes on to a FREE slot to be sure the key is not
        // stored further on.
        int firstRemoved = -1;
        while (states[i] != FREE) {
            if (states[i] == FULL) {
                if (set[i] == key) {
                    // Slot 0 gives -1, so a negative result never collides with a valid index.
                    return -i - 1;
                }
            } else if (firstRemoved < 0) {
                firstRemoved = i;
            }
            i = (i + 1) & mask;
        }
        return firstRemoved >= 0 ? firstRemoved : i;
    }

    /**
     * Called after a new key was stored; grows the table, or rebuilds it to clear REMOVED
     * slots when no FREE slot is left.
     * @param usedFreeSlot true if the key went into a FREE slot, false for a REMOVED one
     */
    protected void postInsertHook(final boolean usedFreeSlot) {
        if (usedFreeSlot) {
            mFree--;
        }
        mSize++;
        if (mSize > mMaxSize || mFree == 0) {
            int capacity = mSet.length;
            // When only the FREE slots ran out, the table is rebuilt at the same size, which turns
            // REMOVED slots back into FREE. For example, at capacity 32 the 17th key doubles the
            // table to 64.
            int newCapacity = mSize > mMaxSize ? capacity << 1 : capacity;
            rehash(newCapacity);
            // This relies on rehash leaving every slot that is not FULL as FREE.
            mFree = newCapacity - mSize;
            computeMaxSize(newCapacity);
        }
    }

    /**
     * Marks the slot as REMOVED.
     */
    protected void removeAt(final int index) {
        // The slot becomes REMOVED, not FREE, so probes through it still reach keys placed further
        // on. mFree is unchanged.
        mStates[index] = REMOVED;
        mSize--;
    }

    /**
     * Resets the counts; subclasses empty their arrays.
     */
    public void clear() {
        mSize = 0;
        // This assumes the subclass sets every state back to FREE.
        mFree = mSet.length;
    }

    public int size() {
        return mSize;
    }

    public boolean contains(final long key) {
        return index(key) >= 0;
    }

    @Override
    public Object clone() {
        try {
            LongHash h = (LongHash) super.clone();
            // The arrays are copied so the clone and the original never share slots.
            h.mSet = mSet.clone();
            h.mStates = mStates.clone();
            return h;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
