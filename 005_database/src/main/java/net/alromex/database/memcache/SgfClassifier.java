/*
 * Assigns a source classification to a game. Link matchers are tried first, then URI and place
 * matchers, then an automatic check of the game's structure and player ranks. The default type is
 * the fallback when all of these fail. Matchers are tried in list order, and the first match wins.
 */
package net.alromex.database.memcache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.PlayerRank;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.search.engine.SourceProp;

public class SgfClassifier {

    private final List<SourcePropMatcher> types = new ArrayList<>();
    private final List<LinkPropMatcher> linkTypes = new ArrayList<>();

    private final SourceProp defaultType;
    private final SourceProp[] autoDetectGame;

    private SgfClassifier() {
        defaultType = null;
        autoDetectGame = null;
    }

    public SgfClassifier(SourceProp def, SourceProp[] autoGame) {
        defaultType = def;
        autoDetectGame = autoGame;
    }

    private static int getUnit(String rank) {
        if (rank == null) {
            return 0;
        }
        PlayerRank playerRank = new PlayerRank(rank);
        return playerRank.getUnit();
    }

    /**
     * Returns null when the game does not look like a normal game, so classifyUri falls back to
     * the default.
     */
    private SourceProp autoDetectGame(Game g) {
        Variation root = g.getRoot();
        int nodes = root.getChildCount();
        // Only a root variation with 50 to 600 nodes is considered; any length outside that range
        // is rejected.
        if (nodes < 50 || nodes > 600) {
            return null;
        }
        boolean hasMoves = false;
        for (int ct = 0; ct < nodes; ++ct) {
            Node n = root.getNodeAt(ct);
            ValueSetup setup = n.getValueSetup();
            if (setup != null && setup.getMove() != null) {
                // A setup node that appears after a move has been played rejects the game.
                if (hasMoves) {
                    return null;
                }
                // 2 = white stones, 1 = black stones
                int wCnt = setup.getColorCount(2);
                if (wCnt > 0) {
                    return null;
                }
                int bCnt = setup.getColorCount(1);
                // More than 9 black setup stones rejects the game.
                if (bCnt > 9) {
                    return null;
                }
            }
            if (n.getValueMove() != null) {
                hasMoves |= n.getValueMove().getMove() != null;
            }
        }
        ValueInfo info = g.getFirstGameinfo();
        if (info != null) {
            int unit = getUnit(info.getBlackRank());
            unit = Math.max(unit, getUnit(info.getWhiteRank()));
            // Picks the highest index ct that the rank unit reaches and that the array holds. For
            // example, a unit of 1 with three entries selects index 1, and a unit of 5 with two
            // entries also selects index 1.
            for (int ct = 2; ct >= 0; --ct) {
                if (unit >= ct && autoDetectGame.length > ct) {
                    return autoDetectGame[ct];
                }
            }
        }
        // This index is also used when the game has no game info.
        return autoDetectGame[0];
    }

    public SourceProp classifyUri(String uri, Game g, HashSet<String> links) {
        if (links != null && linkTypes != null) {
            for (LinkPropMatcher t : linkTypes) {
                if (t.match(uri, g, links)) {
                    return t;
                }
            }
        }
        for (SourcePropMatcher t : types) {
            if (t.match(uri, g)) {
                return t;
            }
        }
        if (autoDetectGame != null) {
            SourceProp sp = autoDetectGame(g);
            if (sp != null) {
                return sp;
            }
        }
        return defaultType;
    }
}
