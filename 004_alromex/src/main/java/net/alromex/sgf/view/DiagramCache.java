package net.alromex.sgf.view;

import net.alromex.sgf.Game;

/**
 * Cache of the diagrams viewed for a game.
 */
public interface DiagramCache {
	Diagram getCurrentDiagram();
	Game getGame();
}
