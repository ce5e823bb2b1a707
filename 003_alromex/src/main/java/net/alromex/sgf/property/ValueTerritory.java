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
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.view.Diagram;

/* 
 * Property definition for Territory information like TW, TB
 */

public class ValueTerritory extends FamilyValue {
    private BoardObjectArray<BoardTerritory> territory = null;

    @Override
    public Object clone() {
        ValueTerritory v = (ValueTerritory) super.clone();

        // Notice that non-primitive values need manual duplication
        v.territory = v.cloneArray(territory);
        return v;
    }

    /**
     * Return the territory points
     */
    public BoardObjectArray<BoardTerritory> getTerritory() {
        return territory;
    }

    /**
     * Duplicate positions keep the last entry; the empty map returned for no territory is
     * immutable.
     */
    public Map<BoardPosition, BoardTerritory> getTerritoryMap() {
        if (territory == null) {
            return Collections.emptyMap();
        }

        Map<BoardPosition, BoardTerritory> map = new HashMap<>();
        for (BoardTerritory bs : territory) {
            map.put(bs.getPosition(), bs);
        }
        return map;
    }

    /**
     * Sets the territory points
     */
    public void setTerritory(BoardObjectArray<BoardTerritory> terr) {
        this.territory = replaceBoardObjectArray(territory, terr);
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyTerritory.getFamilyTerritory();
    }

    /**
     * Adds the territory points of another value to this one.
     */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);

        ValueTerritory other = (ValueTerritory) val;
        // Points are appended, so duplicates may remain.
        mergeAdd(territory, other.territory);
    }

    /**
     * Marks the territory points on the diagram board.
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        // Get the territory
        List<BoardTerritory> territories = getTerritory();

        if (territories == null)
            return;

        // Get the board
        BoardItem[][] board = d.getBoard();

        // Now, apply the territories
        for (int i = 0; i < territories.size(); i++) {
            BoardTerritory boardTerritory = territories.get(i);
            // Unlike setup, entries and positions are not null-checked here; each must be on the
            // board.
            BoardPosition pos = boardTerritory.getPosition();
            board[pos.getX()][pos.getY()].setTerritory(boardTerritory);
        }
    }

    @Override
    public void clearValue(final Game game, Node node, final Diagram diagram) {
        List<BoardTerritory> territories = getTerritory();

        if (territories == null)
            return;

        // Get the board
        BoardItem[][] board = diagram.getBoard();

        // Now, clear the territories
        for (int i = 0; i < territories.size(); i++) {
            BoardTerritory boardTerritory = territories.get(i);
            BoardPosition pos = boardTerritory.getPosition();
            // Clears every listed point, including marks another value may have set there.
            board[pos.getX()][pos.getY()].setTerritory(null);
        }
    }
}
