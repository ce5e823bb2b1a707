/*
 * Presents the nodes on the path from the top of the game tree down to a leaf variation as a list
 * that is recomputed on each call. invPath holds the variations leaf first, found by climbing
 * getGrandParent until it yields null. Each entry adds only its nodes up to where the previous
 * entry branches off. The sequence listens for game pre-change events through a WeakListenerProxy
 * and drops variations that are reported as deleted.
 */
package net.alromex.sgf;

import java.util.AbstractList;
import java.util.ArrayList;

import net.alromex.util.WeakListenerProxy;

class DynamicSequence extends AbstractList<Node> implements
		GamePreChangeListener {

	ArrayList<Variation> invPath = new ArrayList<>();

	DynamicSequence(Variation leaf, Game game) {
		for (Variation v = leaf; v != null; v = (Variation) v.getGrandParent()) {
			invPath.add(v);
		}
		new WeakListenerProxy<GamePreChangeListener>(this,
				GamePreChangeListener.class, game);
	}

	@Override
	public void gamePreModification(GamePreChangeEvent e) {
		if (invPath.size() == 1) {
			return;
		}
		invPath.removeAll(e.getDeletedLocations());
	}

	// Get the number of members in sequence within a particular segment

	private int getSegmentLen(int segment) {
		Variation v = invPath.get(segment);
		if (segment == 0) {
			return v.getChildCount();
		} else {
			// A non-leaf segment stops at the node that the next variation toward the leaf hangs
			// from, so if that node has index 2 the segment contributes 3 nodes.
			Node lastNode = invPath.get(segment - 1).getParentNode();
			return v.getIndex(lastNode) + 1;
		}
	}

	public Node get(int index) {
		// Walks from the end of invPath, the segment nearest the top, and subtracts each segment's
		// length until the index falls inside one.
		for (int ct = invPath.size() - 1; ct >= 0; ct--) {
			Variation v = invPath.get(ct);
			int len = getSegmentLen(ct);
			if (index < len) {
				return v.getNodeAt(index);
			}
			index -= len;
		}
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int size() {
		int total = 0;
		for (int ct = 0; ct < invPath.size(); ct++) {
			total += getSegmentLen(ct);
		}
		return total;
	}

	@Override
	public int indexOf(Object obj) {
		if (!(obj instanceof Node)) {
			return -1;
		}
		Node n = (Node) obj;
		Variation v = n.getParentVariation();
		int pos = v.getIndex(n);
		int pathIndex = invPath.indexOf(v);
		if (pathIndex < 0 || pos >= getSegmentLen(pathIndex)) {
			return -1;
		}

		for (int ct = pathIndex + 1; ct < invPath.size(); ct++) {
			pos += getSegmentLen(ct);
		}
		return pos;
	}

	@Override
	public boolean contains(Object obj) {
		if (!(obj instanceof Node)) {
			return false;
		}
		Node n = (Node) obj;
		Variation v = n.getParentVariation();
		int pathIndex = invPath.indexOf(v);

		if (pathIndex < 0) {
			return false;
		}
		return v.getIndex(n) < getSegmentLen(pathIndex);
	}

}
