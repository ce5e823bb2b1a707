/*
 * Holds one search hit: the position index inside a game, its count of differences, the matching
 * board, a sort key and the game's data and packed info, all taken from a SearchAlgoMatchInfo. The
 * constructor wraps each SearchDeviation as an EngineDeviationPosition bound to the same game. The
 * node is found either by mapping pos in the stored game or by searching a given Game with
 * PackedGame.searchGame. Equality and ordering both compare diff first, then pos, then the game.
 */
package net.alromex.sgf.search.engine;

import java.util.ArrayList;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.view.AbstractBoard;

public class EngineMatchPosition implements Comparable<EngineMatchPosition>, SearchMatchPosition {

    protected final int pos;
    protected final int diff;
    protected final AbstractBoard board;
    protected final String keyValue;
    protected final GameData  game;
    protected final PackedGameInfo  info;
    /**
     * Not final, and getDeviation hands out this same list, so callers see and share any change
     * made to it.
     */
    protected ArrayList<MatchDeviation> deviation;

    public EngineMatchPosition(GameData g, SearchAlgoMatchInfo mp, PackedGameInfo inf, String key) {
        game = g;
        info = inf;
        pos = mp.getPos();
        diff = mp.getDiff();
        board = mp.getMatchingPosition();
        keyValue = key;
        ArrayList<SearchDeviation> mmarr = mp.getMismatch();
        // A null and an empty mismatch list both end up as an empty list, so deviation is never
        // null after construction.
        if( mmarr != null && !mmarr.isEmpty()) {
            deviation = new ArrayList<>(mmarr.size());
            for(SearchDeviation mm: mmarr) {
                deviation.add(new EngineDeviationPosition(game, mm));
            }
        } else {
            deviation = new ArrayList<>(0);
        }
    }

    @Override
    public String getSortKeyValue() {
        return keyValue;
    }

    @Override
    public AbstractBoard getMatchingPosition() {
        return board;
    }

    @Override
    public int getDiff() {
        return diff;
    }

    @Override
    public int getPos() {
        return pos;
    }

    @Override
    public Node getNode() {
        return game.mapNode(game.getSGFGame(), getPos());
    }

    public GameData getGame() {
        return game;
    }

    @Override
    public PackedGameInfo getGameinfo() {
        return info;
    }

    @Override
    public ArrayList<MatchDeviation> getDeviation() {
        return deviation;
    }

    /**
     * Returns the most recently added deviation, for example index 2 of three entries, or null
     * when the list is empty.
     */
    public MatchDeviation getLastDeviation() {
        if( deviation != null && !deviation.isEmpty())
            return deviation.get(deviation.size()-1);
        return null;
    }

    @Override
    public GameData getGameData() {
        return game;
    }

    @Override
    public Node getNode(Game g) {
        return PackedGame.searchGame(g, getPos());
    }

    /**
     * Diff is left out of the hash: two hits that differ only in diff share a hash but stay
     * unequal, which equals allows.
     */
    @Override
    public int hashCode() {
        return getPos() + getGame().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if( obj == this) return true;
        if( !(obj instanceof EngineMatchPosition)) return false;
        EngineMatchPosition p = (EngineMatchPosition) obj;
        if( getDiff() != p.getDiff())  return false;
        if( p.getPos() != getPos() )  return false;
        GameData g1 = getGame();
        GameData  g2 = p.getGame();
        if( g1 == g2 ) return true;
        if( g1 == null || g2 == null) return false;
        return g1.equals(g2);
    }


    /**
     * Sorts ascending by diff, so a hit with diff 0 comes before one with diff 2; equal diffs fall
     * back to the lower pos first.
     */
    @Override
    public int compareTo(EngineMatchPosition p) {
        if( this == p)
            return 0;
        if( getDiff() > p.getDiff())
            return 1;
        if( getDiff() < p.getDiff())
            return -1;
        if( getPos() > p.getPos())
            return 1;
        if( getPos() < p.getPos())
            return -1;
        GameData g1 = getGame();
        GameData g2 = p.getGame();
        // A null game on either side, or the same or an equal game, counts as equal once diff and
        // pos match.
        if( g1 == null || g2 == null || g1 == g2 || g1.equals(g2)) return 0;
        // Unequal games with the same diff and pos are ordered by descending game hash; two such
        // games with equal hashes compare as 0.
        return Integer.compare(g2.hashCode(), g1.hashCode());
    }

}
