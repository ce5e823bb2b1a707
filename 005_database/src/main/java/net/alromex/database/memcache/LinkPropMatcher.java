/*
 * Classifies a game by its links: it matches when any one of the given link strings passes
 * oneMatches against linkContains. The uri and game arguments are ignored.
 */
package net.alromex.database.memcache;

import java.util.HashSet;

import net.alromex.sgf.Game;
import net.alromex.sgf.search.engine.SourceProp;

public class LinkPropMatcher extends SourceProp {
    private final String[] linkContains;

    public LinkPropMatcher(String t, int p, String[] lnk) {
        super(t, p);
        this.linkContains = lnk;
    }

    public boolean match(String uri, Game g, HashSet<String> links) {
        for (String lnk : links) {
            if (oneMatches(linkContains, lnk)) {
                return true;
            }
        }
        return false;
    }
}
