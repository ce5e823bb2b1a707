package net.alromex.sgf.property;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.view.Diagram;

/**
 * The Class ValueMark.
 */

public class ValueMark extends FamilyValue
{
    private BoardObjectArray<BoardMarkup> fieldMarkup = null;

    private BoardObjectArray<BoardDimming> fieldDimming = null;

    private BoardObjectArray<BoardLabel> fieldLabel = null;

    /**
     * Instantiates a new value mark.
     */
    public ValueMark()
    {
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clone()
     */
    @Override
    public Object clone()
    {
        // The copy gets its own arrays so that later edits to one value's markup, dimming or
        // labels do not show in the other.
        ValueMark val = (ValueMark) super.clone();
        val.fieldMarkup = val.cloneArray(fieldMarkup);
        val.fieldDimming = val.cloneArray(fieldDimming);
        val.fieldLabel = val.cloneArray(fieldLabel);
        return val;
    }

    /**
     * A value whose three arrays are all null or all have no entries counts as empty.
     */
    @Override
    public boolean isEmpty()
    {
        if (fieldMarkup != null && fieldMarkup.size() > 0)
        {
            return false;
        }
        if (fieldDimming != null && fieldDimming.size() > 0)
        {
            return false;
        }
        if (fieldLabel != null && fieldLabel.size() > 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Gets the dimming.
     *
     * @return the dimming
     */
    public BoardObjectArray<BoardDimming> getDimming()
    {
        return fieldDimming;
    }

    /**
     * Gets the label.
     *
     * @return the label
     */
    public BoardObjectArray<BoardLabel> getLabel()
    {
        return fieldLabel;
    }

    /**
     * Gets the markup.
     *
     * @return the markup
     */
    public BoardObjectArray<BoardMarkup> getMarkup()
    {
        return fieldMarkup;
    }

    /**
     * Sets the dimming.
     *
     * @param dimming the new dimming
     */
    public void setDimming(BoardObjectArray<BoardDimming> dimming)
    {
        fieldDimming = replaceBoardObjectArray(fieldDimming, dimming);
    }

    /**
     * Sets the label.
     *
     * @param label the new label
     */
    public void setLabel(BoardObjectArray<BoardLabel> label)
    {
        fieldLabel = replaceBoardObjectArray(fieldLabel, label);
    }

    /**
     * Sets the markup.
     *
     * @param markup the new markup
     */
    public void setMarkup(BoardObjectArray<BoardMarkup> markup)
    {
        fieldMarkup = replaceBoardObjectArray(fieldMarkup, markup);
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getFamily()
     */
    @Override
    public FamilyDef getFamily()
    {
        return FamilyMark.getFamilyMark();
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#merge(net.alromex.sgf.FamilyValue)
     */
    @Override
    public void merge(FamilyValue val)
    {
        super.merge(val);
        ValueMark mval = (ValueMark) val;
        // Each array is merged into this value's own array; when this value holds null for a kind,
        // it takes its own copy of the other value's array for that kind, and a kind the other
        // value lacks is left as it is.
        if (fieldMarkup == null)
        {
            fieldMarkup = cloneArray(mval.fieldMarkup);
        }
        else if (mval.fieldMarkup != null)
        {
            mergeAdd(fieldMarkup, mval.fieldMarkup);
        }
        if (fieldDimming == null)
        {
            fieldDimming = cloneArray(mval.fieldDimming);
        }
        else if (mval.fieldDimming != null)
        {
            mergeAdd(fieldDimming, mval.fieldDimming);
        }
        if (fieldLabel == null)
        {
            fieldLabel = cloneArray(mval.fieldLabel);
        }
        else if (mval.fieldLabel != null)
        {
            mergeAdd(fieldLabel, mval.fieldLabel);
        }
    }

    /**
     * Adds the positions.
     *
     * @param pos the set of positions
     * @param obj the object to check
     *
     * @return true, if a duplicate was detected
     */
    private boolean addPositions(Set<BoardPosition> pos,
                                 BoardObjectArray<? extends BoardObject> obj)
    {
        // Every position is added to the set even when already present, so later arrays are
        // checked against all earlier ones.
        boolean dup = false;
        if (obj != null)
        {
            for (BoardObject bo : obj)
            {
                BoardPosition p = bo.getPosition();
                if (pos.contains(p))
                {
                    dup = true;
                }
                pos.add(p);
            }
        }
        return dup;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#applyValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d)
    {
        // During a cache update only the duplicate warning is computed; nothing is drawn on the
        // board.
        if (d.getState().isCacheUpdate())
        {
            // warn when labels and markup, or dimmings, share a position

            setWarningType(0);
            HashSet<BoardPosition> pos
                            = new HashSet<BoardPosition>();

            // Labels and markup share one set, so a label and a markup on the same point count as
            // a duplicate.
            boolean dup = addPositions(pos, fieldLabel);
            dup |= addPositions(pos, fieldMarkup);
            // The set is cleared before dimmings, so dimmings are checked only against each other,
            // not against labels or markup.
            pos.clear();
            dup |= addPositions(pos, fieldDimming);
            if (dup)
            {
                setWarningType(4);
            }
            return;
        }

        // Outside a cache update, markings are drawn only when the state asks for them.
        if (!d.getState().isGenerateMarking())
        {
            return;
        }

        BoardItem[][] board = d.getBoard();
        List<BoardMarkup> mark = getMarkup();
        if (mark != null)
        {
            for (int ct = 0; ct < mark.size(); ct++)
            {
                BoardMarkup m = mark.get(ct);
                BoardPosition pos = m.getPosition();
                // A later markup at the same position overwrites the earlier one, since each point
                // holds a single symbol.
                board[pos.getX()][pos.getY()].setSymbol(m);
            }
        }

        List<BoardLabel> label = getLabel();
        if (label != null)
        {
            for (int ct = 0; ct < label.size(); ct++)
            {
                BoardLabel m = label.get(ct);
                BoardPosition pos = m.getPosition();
                board[pos.getX()][pos.getY()].setLabel(m);

                // A label with null text is left to the diagram to number or letter; the board
                // item still holds the label object.
                if (m.getLabel() == null)
                {
                    // label without text gets its text automatically

                    d.addAutomaticLabel(pos, m);
                }
            }
        }

        List<BoardDimming> dimm = getDimming();
        if (dimm != null)
        {
            for (int ct = 0; ct < dimm.size(); ct++)
            {
                BoardDimming m = dimm.get(ct);
                BoardPosition pos = m.getPosition();
                board[pos.getX()][pos.getY()].setDimming(m);

                // Besides the dimming object, bit 1 of the item's attributes is set; other
                // attribute bits are kept by the OR.
                board[pos.getX()][pos.getY()].setAttributes((short)
                                (board[pos.getX()][pos.getY()].
                                                getAttributes() | 1));
            }
        }
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clearValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void clearValue(Game game, Node node, Diagram d)
    {
        // no functionality
    }
}
