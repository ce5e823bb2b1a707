package net.alromex.sgf.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alromex.sgf.BoardPosition;

/**
 * Representation of search deviation, i.e. a move inside the search 
 * area that did not correspond to the target position. The list of these 
 * shows what moves are needed to reach the target position.   
 */
public class SearchDeviation {

    /**
     * Helper class to create a {@link SearchDeviation}. One builder 
     * can be reused for multiple objects generation.
     */
    public static class SearchDeviationBuilder {

        /**
         * Start position and packed moves are kept until the next build, so one builder can
         * produce several deviations.
         */
        private int pos;
        private short[] packed;

        SearchDeviationBuilder() {
            super();
        }
        
        /**
         * Set position of next build objects. 
         * 
         * @param startPos  start position 
         */
        public void setStartPos(int startPos) {
            pos = startPos;
        }
        
        /**
         * Set length of continuation of next build objects. 
         * 
         * @param len  Length of continuation 
         */
        public void setContinuationLen(int len) {
            // Allocates a fresh array, so a deviation already built never sees later writes.
            packed = new short[len];
        }
        
        /**
         * Set positions of continuation moves of next build objects. 
         * 
         * @param inx  index of the move
         * @param x    x position of the move  
         * @param y    y position of the move
         * @param c    color of the move 
         */
        public void setContinuation(int inx, int x, int y, int c) {
            // Layout: x in bits 0-5, y in bits 6-11, color from bit 12. Example: x=3, y=4, c=1
            // gives 3 + 256 + 4096 = 4355. x and y must stay below 64, or they spill into the next
            // field.
            packed[inx] = (short)(x | (y << 6) | (c << 12));
        }
        
        /**
         * Build new {@link SearchDeviation} with the currently set values. The 
         * continuation has to be set again after {@link #build()} has been called.
         * 
         * @return new {@link SearchDeviation} with the currently set values.
         */
        public SearchDeviation build() {
            SearchDeviation sd = new SearchDeviation(pos, packed);
            // Dropping the array stops the next setContinuation from changing the deviation just
            // built; setContinuationLen must be called again first.
            packed = null;
            return sd;
        }
    }

    /**
     * Create a builder for objects of this class.
     * 
     * @return Builder for objects of this class
     */
    public static SearchDeviationBuilder getBuilder() {
        return new SearchDeviationBuilder();
    }
    
    private final int pos;
    private final short[] packed;
    
    /**
     * Create search deviation with the given position lists.
     * 
     * @param startPos    Game position of first differing move
     * @param packedData  First 6 bits are x location, next 6 y, and last 4 is color. 
     */
    SearchDeviation(int startPos, short[] packedData) {
        pos = startPos;
        packed = packedData;
    }
    
    /**
     * Create a copy of the given match deviation.
     * 
     * @param sd  Match deviation to copy 
     */
    public SearchDeviation(SearchDeviation sd) {
        pos = sd.pos;
        // The array is shared, not copied; this is fine only because no method writes to it after
        // build.
        packed = sd.packed;
    }
    
    /**
     * Get game position of first differing move.
     * 
     * @return Game position of first differing move
     */
    public int getPos() {
        return pos;
    }
    
    /**
     * Get length of the continuation.
     * 
     * @return  length of the continuation 
     */
    public int getLength() {
        return packed.length;
    }
    
    /**
     * Get x location of the move.
     * 
     * @param inx  index of the move
     * 
     * @return  x location of the move 
     */
    public int getX(int inx) {
        return packed[inx] & 0x3f;
    }

    /**
     * Get y location of the move.
     * 
     * @param inx  index of the move
     * 
     * @return  y location of the move 
     */
    public int getY(int inx) {
        // The mask removes the color bits, which the shift would otherwise bring down.
        return (packed[inx] >> 6) & 0x3f;
    }

    /**
     * Get color of the move.
     * 
     * @param inx  index of the move
     * 
     * @return  color of the move 
     */
    public int getColor(int inx) {
        // Arithmetic shift: a color of 8 or more sets the sign bit and reads back negative.
        return packed[inx] >> 12;
    }

    /**
     * Get positions of the deviation sequence. The set has no defined
     * iteration order and does not support direct index access. 
     * 
     * @return set of positions of the deviation sequence
     */
    public Set<BoardPosition> getPositions() {
        // Duplicate points collapse here, so the set can be smaller than getLength().
        HashSet<BoardPosition> plist = new HashSet<>(packed.length);
        for (int ct = 0; ct < packed.length; ct++) {
            plist.add(BoardPosition.getPosition(getX(ct), getY(ct)));
        }
        return plist;
    }
    
    /**
     * Get positions of the deviation sequence. The iteration order
     * corresponds to the move order, and  direct index access is supported. 
     * 
     * @return list of positions of the deviation sequence
     */
    public List<BoardPosition> getPositionList() {
        ArrayList<BoardPosition> plist = new ArrayList<>(packed.length);
        for (int ct = 0; ct < packed.length; ct++) {
            plist.add(BoardPosition.getPosition(getX(ct), getY(ct)));
        }
        return plist;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof SearchDeviation))
            return false;
        SearchDeviation other = (SearchDeviation)obj;
        // Equality uses only the moves; two deviations at different start positions with the same
        // moves are equal.
        return Arrays.equals(packed, other.packed);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(packed);
    }

}
