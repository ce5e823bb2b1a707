package net.alromex.sgf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects node insertions, deletions of subtrees and property edits for a game without
 * changing it. Game.editBatch applies them all in one edit; Game.getLinearSequence shows a
 * line as it will look afterwards.
 */
public class BatchEdit {

	private final Game game;

	/** Inserted locations in the order they were added. */
	private final ArrayList<Location> addOrder = new ArrayList<Location>();

	/** For each inserted location, the location it goes after (a variation: first child). */
	private final HashMap<Location, Location> previous = new HashMap<Location, Location>();

	/** For each location, the inserted node that directly follows it. */
	private final HashMap<Location, Node> addedAfter = new HashMap<Location, Node>();

	/**
	 * A location deleted twice counts once, and iteration follows the order of the first deletion.
	 */
	private final LinkedHashSet<Location> deleteTrees = new LinkedHashSet<Location>();

	private final LinkedHashMap<Node, Map<FamilyDef, FamilyValue>> editNodes =
			new LinkedHashMap<Node, Map<FamilyDef, FamilyValue>>();

	public BatchEdit(Game g) {
		game = g;
	}

	public Game getGame() {
		return game;
	}

	/** Sets the value of its family in the node. */
	public void addEditNode(Node n, FamilyValue val) {
		addEditNode(n, val.getFamily(), val);
	}

	/** Sets the value of the family in the node; null removes the value. */
	public void addEditNode(Node n, FamilyDef fam, FamilyValue val) {
		// Per node, families keep the order they were first edited in. A later value for the same
		// family replaces the earlier one but keeps its position.
		Map<FamilyDef, FamilyValue> edits = editNodes.get(n);
		if (edits == null) {
			edits = new LinkedHashMap<FamilyDef, FamilyValue>();
			editNodes.put(n, edits);
		}
		edits.put(fam, val);
	}

	/** Deletes the location with its subtree. */
	public void addDeleteLocationTree(Location loc) {
		deleteTrees.add(loc);
	}

	/**
	 * Inserts the node right after prev; when prev is a variation, as its first node. A node
	 * inserted after the same location before goes after the new one.
	 */
	public void insertNode(Location prev, Node node) {
		// When an earlier node already follows prev, the new node takes its place and the earlier
		// node moves behind it. Example: inserting A after P, then B after P, gives P, B, A.
		Node follow = addedAfter.get(prev);
		if (follow != null) {
			// Chains the earlier node after the new one so it stays in the line.
			addedAfter.put(node, follow);
		}
		addedAfter.put(prev, node);
		previous.put(node, prev);
		addOrder.add(node);
	}

	/** Returns the inserted locations in the order they were added. */
	public List<Location> getAddOrder() {
		// The live list, not a copy, so changes made through it change this batch.
		return addOrder;
	}

	/** Returns the inserted node that directly follows the location, or null. */
	public Node getAddedNode(Location loc) {
		return addedAfter.get(loc);
	}

	/** Returns the location the inserted node goes after. */
	public Location getPreviousToNode(Node node) {
		return previous.get(node);
	}

	/** Returns the location the inserted variation goes after. */
	public Location getPreviousToVariation(Variation var) {
		return previous.get(var);
	}

	/** Returns the locations that are deleted with their subtrees. */
	public Set<Location> getDeleteLocationTrees() {
		return deleteTrees;
	}

	/** Returns the nodes with edited properties. */
	public Set<Node> getEditNodes() {
		// A live view of the edited nodes, in the order they were first edited.
		return editNodes.keySet();
	}

	/** Returns the edited families of the node with their new values. */
	public Map<FamilyDef, FamilyValue> geteditNodeProperty(Node n) {
		// Null when the node has no edits.
		return editNodes.get(n);
	}
}
