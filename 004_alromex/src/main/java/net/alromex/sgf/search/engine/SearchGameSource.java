/*
 * Supplies packed games to a search one by one, with counts and stopping.
 */
package net.alromex.sgf.search.engine;

import net.alromex.sgf.util.GameIdentity;

public interface SearchGameSource<R extends GameIdentity> {
	PackedGame<R> getNextGame();
	int size();
	int getReadGameCount();
	void stop();
}
