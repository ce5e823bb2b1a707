package net.alromex.sgf;

import java.io.Serializable;

/**
 * The children of a location in an array that grows only as far as needed, so the many
 * locations of a game tree with one or a few children stay small.
 */
final class ChildStore implements Serializable {

	private Location[] childs;

	private int count;

	ChildStore() {
		childs = new Location[1];
		count = 0;
	}

	/** Creates the store with the given children in their order. */
	ChildStore(Location[] newChild) {
		// A copy, so later changes to the caller's array do not reach the store. The store starts
		// full, so the next insert grows it; an empty array grows to one slot.
		childs = newChild.clone();
		count = newChild.length;
	}

	/** Returns the child at the index. */
	Location get(int inx) {
		if (inx < 0 || inx >= count) {
			throw new ArrayIndexOutOfBoundsException(inx);
		}
		return childs[inx];
	}

	/** Returns the index of the child, -1 if it is not in this store. */
	int getIndex(Location loc) {
		for (int ct = 0; ct < count; ct++) {
			// Compared by identity, not by equals.
			if (childs[ct] == loc) {
				return ct;
			}
		}
		return -1;
	}

	/** Inserts the child at the index; the children from the index on move back by one. */
	void insertAt(int inx, Location loc) {
		if (inx < 0 || inx > count) {
			throw new ArrayIndexOutOfBoundsException(inx);
		}
		if (count == childs.length) {
			// Grows by one slot up to four, then by half: 1, 2, 3, 4, 6, 9, 13, so stores with few
			// children stay exact.
			Location[] n = new Location[count < 4 ? count + 1 : count + (count >> 1)];
			System.arraycopy(childs, 0, n, 0, count);
			childs = n;
		}
		// With inx equal to count this moves nothing and the child is appended.
		System.arraycopy(childs, inx, childs, inx + 1, count - inx);
		childs[inx] = loc;
		count++;
	}

	/** Removes the child at the index and returns it. */
	Location removeAt(int inx) {
		Location loc = get(inx);
		System.arraycopy(childs, inx + 1, childs, inx, count - inx - 1);
		count--;
		// Clears the freed slot so the store does not keep the removed location reachable.
		childs[count] = null;
		return loc;
	}

	/** Returns the number of children. */
	int size() {
		return count;
	}
}
