/*
 * Holds one cached game as an immutable triple: its packed game, the source classification that
 * ranks it, and its associated game data; comparators, duplicate detection and search sources read
 * it only through the getters.
 */
package net.alromex.database.memcache;

import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SourceProp;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class CacheEntry<D extends GameData, R extends GameIdentity> {
    private final PackedGame<R> game;
    private final D data;
    private final SourceProp source;

    public CacheEntry(PackedGame<R> g, SourceProp s, D d) {
        game = g;
        source = s;
        data = d;
    }

    public PackedGame<R> getGame() {
        return game;
    }

    public SourceProp getSource() {
        return source;
    }

    public D getData() {
        return data;
    }
}
