/*
 * Four fixed choices, returned by the settings' getMainArea and getVarArea.
 */
package net.alromex.sgf.editing.printPrep;

public enum DiagramArea {
    FULL, GUESS, GUESS_SAME, FIXED
}
