/*
 * How PrintPreparation treats start figures already in the game: removed, kept as boundaries, or
 * kept and reconfigured.
 */
package net.alromex.sgf.editing.printPrep;

public enum OldDiagrams {
	REMOVE,
	KEEP,
	UPDATE;
}
