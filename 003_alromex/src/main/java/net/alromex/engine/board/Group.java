/*
 * Holds one group of stones: its colour, its stones and liberties as board array indices, and
 * links to neighbouring Group objects, each kept as an array plus a count. The add methods double
 * an array once its count reaches length - 1, and the remove methods move the last entry into the
 * freed slot, so entry order is not kept. copyFrom followed by copyNeighborhood duplicates a group
 * into a second set of Group objects, remapping neighbours through a table indexed by groupPos.
 */
package net.alromex.engine.board;

public final class Group implements Cloneable {
    public int          index;
    /**
     * Board index that identifies the group; clear(inx, p, c) requires it above 0, and
     * copyNeighborhood uses it as an index into the move-group table.
     */
    public int          groupPos;
    public int          color;
    public int          stoneCount;
    public short[]         stones = new short[20];
    public int          libertyCount;
    public short[]         libs = new short[20];
    public int          neighborhoodCount;
    public Group[]      neighborhood = new Group[10];
    
    Group () {}
    
    /**
     * Keeps index and the allocated arrays, so the object can be reused without new allocations.
     */
    public void clear() {
        color = 0;
        groupPos = 0;
        stoneCount = 0;
        libertyCount = 0;
        neighborhoodCount = 0;
    }
    
    public void clear (int inx, int p, int c) {
        assert p > 0;
        index = inx;
        color = c;
        groupPos = p;
        stoneCount = 0;
        libertyCount = 0;
        neighborhoodCount = 0;
    }
    
    public void addStone (int pos) {
        assert pos > 0;
        if (stoneCount == stones.length - 1) {
            short[] st = new short[2*stones.length];
            System.arraycopy (stones, 0, st, 0, stoneCount);
            stones = st;
        }
        stones[stoneCount++] = (short) pos;
    }
    
    public void addStones (short[] newStones, int count) {
        // New capacity is 2*stoneCount+count+1, e.g. 15 stones plus 10 gives 41.
        if (stoneCount + count >= stones.length - 1) {
            short[] st = new short[2*stoneCount + count + 1];
            System.arraycopy (stones, 0, st, 0, stoneCount);
            stones = st;            
        }
        System.arraycopy (newStones, 0, stones, stoneCount, count);
        stoneCount += count;
    }
    
    public void addLiberty (int pos) {
        assert pos > 0;
        if (libertyCount == libs.length - 1) {
            short[] lb = new short[2 * libs.length];
            System.arraycopy (libs, 0, lb, 0, libs.length);
            libs = lb;
        }
        libs[libertyCount++] = (short) pos;
    }
    
    /**
     * Linear scan; for a duplicate it returns false and adds nothing.
     */
    public boolean addLibertyIfNew (int pos) {
        assert pos > 0;
        for (int ct = 0; ct < libertyCount; ct++) {
            if (libs[ct] == pos) return false;
        }
        addLiberty (pos);
        return true;
    }
    
    /**
     * Moves the last liberty into the freed slot; an absent index trips the assertion and
     * otherwise changes nothing.
     */
    public void removeLiberty (int pos) {
        assert pos > 0 && libertyCount > 0;
        for (int ct = 0; ct < libertyCount; ct++) {
            if (libs[ct] == pos) {
                libertyCount--;                
                libs[ct] = libs[libertyCount];
                return;
            }
        }
        assert false;
    }
    
    public void addNeighborhood (Group g) {
        assert g != null && g != this;
        if (neighborhoodCount == neighborhood.length - 1) {
            Group[] gn = new Group[2 * neighborhood.length];
            System.arraycopy (neighborhood, 0, gn, 0, neighborhoodCount);
            neighborhood = gn;
        }
        neighborhood[neighborhoodCount++] = g;
    }

    public boolean addNeighborhoodIfNew (Group g) {
        assert g != null && g != this;
        for (int ct = 0; ct < neighborhoodCount; ct++) {
            if (neighborhood[ct] == g) return false;
        }
        addNeighborhood (g);
        return true;
    }
    
    public void removeNeighborhood (Group g) {
        assert g != null && neighborhoodCount > 0;
        for (int ct = 0; ct < neighborhoodCount; ct++) {
            if (neighborhood[ct] == g) {
                neighborhoodCount--;
                neighborhood[ct] = neighborhood[neighborhoodCount];
                return;
            }
        }
        assert false;
    }

    // Neighbourhood entries are not copied here; see copyNeighborhood
    public void copyFrom (Group g) {
        index = g.index;
        color = g.color;
        groupPos = g.groupPos;
        stoneCount = g.stoneCount;
        // Arrays are replaced only when too small, then with ten spare slots; only the first count
        // entries of g are copied.
        if (stones.length <= stoneCount) stones = new short[stoneCount + 10];
        System.arraycopy (g.stones, 0, stones, 0, stoneCount);
        libertyCount = g.libertyCount;
        if (libs.length <= libertyCount) libs = new short[libertyCount+10];
        System.arraycopy (g.libs, 0, libs, 0, libertyCount);
        neighborhoodCount = g.neighborhoodCount;
        if (neighborhood.length <= neighborhoodCount) 
            neighborhood = new Group[neighborhoodCount+10];        
    }
    
    /**
     * Must follow copyFrom, which sets neighborhoodCount and sizes the array; a neighbour of g
     * with groupPos 45 becomes moveGroup[45].
     */
    public void copyNeighborhood (Group g, Group[] moveGroup) {
        Group[] gn = g.neighborhood;
        for (int ct = neighborhoodCount - 1; ct >= 0; ct--) {
            neighborhood[ct] = moveGroup[gn[ct].groupPos];
        }
    }
    
    /**
     * Writes the first count groups as a bracketed, comma-separated list of their hash codes,
     * which for Group are Object's identity-based ones.
     */
    public static String groupList (Group[] g, int count) {
        StringBuilder sb = new StringBuilder ("[");
        for (int ct = 0; ct < count; ct++) {
            if (ct > 0) sb.append (",");
            Group gg = g[ct];
            sb.append (Integer.toString (gg.hashCode()));
        }
        return sb.append ("]").toString();
    }
    
}
