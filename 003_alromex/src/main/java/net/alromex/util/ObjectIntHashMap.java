package net.alromex.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A fast (in some cases) and memory-efficient Map implementation for dealing with keys that are
 * Objects and values that are primitive integers. You can use this to deal with memory issues. But be careful:
 * {@link #get(Object)} returns -1 if the key isn't in the map;
 * therefore, if you store any -1 values, you won't be able to tell them apart from missing keys.
 * <p> The purpose of this class is not only to be memory efficient compared to the basic java Map classes
 * (it does not use boxing of primitives as the Java Map classes do ), it is also to cope with many deletions.
 * For this reason, it keeps track of how many
 * deleted keys there are and will resize to a lower size if it drops below a trip point.
 * @param <K>  Key type, i.e. the type of the keys in the Map. Must be non-null.
 */
public class ObjectIntHashMap<K> implements Cloneable, Serializable 
{
    /**
     * Default value returned by {@link #get(Object)} when the key is not found.
     */
    public static final int NOT_FOUND = -1;
    /**
     * Open-addressed table: a null slot ends a probe chain, and deletedKey marks a removed slot
     * that probes must continue past.
     */
    protected K[] keys;
    protected int[] values;
    protected static final long MAX_LOAD = 90L;
    protected int len;
    protected int size;
    protected int mask;
    protected int deletedCount;
    protected int level;
    protected int maxSize;
    protected int minSize;
    protected int maxDeleted;
    /**
     * A private sentinel object, so it can never compare identical to a caller's key under the
     * default identity comparison. It is an empty array, so the map stays serializable.
     */
    private final K deletedKey;
    
    public static class EqualComparison<K> extends ObjectIntHashMap<K>
    {
        @Override
        protected int getIndex(K key) {
            // Uses equals/hashCode instead of identity; keys must keep their hashCode stable while
            // they are stored.
            return key.hashCode() & mask;
        }
        @Override
        protected boolean compare(K k1, K k2) {
            return k1.equals(k2);
        }
    }
    
    @SuppressWarnings("unchecked")
    public ObjectIntHashMap() 
    {
        // This cast is unchecked, so the sentinel is never handed to callers; every scan filters
        // it out.
        deletedKey = (K)new Object[0];
        reset(2);
    }
    @SuppressWarnings("unchecked")
    protected void reset(int newLevel) 
    {
        // Computed before size is cleared, so after a rehash the shrink threshold is three
        // quarters of the entry count carried over.
        minSize = size*3/4;
        size = 0;
        level = newLevel;
        // Table length is 2^(level+1); level 2 gives 8 slots, mask 7 and maxSize 7 at 90% load.
        len = (2<<level);
        mask = len-1;
        maxSize = (int)(((long)len*MAX_LOAD)/100L);
        deletedCount = 0;
        maxDeleted = 20 + len/2;
        keys = (K[])new Object[len];
        values = new int[len]; 
    }
    void checkSizePut() 
    {        
        // Too many tombstones lengthen probe chains, so the table is rebuilt at the same size to
        // drop them.
        if(deletedCount > size) {
            // Too many deleted entries: rehash at the same size to clear them
            rehash(level);
        }
        // Tombstones count toward the load, because they occupy slots just as live keys do.
        if(size + deletedCount >= maxSize) {
            rehash(level+1);
        }      
    }
    protected void checkSizeRemove() 
    {
        // Shrinks only while size is below minSize; level 0 still leaves 2 slots.
        if(size < minSize && level > 0) {
            rehash(level-1);
        } else if (deletedCount > maxDeleted) {
            rehash(level);
        }
    }
    protected int getIndex(K key)
    {
        return System.identityHashCode(key) & mask;
    }
    // Allow this to be overridden for other comparison:
    protected boolean compare(K k1, K k2) 
    {
        return k1 == k2;
    }

    public void put(K key, int value, boolean add) 
    {
        checkSizePut();
        int index = getIndex(key);
        int plus = 1;
        int deleted = -1;
        // Probes with growing steps 1, 2, 3... from the hash slot, and gives up after len steps.
        do {
            K k = keys[index];
            if(k == null) {
                // Reuses the first tombstone seen, but only after reaching a null confirms the key
                // is absent.
                if(deleted >= 0) {
                    index = deleted;
                    deletedCount--;
                }
                size += 1;
                keys[index] = key;
                values[index] = value;
                return;
            } else if(k == deletedKey) {
                if(deleted < 0) {
                    deleted = index;
                }
            } else if(compare(k, key)) {
                // With add set, the value is added to the stored one; otherwise it replaces it.
                values[index] = value + (add? values[index] : 0);
                return;
            }
            index = (index + plus++) & mask;
        } while(plus <= len);
        throw new RuntimeException("Internal error: hashmap full"); 
    }
    public void remove(K key) 
    {
        if(key == null) {
            return;
        }
        checkSizeRemove();
        int index = getIndex(key);
        int plus = 1;
        do {
            K k = keys[index];
            if(k == null) {
                return;
            } else if(compare(k, key)) {                
                keys[index] = deletedKey;
                deletedCount +=1;
                size -= 1;
                return;
            }
            index = (index + plus++) & mask;
        } while(plus <= len);
    }
    protected void rehash(int newLevel) 
    {
        K[] oldKeys = keys;
        int[] oldValues = values;
        // Clears size and the counters, then reinserts live entries; the put calls may themselves
        // trigger a nested rehash.
        reset(newLevel);  
        for(int i = 0; i < oldKeys.length; i++) {
            K k = oldKeys[i];
            if(k != null && k != deletedKey) {
                put(k, oldValues[i], false);
            }
        }
    }
    public int get(K key, int def)
    {
        if(key == null) {
            return def;
        }
        int index = getIndex(key);
        int plus = 1;
        do {
            K k = keys[index];
            if(k == null) {
                return def;
            }
            if(compare(k, key)) {
                return values[index];
            }
            index = (index + plus++) & mask;
        } while(plus <= len);
        return def;
    }
    public int get(K key) 
    {
        // Missing keys read as -1, the same as a stored -1.
        return get(key, -1);
    }
    public int size() 
    {
        return size;
    }
    public void clear() 
    {
        reset(2);        
    }
    public Set<K> keySet() 
    {
        HashSet<K> kset = new HashSet<K>(size);
        for(K k:keys) {
            if(k != null && k != deletedKey) {
                kset.add(k);
            }
        }
        return kset;
    } 
    public Set<Integer> valueSet() 
    {
        HashSet<Integer> kset = new HashSet<Integer>(size);
        for(int i = 0; i < keys.length; i++) {
            K k = keys[i];
            if(k != null && k != deletedKey) {
                kset.add(values[i]);
            }
        }
        return kset;
    } 
   
    public void toMap(Map<K, Integer> kmap)
    {
        for(int i = 0; i <keys.length; i++) {
            K k = keys[i];
            if(k != null && k != deletedKey) {
                kmap.put(k, values[i]);
            }
        }
    }
    public Map<K, Integer> asMap() 
    {
        HashMap<K, Integer> kmap = new HashMap<K, Integer>(size);
        toMap(kmap);
        return kmap;
    }
    public void addAll(ObjectIntHashMap<K> addMap, boolean add)
    {
        for(int i = 0; i < addMap.keys.length; i++) {
            K k = addMap.keys[i];
            if(k != null && k != addMap.deletedKey) {
                put(k, addMap.values[i], add);
            }
        }
    }
    @Override
    @SuppressWarnings("unchecked")
    public ObjectIntHashMap<K> clone()
    {
        try {
            ObjectIntHashMap<K> cloned = (ObjectIntHashMap<K>)super.clone();
            // The arrays are copied so the two maps can change independently; the keys themselves
            // are shared.
            cloned.keys = keys.clone();
            cloned.values = values.clone();
            return cloned;
        } catch(CloneNotSupportedException cnse) {
            return null;
        }
    }
    // Re-hash keys after deserialization, as their hash codes may have changed
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException 
    {
        in.defaultReadObject();
        // Identity hash codes differ after deserialization, so every slot must be recomputed.
        rehash(level);
    }
}
