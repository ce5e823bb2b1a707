package net.alromex.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An Iterator implementation for iterating through a nested List, where 
 * the items of the 'sub-lists' need to be combined into a single array as if they
 * were one concatenated array. Iterates over each element of each sublist in the nested list,
 * skipping null items.
 * Should only be used if the original list remains unchanged, although individual 
 * items in the lists can be modified.
 *
 */
public class ArrayConcatIter<T> implements Iterator<T> {
    // The original nested list we're iterating over
    private final List<? extends List<T>> source;
    // Current position of iteration within current sublist
    private volatile int cpos;
    // Index of current sublist within source - note that this, along with cpos 
    // above, represents the next item to be retrieved - not one that has been retrieved
    // at some time
    private volatile int cacheNro;
    // Item fetched ahead by hasNext(), returned by the following next()
    private T next = null; 
    
    /**
     * Construct the iterator with the nested list
     * @param src The nested list over whose items we want to iterate
     */
    public ArrayConcatIter(List<? extends List<T>>src) {
         // The list is held by reference, not copied, so structural changes to it or its sublists
         // during iteration shift cacheNro and cpos onto different items.
         source = src;
    }
         
    /**
     * Helper to retrieve the next item from the nested list.
     * @return Next item in the list, or null 
     */
    private T getNext() {
        if(next != null) { // Use the item already fetched by hasNext()
            return next;
        }
        // Each pass either returns an item or moves past one slot, so the loop ends; empty
        // sublists are skipped because cpos is already at their size.
        while(cacheNro < source.size()) {
            if(cpos < source.get(cacheNro).size()) {
                T ret = source.get(cacheNro).get(cpos++);
                if(ret != null) {
                    return ret;
                }   
            }
            // Advance to the next sublist only once the current one is exhausted, so a non-null
            // item found at its last slot is returned before moving on.
            if(cpos >= source.get(cacheNro).size()) {
                cpos = 0;
                cacheNro += 1;
            }
        }
        // Null means the end of every sublist; since null items are skipped, null can never be a
        // real element here.
        return null;
    }
    
    /**
     * Implementation of {@link java.util.Iterator#hasNext()}
     * @return True if and only if there is more items after the last retrieved
     */
    @Override
    public boolean hasNext() {
        if(next == null) { // Nothing fetched ahead yet
            next = getNext();
        }
        return next != null;
    }
    /**
     * Implementation of {@link java.util.Iterator#next()}
     * @return The next item in the list
     * @throws NoSuchElementException If there is no next item
     */
    @Override
    public T next() {
        // Returns the item fetched ahead by hasNext() if there is one, otherwise fetches a fresh
        // one, so next() works with or without a preceding hasNext().
        T ret = getNext();
        // Must be cleared before returning, or the following call would hand out the same item
        // again.
        next = null; // Clear the item fetched ahead
        if(ret == null) {
            throw new NoSuchElementException();
        } else {
            return ret;
        }
    }
    /**
     * Implementation of {@link java.util.Iterator#remove()}
     * @throws UnsupportedOperationException If you try to call this method
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();        
    }
    
}
