/*
 * Per-node flags that PrintPreparation computes while deciding where diagrams start; child stays
 * null when the node has no subvariations.
 */
package net.alromex.sgf.editing.printPrep;

public class PrintNodeData {
	
	PrintContentCounters child;
	boolean oldDia;
	boolean newDia;
	boolean comment;
	boolean move;
	boolean setup;
	boolean delete;
	
}
