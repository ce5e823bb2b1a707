/*
 * How PrintPreparation chooses the visible board area of each diagram it inserts.
 */
package net.alromex.sgf.editing.printPrep;

public enum DiagramArea {
	FULL,
	GUESS,
	GUESS_SAME;
}
