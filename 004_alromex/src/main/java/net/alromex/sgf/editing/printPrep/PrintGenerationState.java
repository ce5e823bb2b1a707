/*
 * Mutable state shared by one PrintPreparation run: the game, its pending batch edit, the title
 * counters, and each figure inserted in the first pass, keyed by node, so the second pass can
 * configure it.
 */
package net.alromex.sgf.editing.printPrep;

import java.util.HashMap;

import net.alromex.sgf.BatchEdit;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.view.DiagramCounters;

public class PrintGenerationState {
	
	BatchEdit edit;
	BatchEdit postEdit;
	Game g;
	DiagramCounters counts;
	int variationOrder;
	HashMap<Node, ValueFigure> diagrams = new HashMap<Node, ValueFigure>();
	
}
