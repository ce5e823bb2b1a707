package alromex.gui.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameTreeChangeEvent;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;

/**
 * Tree model of a game that filters the nodes shown as tree rows. A node that only holds a move
 * (Node.isTreeGroupable) is rolled into the row of the node before it and drawn in the same cell
 * (getPresented). A row ends at a node with variations, whose variations are the row's children,
 * and after MAX_ROW_LENGTH nodes.
 * <p>
 * The tree holds Variation and Node locations: the root is the game's root variation, the
 * children of a variation are its row head nodes, and the children of a row head are the
 * variations of the row's last node.
 */
public class FilterTreeModel implements GameTreeModel {

	/**
	 * Most nodes drawn in one row.
	 */
	public static final int MAX_ROW_LENGTH = 10;

	private final Game game;

	private final EventListenerList listenerList = new EventListenerList();

	/**
	 * Rows of each variation met so far; each row lists its nodes, the head first.
	 */
	private final HashMap<Variation, ArrayList<ArrayList<Node>>> rowCache = new HashMap<Variation, ArrayList<ArrayList<Node>>>();

	/**
	 * The row of each node in rowCache.
	 */
	private final HashMap<Node, ArrayList<Node>> rowOfNode = new HashMap<Node, ArrayList<Node>>();

	public FilterTreeModel(Game g) {
		game = g;
	}

	/**
	 * Splits the nodes of a variation into rows. Built on first use and kept until the tree or
	 * the tree data of the game changes.
	 */
	private ArrayList<ArrayList<Node>> getRows(Variation v) {
		ArrayList<ArrayList<Node>> rows = rowCache.get(v);
		if (rows != null) {
			return rows;
		}
		rows = new ArrayList<ArrayList<Node>>();
		ArrayList<Node> row = null;
		for (int ct = 0; ct < v.getChildCount(); ct++) {
			Node n = v.getNodeAt(ct);
			// A row ends before a node that must be drawn on its own, after a node with variations
			// (they become the row's children) and when it is full.
			if (row == null || !n.isTreeGroupable() || row.get(row.size() - 1).getChildCount() > 0
					|| row.size() >= MAX_ROW_LENGTH) {
				row = new ArrayList<Node>();
				rows.add(row);
			}
			row.add(n);
			// getRow depends on this, so a node's row is known only after its variation's rows are
			// built.
			rowOfNode.put(n, row);
		}
		rowCache.put(v, rows);
		return rows;
	}

	/**
	 * @return the row holding the node; the node must be in the game tree.
	 */
	private ArrayList<Node> getRow(Node n) {
		ArrayList<Node> row = rowOfNode.get(n);
		if (row == null) {
			// Rows are built lazily; after clearRows, a lookup refills both maps for the node's
			// variation.
			getRows(n.getParentVariation());
			row = rowOfNode.get(n);
		}
		return row;
	}

	/**
	 * The last node of a row holds the variations shown as children of the row head.
	 */
	private Node getRowEnd(Node head) {
		ArrayList<Node> row = getRow(head);
		return row.get(row.size() - 1);
	}

	private void clearRows() {
		rowCache.clear();
		rowOfNode.clear();
	}

	public Object getRoot() {
		return game.getRoot();
	}

	public Location getRootLocation() {
		return game.getRoot();
	}

	public Object getChild(Object parent, int index) {
		if (parent instanceof Variation) {
			return getRows((Variation) parent).get(index).get(0);
		}
		// A row head's children are the variations of the row's last node, not of the head itself.
		return getRowEnd((Node) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		if (parent instanceof Variation) {
			return getRows((Variation) parent).size();
		}
		return getRowEnd((Node) parent).getChildCount();
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (parent instanceof Variation && child instanceof Node) {
			ArrayList<ArrayList<Node>> rows = getRows((Variation) parent);
			for (int ct = 0; ct < rows.size(); ct++) {
				// Compared by identity; only row heads are children of a variation.
				if (rows.get(ct).get(0) == child) {
					return ct;
				}
			}
		} else if (parent instanceof Node && child instanceof Variation) {
			Node end = getRowEnd((Node) parent);
			// Only the row end's own variations are children of this row head.
			if (((Variation) child).getParent() == end) {
				return end.getIndex((Variation) child);
			}
		}
		return -1;
	}

	/**
	 * The locations cannot be replaced from the tree, so only the row is repainted.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		fireRowChanged((Location) path.getLastPathComponent());
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/**
	 * @return the nodes drawn after a row head in its cell, or null if there are none.
	 */
	public ArrayList<Location> getPresented(Location loc) {
		if (!(loc instanceof Node) || loc.getParent() == null) {
			return null;
		}
		ArrayList<Node> row = getRow((Node) loc);
		// Only row heads present nodes, and a row of one node presents none.
		if (row.get(0) != loc || row.size() < 2) {
			return null;
		}
		return new ArrayList<Location>(row.subList(1, row.size()));
	}

	/**
	 * A node drawn in another node's row maps to that row.
	 */
	public Location[] getPathToRoot(Location node) {
		ArrayList<Location> path = new ArrayList<Location>();
		Location loc = node;
		while (loc != null) {
			if (loc instanceof Node) {
				// Each node is replaced by its row head, so a path never holds a node in the
				// middle of a row; the head's parent is its variation.
				loc = getRow((Node) loc).get(0);
			}
			path.add(loc);
			loc = loc.getParent();
		}
		Collections.reverse(path);
		return path.toArray(new Location[path.size()]);
	}

	public TreePath getPath(Location loc) {
		return new TreePath(getPathToRoot(loc));
	}

	/**
	 * Rows are rebuilt for the variation where the tree changed: adding or removing nodes changes
	 * its rows, and adding or removing variations of a node ends or joins a row there.
	 */
	public void gameTreeModified(GameTreeChangeEvent event) {
		// The whole cache is dropped, including other variations, and is rebuilt on demand.
		clearRows();
		Location parent = event.getParent();
		Location changed = parent;
		if (parent instanceof Node) {
			// The rows of the variation holding the node change, so the structure event starts
			// there.
			changed = ((Node) parent).getParentVariation();
		}
		if (changed == null) {
			// A change without a parent reloads the tree from the root.
			changed = game.getRoot();
		}
		fireTreeStructureChanged(getPathToRoot(changed));
	}

	/**
	 * Whether the rows of a changed node's variation are no longer those cached, e.g. a comment
	 * added to a move drawn in the row before it. The rows of those variations are built again.
	 */
	private boolean isRegrouped(HashSet<Location> modified) {
		for (Location loc : modified) {
			if (loc instanceof Node && loc.getParent() != null) {
				Variation v = ((Node) loc).getParentVariation();
				// Removing and rebuilding also points rowOfNode at the new rows. A variation that
				// was never cached has nothing shown to compare against.
				ArrayList<ArrayList<Node>> rows = rowCache.remove(v);
				if (rows != null && !rows.equals(getRows(v))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A change of tree data (e.g. a comment added) may regroup the rows of the changed nodes'
	 * variations; other changes only repaint the rows.
	 */
	public void gameModified(GameChangeEvent event) {
		HashSet<Location> modified = event.getModifiedLocation();
		if (modified == null) {
			return;
		}
		if (event.isTreeDataChanged() || isRegrouped(modified)) {
			clearRows();
			// A set, so each variation gets only one event when several of its nodes change.
			HashSet<Variation> changed = new HashSet<Variation>();
			for (Location loc : modified) {
				if (loc instanceof Node && loc.getParent() != null) {
					changed.add(((Node) loc).getParentVariation());
				}
			}
			for (Variation v : changed) {
				fireTreeStructureChanged(getPathToRoot(v));
			}
		}
		for (Location loc : modified) {
			// Locations without a parent, other than the root, are not in the tree and are
			// skipped.
			if (loc.getParent() != null || loc == game.getRoot()) {
				fireRowChanged(loc);
				// The variation's label shows the annotation of its first move.
				if (loc instanceof Node) {
					fireRowChanged(loc.getParent());
				}
			}
		}
	}

	/**
	 * The location and everything below it in the tree changed their look.
	 */
	public void nodesChanged(Location location) {
		fireRowChanged(location);
		fireChildrenChanged(location);
	}

	/**
	 * Repaints all rows below the location, one event for the children of each expandable row.
	 */
	private void fireChildrenChanged(Location location) {
		int count = getChildCount(location);
		if (count == 0) {
			return;
		}
		int[] inx = new int[count];
		Object[] child = new Object[count];
		for (int ct = 0; ct < count; ct++) {
			inx[ct] = ct;
			child[ct] = getChild(location, ct);
		}
		fireTreeNodesChanged(new TreeModelEvent(this, getPathToRoot(location), inx, child));
		for (int ct = 0; ct < count; ct++) {
			// Recurses through the whole subtree, sending one event per expandable row.
			fireChildrenChanged((Location) child[ct]);
		}
	}

	/**
	 * Repaints the tree row showing the location.
	 */
	private void fireRowChanged(Location loc) {
		Location[] path = getPathToRoot(loc);
		if (path.length == 1) {
			// With null indices and children the event is about the root itself.
			fireTreeNodesChanged(new TreeModelEvent(this, path, null, null));
			return;
		}
		Location parent = path[path.length - 2];
		Location row = path[path.length - 1];
		// The row is named by its parent's path and its index there.
		fireTreeNodesChanged(new TreeModelEvent(this,
				Arrays.copyOf(path, path.length - 1),
				new int[] { getIndexOfChild(parent, row) }, new Object[] { row }));
	}

	private void fireTreeNodesChanged(TreeModelEvent e) {
		Object[] listeners = listenerList.getListenerList();
		// Listeners are stored as class and listener pairs and called last added first, the usual
		// EventListenerList order.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeNodesChanged(e);
			}
		}
	}

	private void fireTreeStructureChanged(Location[] path) {
		TreeModelEvent e = new TreeModelEvent(this, path);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
			}
		}
	}
}
