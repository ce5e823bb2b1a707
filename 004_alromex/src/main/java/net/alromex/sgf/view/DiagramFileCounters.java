/*
 * Carries diagram numbering from one game to the next. Each instance is built from the previous
 * game's counters: its game number is one higher, and its main and variation start values are the
 * previous game's totals. A total is the start value plus the count of that kind of diagram node
 * in the current game.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.Game;

/**
 * Information about diagrams. Used during general diagram creation in
 * order to carry over diagram numbering.
 * 
 */
public class DiagramFileCounters {
    protected Game currentGame;
    protected int gameNro;
    protected int mainStart = 0;
    protected int varStart = 0;

    protected DiagramFileCounters() {
    }

    /**
     * Example: previous mainStart 0 and a game with 5 main diagram nodes gives this game mainStart
     * 5; with a null previous all counters stay 0.
     */
    public DiagramFileCounters(DiagramFileCounters previous, Game game) {
        this.currentGame = game;
        if (previous != null) {
            gameNro = previous.gameNro + 1;
            mainStart = previous.getMainTotal();
            varStart = previous.getVarTotal();
        }
    }

    public void resetAll() {
        gameNro = 0;
        mainStart = 0;
        varStart = 0;
    }

    public int getGameNro() {
        return gameNro;
    }

    public int getMainStart() {
        return mainStart;
    }

    public int getVarStart() {
        return varStart;
    }

    /**
     * Needs a non-null currentGame, which the protected no-argument constructor leaves unset.
     */
    public int getMainTotal() {
        return mainStart + currentGame.getDiagramMainNodes().size();
    }

    public int getVarTotal() {
        return varStart + currentGame.getDiagramVarNodes().size();
    }

}
