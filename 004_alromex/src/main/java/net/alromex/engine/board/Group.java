/*
 * Holds one group of stones as an index, a color, a board index and three lists, each a count plus
 * an array: stone indexes, liberty indexes and neighboring groups. A caller resets it with clear
 * and then fills it, for example through BasicBoard.recurseGroup. Removals move the last entry
 * into the freed slot, so entry order is not kept. Copying a set of groups takes copyFrom first,
 * then copyNeighborhood.
 */
package net.alromex.engine.board;

/**
 * Group of stones with common liberties. Class for uniform storing of small amount of 
 * board position data.
 * 
 */
public final class Group implements Cloneable {
    public int index;
    public int groupPos;
    public int color;
    
    public int stoneCount;
    public short[] stones;
    
    public int libertyCount;
    public short[] libs;
    
    public int neighborhoodCount;
    public Group[] neighborhood;

    /**
     * Starting capacities are 20 stones, 20 liberties and 10 neighbors, and each list grows on
     * demand.
     */
    Group() {
        libs = new short[20];
        neighborhood = new Group[10];
        stones = new short[20];
    }
    
    public void clear() {
        color = 0;
        groupPos = 0;
        stoneCount = 0;
        libertyCount = 0;
        neighborhoodCount = 0;
    }

    /**
     * Resets only the counts, so old entries stay beyond each count until later adds overwrite
     * them.
     */
    public void clear(int inx, int p, int c) {
        assert(p > 0);

        index = inx;
        color = c;
        groupPos = p;
        stoneCount = 0;
        libertyCount = 0;
        neighborhoodCount = 0;
    }

    public void addStone(int pos) {
        assert(pos > 0);
        
        // Grows when one slot is left, doubling capacity: with 20 slots, adding the 20th stone
        // first copies the 19 stored ones into a 40-slot array.
        if (stoneCount == stones.length - 1) {

            // Stones needs increasing:

            short[] st = new short[2 * stones.length];
            System.arraycopy(stones, 0, st, 0, stoneCount);

            stones = st;
        }
        stones[stoneCount++] = (short)pos;
    }
    
    public void addStones(short[] newStones,int count) {
        // Sizes the new array from the total rather than by doubling: 15 stored plus 10 new
        // reaches the limit of 19 for a 20-slot array, so 50 slots are allocated.
        if (stoneCount + count >= stones.length - 1) {

            // Stones need to be increased:

            short[] st = new short[2 * (stoneCount + count)];
            System.arraycopy(stones, 0, st, 0, stoneCount);
            stones = st;
        }
        System.arraycopy(newStones, 0, stones, stoneCount, count);
        stoneCount += count;
    }
    
    public void addLiberty(int pos) {
        assert(pos > 0);

        if (libertyCount == libs.length - 1) {

            // Libs needs increasing:

            short[] lb = new short[2 * libs.length];
            System.arraycopy(libs, 0, lb, 0, libs.length);
            libs = lb;
        }
        libs[libertyCount++] = (short)pos;
    }
    
    /**
     * A linear scan, so each check costs the current liberty count; for a duplicate it returns
     * false and adds nothing.
     */
    public boolean addLibertyIfNew(int pos) {
        assert(pos > 0);

        for (int ct = 0; ct < libertyCount; ct++) {
            if (libs[ct] == pos) return false;
        }

        addLiberty(pos);
        return true;
    }
    
    public void removeLiberty(int pos) {
        assert(pos > 0 && libertyCount > 0);

        // Fills the gap with the last liberty, which keeps the list compact in constant time but
        // changes its order.
        for (int ct = 0; ct < libertyCount; ct++) {
            if (libs[ct] == pos) {
                libertyCount--;
                libs[ct] = libs[libertyCount];
                return;
            }
        }
        assert(false); //pos was not found in liberty list
    }
    
    public void addNeighborhood(Group g) {
        assert(g != null && g != this);

        if (neighborhoodCount == neighborhood.length - 1) {

            // Neighborhood array needs increasing:

            Group[] gn = new Group[2 * neighborhood.length];
            System.arraycopy(neighborhood, 0, gn, 0, neighborhoodCount);
            neighborhood = gn;
        }
        neighborhood[neighborhoodCount++] = g;
    }
    
    public boolean addNeighborhoodIfNew(Group g) {
        assert(g != null && g != this);

        for (int ct = 0; ct < neighborhoodCount; ct++) {
            if (neighborhood[ct] == g) return false;
        }
        addNeighborhood(g);
        return true;
    }
    
    public void removeNeighborhood(Group g) {
        assert(g != null && neighborhoodCount > 0);

        for (int ct = 0; ct < neighborhoodCount; ct++) {
            if (neighborhood[ct] == g) {
                neighborhoodCount--;
                neighborhood[ct] = neighborhood[neighborhoodCount];
                return;
            }
        }
        assert(false); //g was not found in neighborhood group array
    }
    
    public void copyFrom(Group g) {
        index = g.index;
        color = g.color;
        groupPos = g.groupPos;
        
        stoneCount = g.stoneCount;
        if (stones.length <= stoneCount) {
            stones = new short[stoneCount + 10];
        }
        System.arraycopy(g.stones, 0, stones, 0, stoneCount);
            
        libertyCount = g.libertyCount;
        if (libs.length <= libertyCount) {
            libs = new short[libertyCount + 10];
        }
        System.arraycopy(g.libs, 0, libs, 0, libertyCount);

        // Only the neighbor count and capacity are set here; the entries still refer to other
        // groups until copyNeighborhood runs.
        neighborhoodCount = g.neighborhoodCount;
        if (neighborhood.length <= neighborhoodCount) {
            neighborhood = new Group[neighborhoodCount + 10];
        }
    }
    
    /**
     * Maps each neighbor of g to the group that moveGroup holds at that neighbor's groupPos, so
     * moveGroup must be indexed by board index and have a group at each such position.
     */
    public void copyNeighborhood(Group g, Group[] moveGroup) {
        for (int ct = 0; ct < neighborhoodCount; ct++) {
            neighborhood[ct] = moveGroup[g.neighborhood[ct].groupPos];
        }
    }
    
    public static String groupList(Group[] g, int count) {
        StringBuilder sb = new StringBuilder("[");
        for (int ct = 0; ct < count; ct++) {
            if (ct > 0) sb.append(",");
            Group gg = g[ct];
            sb.append(Integer.toString(gg.hashCode()));
        }
        return sb.append("]").toString();
    }
}
