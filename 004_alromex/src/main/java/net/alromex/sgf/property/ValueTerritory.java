/*
 * Keeps one node's territory markings as an array of board objects. When the node is applied, each
 * marking is copied onto the diagram's board at its own position. Clearing sets the territory back
 * to null at those same positions. Setting passes the old and new arrays to the shared
 * replaceBoardObjectArray helper. Cloning gives the copy an array built by cloneArray.
 */
package net.alromex.sgf.property;

import java.util.List;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.view.Diagram;

/**
 * The Class ValueTerritory. Holds the territory markings of a node.
 */
public class ValueTerritory extends FamilyValue
{
    /**
     * Null until a territory array is set, cloned or merged in; applyValue and clearValue treat
     * null as no markings.
     */
    private BoardObjectArray<BoardTerritory> fieldTerritory = null;

    /**
     * Instantiates a new value territory.
     */
    public ValueTerritory()
    {
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clone()
     */
    @Override
    public Object clone()
    {
        // After the superclass clone, the copy's array is replaced with the result of cloneArray
        // on this value's array.
        ValueTerritory val = (ValueTerritory) super.clone();
        val.fieldTerritory = val.cloneArray(fieldTerritory);
        return val;
    }

    /**
     * Gets the territory.
     *
     * @return the territory
     */
    public BoardObjectArray<BoardTerritory> getTerritory()
    {
        return fieldTerritory;
    }

    /**
     * Sets the territory.
     *
     * @param territory the new territory
     */
    public void setTerritory(BoardObjectArray<BoardTerritory> territory)
    {
        fieldTerritory = replaceBoardObjectArray(fieldTerritory, territory);
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getFamily()
     */
    @Override
    public FamilyDef getFamily()
    {
        return FamilyTerritory.getFamilyTerritory();
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#merge(net.alromex.sgf.FamilyValue)
     */
    @Override
    public void merge(FamilyValue val)
    {
        // The shared superclass merge runs first; the territory arrays are then combined by
        // mergeAdd.
        super.merge(val);
        ValueTerritory tval = (ValueTerritory) val;
        mergeAdd(fieldTerritory, tval.fieldTerritory);
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#applyValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d)
    {
        // A null array leaves the board untouched.
        List<BoardTerritory> terri = getTerritory();
        if (terri == null)
        {
            return;
        }

        BoardItem[][] board = d.getBoard();
        // Entries at the same position overwrite in list order: two markings at (3,4) leave only
        // the second on the board.
        for (int ct = 0; ct < terri.size(); ct++)
        {
            BoardTerritory t = terri.get(ct);
            BoardPosition pos = t.getPosition();
            board[pos.getX()][pos.getY()].setTerritory(t);
        }
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clearValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void clearValue(Game game, Node node, Diagram d)
    {
        // Only positions listed in this value are reset, so other board territory stays as it is.
        List<BoardTerritory> terri = getTerritory();
        if (terri == null)
        {
            return;
        }

        BoardItem[][] board = d.getBoard();
        for (int ct = 0; ct < terri.size(); ct++)
        {
            BoardTerritory t = terri.get(ct);
            BoardPosition pos = t.getPosition();
            board[pos.getX()][pos.getY()].setTerritory(null);
        }
    }
}
