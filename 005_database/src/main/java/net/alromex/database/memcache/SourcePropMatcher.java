/*
 * Classifies a game by where it came from. The URI must pass oneMatches against urlContains. When
 * place patterns are set, the root node's PC game-info value must also pass them, and a root node
 * with no game info does not match.
 */
package net.alromex.database.memcache;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.search.engine.SourceProp;

public class SourcePropMatcher extends SourceProp {
    private final String[] urlContains;
    private final String[] placeContains;

    public SourcePropMatcher(String t, int p, String[] f, String[] n) {
        super(t, p);
        this.urlContains = f;
        this.placeContains = n;
    }

    public boolean match(String uri, Game g) {
        if (oneMatches(urlContains, uri) == false) {
            return false;
        }
        if (placeContains != null) {
            Node n = g.getRootNode();
            ValueInfo vi = n.getValueInfo();
            if (vi == null) {
                return false;
            }
            String place = vi.getTextValues().get("PC");
            if (oneMatches(placeContains, place) == false) {
                return false;
            }
        }
        return true;
    }
}
