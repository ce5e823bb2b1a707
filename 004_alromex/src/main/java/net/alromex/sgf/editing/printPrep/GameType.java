/*
 * Kinds of printed content that a PrintPrepSettings reports through getGameType.
 */
package net.alromex.sgf.editing.printPrep;

public enum GameType {
	GAME_SET,
	PROBLEM_SET,
	JOSEKI_VARIATIONS,
	AUTOMATIC;
}
