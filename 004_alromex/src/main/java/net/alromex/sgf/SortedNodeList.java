package net.alromex.sgf;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Keeps a set of nodes twice: a HashSet for membership and a TreeSet ordered by a Location
 * comparator, which getView exposes as an unmodifiable sorted view. updatePresent adds, removes or
 * reports an update depending on whether the node should be present. The fire methods are empty
 * hooks, and resort rebuilds the ordered set from the HashSet.
 */
public class SortedNodeList implements Serializable {
    private HashSet<Node> nodeSet = new HashSet<Node>();
    private TreeSet<Node> nodes;

    private SortedSet<Node> nodesView;

    /**
     * The comparator is typed on Location, so Location must be a supertype of Node for the TreeSet
     * to accept it.
     */
    SortedNodeList(Comparator<Location> cmp) {
        nodes = new TreeSet<Node>(cmp);
        nodesView = Collections.unmodifiableSortedSet(nodes);
    }

    SortedSet<Node> getView() {
        return nodesView;
    }

    /**
     * Present and absent adds the node, absent and present removes it, and present and already
     * present only fires an update; absent and not present does nothing.
     */
    void updatePresent(Node n, boolean present) {
        boolean contains = contains(n);
        if (!present && contains) {
            removeNode(n);
        } else if (present && !contains) {
            addNode(n);
        } else if (present) {
            updateNode(n);
        }
    }

    boolean removeNode(Node n) {
        boolean rem = nodeSet.contains(n);
        if (rem) {
            nodeSet.remove(n);
            nodes.remove(n);
            fireRemoved(n);
        }
        return rem;
    }

    /**
     * fireAdded runs even when the node was already in both sets.
     */
    void addNode(Node n) {
        nodeSet.add(n);
        nodes.add(n);
        fireAdded(n);
    }

    void updateNode(Node n) {
        fireUpdate(n);
    }

    boolean contains(Node n) {
        return nodeSet.contains(n);
    }

    /** Rebuilds the sorted set from the node set. */
    void resort() {
        // A TreeSet does not reorder entries when their sort keys change, so rebuilding from
        // nodeSet restores the order after such changes.
        nodes.clear();
        nodes.addAll(nodeSet);
    }

    void fireRemoved(Node n) {}

    void fireAdded(Node n) {}

    void fireUpdate(Node n) {}
}
