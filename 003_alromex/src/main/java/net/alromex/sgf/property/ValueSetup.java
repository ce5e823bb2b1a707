package net.alromex.sgf.property;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.Diagram;

/**
 * Property value for setup stones and the color to play next
 */

public class ValueSetup extends FamilyValue {
    /**
     * Setup stones; a color of 0 clears the point, 1 is black, anything else is white.
     */
    private BoardObjectArray<BoardSetup> move = null;

    // Next color
    private byte nextColor = 0;

    // Cached next color
    private byte cachedColor = 0;

    @Override
    public Object clone() {
        ValueSetup v = (ValueSetup) super.clone();

        // Notice that non-primitive values need manual duplication
        v.move = v.cloneArray(move);
        return v;
    }

    /**
     * Return the setup stones
     */
    public BoardObjectArray<BoardSetup> getMove() {
        return move;
    }

    @Override
    public boolean isEmpty() {
        // Empty only with no stones and no explicit next color; cachedColor is not counted.
        return (move == null || move.size() == 0) && nextColor == 0;
    }

    /**
     * count the setup stones of the specified color
     *
     * @param color color to count
     * @return number of setup stones with the requested color
     */
    public int getColorCount(int color) {
        if (move == null)
            return 0;

        int cnt = 0;
        for (BoardSetup bs : move) {
            if (bs.getColor() == color) cnt++;
        }

        return cnt;
    }

    /**
     * @return next color to play
     */
    public int getNextToPlay() {
        return nextColor;
    }

    /**
     * @return cached next color
     */
    public int getCachedNextColor() {
        checkCache();
        return cachedColor;
    }

    public void setMove(BoardObjectArray<BoardSetup> m) {
        move = replaceBoardObjectArray(move, m);
    }

    /**
     * Sets the next color to play
     *
     * @param next next color to set
     */
    public void setNextColor(int next) {
        nextColor = (byte) next;
    }

    /**
     * Sets the cached next color
     *
     * @param next next color
     */
    public void setCachedNextColor(int next) {
        cachedColor = (byte) next;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilySetup.getFamilySetup();
    }

    /**
     * Adds the setup stones of another value to this one.
     *
     * @param val value to merge
     */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);

        ValueSetup other = (ValueSetup) val;
        // Stones are added only at points this value does not already set; with no stones of its
        // own this value takes a copy of the other's.
        if (move == null) {
            move = cloneArray(other.move);
        } else if (other.move != null) {
            mergeAdd(move, other.move);
        }
    }

    /**
     * Applies setups to the board.
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d) {

        // Get the setups
        List<BoardSetup> setups = getMove();

        // Get the board
        BoardItem[][] items = d.getBoard();

        // True if we added setups of the respective color
        boolean blackAdded = false, whiteAdded = false, emptyAdded = false;

        d.setLastSetup(getNode());

        // Now, apply the setups
        if (setups != null) {
            for (int i = 0; i < setups.size(); i++) {
                BoardSetup setup = setups.get(i);
                // Null entries and pass or missing positions are skipped since they have no board
                // point.
                if (setup == null) continue;

                BoardPosition pos = setup.getPosition();
                if (pos == null || pos.isPass())
                    continue;

                if (setup.getColor() == 0) {
                    emptyAdded = true;

                    // Remove the prior one
                    items[pos.getX()][pos.getY()].setStone(null);
                    // Move numbers are turned off for points set by setup, cleared or stoned.
                    items[pos.getX()][pos.getY()].setViewStoneNumber(false);
                } else {
                    if (setup.getColor() == 1)
                        blackAdded = true;
                    else
                        whiteAdded = true;

                    items[pos.getX()][pos.getY()].setStone(setup);
                    items[pos.getX()][pos.getY()].setViewStoneNumber(false);
                }

            }
        }

        int next = getNextToPlay();

        // at the current node, derive the color to play next from the added setups
        if (next == 0 && !d.isKeepMoveNumberParity() && d.getState().isCurrentNode() && !emptyAdded) {
            // Only if stones of just one color were added
            if (!whiteAdded && blackAdded) next = 2;
            else if (whiteAdded && !blackAdded) next = 1;
        }

        // Set the next color (empty for no change)
        if (next != 0) {
            d.setNextMoveColor(next);
        }

        // Reset because setup is not a move, so no last move color carries over.
        d.setLastColor(0);
    }

    @Override
    public void clearValue(final Game game, Node node, final Diagram diagram) {
        // do nothing, but we need to implement bare minimum here
    }

    public Map<BoardPosition, BoardSetup> getMoveMap() {
        if (move == null) {
            return Collections.emptyMap();
        }

        Map<BoardPosition, BoardSetup> map = new HashMap<>();
        for (BoardSetup bs : move) {
            // Later entries for the same position replace earlier ones.
            map.put(bs.getPosition(), bs);
        }
        return map;
    }

    @Override
    public void swapColors() {
        // Both the given and the cached color are swapped so they stay consistent.
        nextColor = (byte) SGFUtil.getAlternateColor(nextColor);
        cachedColor = (byte) SGFUtil.getAlternateColor(cachedColor);
    }

    @Override
    public boolean isTransformExtra() {
        return true;
    }
}
