/*
 * Stores one opening-book position keyed by a 64-bit hash, with a play weight, a probability of
 * using the book at this position, and one counter per found category. writeBinary emits a version
 * byte, the hash, both doubles, a counter-count byte and the counters. readBinary consumes the
 * same layout. When given a NodeStore, it fills in the node already stored under that hash instead
 * of a new one, then hands the result to updateNode.
 */
package net.alromex.engine;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import net.alromex.engine.board.GroupBoard;

public class BookNode implements Serializable {
    public static final int FOUND_TYPES = 4;
    public static final int FOUND_PRO_GOOD = 0;
    public static final int FOUND_PRO_COLLECTION = 1;
    public static final int FOUND_AMATEUR = 2;
    public static final int FOUND_HACTAR = 2; //same as amateur
    public static final int FOUND_UNKNOWN = -1;

    public static final int ROTATIONS = 8;

    /**
     * Sole identity of the node; TreeBook stores and looks up nodes by this value.
     */
    protected final long hash;

    /**
     * Relative, not normalised: TreeBook.selectRandom picks among sibling continuations in
     * proportion to their weights, so weights 1 and 3 give chances of 1/4 and 3/4.
     */
    private double weight;
    /**
     * TreeBook.selectForPlay uses the book here only when this value is at least a uniform draw in
     * [0,1), so 0.3 uses it about 30% of the time and 1.0 every time.
     */
    private double useKnownProb;

    //how often found
    protected int[] found = new int[FOUND_TYPES];

    public BookNode(long h) {
        hash = h;
    }

    public BookNode(GroupBoard b) {
        // TreeBook.getTreeHash makes the same call only while rotations are on, so nodes built
        // here match its lookups only in that mode.
        hash = b.getTurnHashRotatedMin();
    }

    /**
     * Returns the live array, not a copy; TreeBook's constructor increments the root's counter
     * through it.
     */
    public int[] getFound() {
        return found;
    }

    public long getHash() {
        return hash;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getUseKnownProb() {
        return useKnownProb;
    }

    public void setUseKnownProb(double useKnownProb) {
        this.useKnownProb = useKnownProb;
    }

    public void writeBinary(DataOutput out) throws IOException {
        out.writeByte(1); //version
        out.writeLong(hash);
        out.writeDouble(weight);
        out.writeDouble(useKnownProb);
        // Only one byte holds the count, so the layout allows at most a few counter slots;
        // readBinary reads it back to know how many ints follow.
        out.writeByte(found.length);
        for (int ct = 0; ct < found.length; ct++) {
            out.writeInt(found[ct]);
        }
    }

    public static BookNode readBinary(DataInput in, NodeStore store) throws IOException {
        // The version byte is consumed but not checked.
        in.readByte(); //version
        long h = in.readLong();
        // Reusing the stored object means anyone already holding that node sees the values read
        // below.
        BookNode node = store != null ? store.getNode(h) : null;
        if (node == null) {
            node = new BookNode(h);
        }
        node.setWeight(in.readDouble());
        node.setUseKnownProb(in.readDouble());
        int len = in.readByte();
        for (int ct = 0; ct < len; ct++) {
            int f = in.readInt();
            // Every stored counter is read to keep the stream aligned, but any beyond this node's
            // array are dropped. Slots with no stored value keep what they had: zero on a new
            // node, old counts on a reused one.
            if (ct < node.found.length) {
                node.found[ct] = f;
            }
        }
        // With TreeBook as the store, this adds the node only if its hash was absent.
        if (store != null) {
            store.updateNode(node);
        }
        return node;
    }

    public static interface NodeStore {

        public BookNode getNode(long hash);

        public void addNode(BookNode node);

        public boolean updateNode(BookNode node);
    }
}
