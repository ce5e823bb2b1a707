/*
 * Pairs a collected comment value with the node and diagram it belongs to. The three fields are
 * set once in the constructor and only read through getters.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Node;

// Comment in time of collecting
public class TextComment {
    private Diagram diagram;
    private Node node;
    private FamilyValue value;

    public TextComment(Diagram diag, Node n, FamilyValue val) {
        diagram = diag;
        node = n;
        value = val;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    public Node getNode() {
        return node;
    }

    public FamilyValue getValue() {
        return value;
    }
}
