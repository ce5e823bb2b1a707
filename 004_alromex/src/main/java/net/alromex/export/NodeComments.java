/*
 * Holds what is printed at one node: an optional diagram, its text comments in the order added,
 * and the diagram of the latest comment. ExportContent creates one per node on first use and reads
 * it back during layout.
 */
package net.alromex.export;

import java.util.ArrayList;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

public class NodeComments {

	private Diagram diagram;			// The diagram shown at the node
	private ArrayList<TextComment> comments = new ArrayList<TextComment>();

	private Game game;
	private Node node;

	private Diagram referenceDiagram;	// Diagram of the latest added comment, or the node diagram

	public NodeComments(Game g, Node n) {
		node = n;
		game = g;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	public void setDiagram(Diagram d) {
		diagram = d;
		// Setting the diagram also resets the reference diagram, so whichever of the two setters
		// ran last decides it.
		referenceDiagram = d;
	}

	public Diagram getReferenceDiagram() {
		return referenceDiagram;
	}

	public void setReferenceDiagram(Diagram d) {
		referenceDiagram = d;
	}

	public ArrayList<TextComment> getComments() {
		return comments;
	}

	public Node getNode() {
		return node;
	}

	public Game getGame() {
		return game;
	}
	
	public BoardObject getReadingReference() {
		// Reads the node's move property and returns its move, or null when the node has no move.
		final ValueMove vm = (ValueMove)node.getFamilyValue(FamilyMove.getFamilyMove());
		if (vm == null) {
			return null;
		}
		else {
			return vm.getMove();
		}
	}
}
