/*
 * Passes on only the games from a wrapped source that the text filter accepts, skipping the rest;
 * the read count, stop and size go straight to the wrapped source.
 */
package net.alromex.sgf.search.engine;

import net.alromex.sgf.util.GameIdentity;

public class TextSearchFilter<R extends GameIdentity> implements SearchGameSource<R> {

	private final SearchGameSource<R> source;
	private final TextGameFilter<R> filter;
	
	public TextSearchFilter (SearchGameSource<R> s, TextGameFilter<R> f) {
		source = s; filter = f;
	}
	
	@Override
	public PackedGame<R> getNextGame () {
		PackedGame<R>  g;
		
		// Keeps pulling until a game matches; a null from the source ends the search, even partway
		// through skipping.
		do {
			g = source.getNextGame();
			// source exhausted
			if(g == null)
				return null;
		} while(!filter.match(g));
		
		return g;
	}

	@Override
	public int getReadGameCount () {
		return source.getReadGameCount();
	}

	@Override
	public void stop () {
		source.stop();
	}

	@Override
	public int size () {
		return source.size();
	}

}
