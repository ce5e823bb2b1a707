package net.alromex.sgf.board;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.BoardTransform;

/** The parent object for all board items.
 * The object has used or unused start position and end position,
 * property value object, and packed color.
 */
public abstract class BoardBase implements BoardObject {

    private FamilyValue value;

    private short packedPosition = 0;


    /** Returns value object of this board object.
     */
    @Override
    public FamilyValue getFamilyValue() {
        return value;
    }


    /** Sets the property value for this object.
     */
    @Override
    public void setFamilyValue(FamilyValue val) {
        value = val;
    }


    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        try {
            BoardBase val = (BoardBase) super.clone();
            // The clone is detached from its property value and has to be given one again before
            // getNode returns a node.
            val.value = null;
            return val;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while BoardObject permits cloning; callers would receive null.
            return null;
        }
    }

    /** A shortcut to get this node
     */
    @Override
    public Node getNode() {
        FamilyValue val = getFamilyValue();

        if (val == null) {
            return null;
        }
        return val.getNode();
    }


    /** Returns position or start position for figures that have
     * start point and end point like line and arrow.
     */
    @Override
    public BoardPosition getPosition() {
        return BoardPosition.getPackedPosition(packedPosition);
    }


    /** Sets position or start position for a figure that has either
     * one position like circle or start position of the item
     * like line or arrow
     * @param pos Position for this board item.
     */
    @Override
    public void setPosition(BoardPosition pos) {
        // Only the low 12 bits are replaced, so any colour already stored survives a move of the
        // item.
        packedPosition = (short) ( pos.getPackedPosition() | (packedPosition & 0xF000) );
    }


    /** Returns end position for figures that has start point and end
     * point like line and arrow.
     */
    @Override
    public BoardPosition getEndPosition() {
        // Single-point items end where they start.
        return getPosition();
    }


    /** Sets end position for figures that has start point and end
     * position like line and arrow.
     * @param endPosition End position for this board item.
     */
    @Override
    public void setEndPosition(BoardPosition endPosition) {
    }


    @Override
    public boolean isSelectedWith(double x1, double y1, double x2, double y2) {
        return false;
    }


    @Override
    public boolean isSelectedWith(BoardArea area) {
        BoardPosition pos = getPosition();
        if (pos == null) {
            return false;
        }
        return (pos.isSelectedWith(area));
    }


    /** Checks whether this item can be rotated.
     * @param trans Rotation to use
     * @return True if this object can be rotated; false elsewhere.
     */
    @Override
    public boolean canTransform(BoardTransform trans, GameConf conf) {
        BoardPosition pos = getPosition();
        if (pos == null) {
            return false;
        }
        return (pos.canTransform(trans, conf));
    }


    /** Rotates the board object in this family.
     * @param trans Transformation used.
     */
    @Override
    public void transform(BoardTransform trans, GameConf conf) {
        BoardPosition pos = getPosition();
        if (pos != null) {
            setPosition(pos.transform(trans, conf));
            // Coloured items may change colour under a transformation, for example when colours
            // are swapped.
            if (this instanceof ColoredBoardItem) {
                ColoredBoardItem col = (ColoredBoardItem)this;
                col.setColor(trans.rotateColor(col.getColor()));
            }
        }
    }


    /** Checks if this object is of the given type.
     * @param key Type code to check.
     */
    @Override
    public boolean includeThis(String key) {
        // Compares type codes such as "AB" or "LB", not the word returned by getType.
        return getTypeCode().equals(key);
    }


    /** Checks if the type of this object is in the array.
     * @param types Array of types to check.
     * @return True if this is one of the elements of the type.
     */
    @Override
    public boolean isOneOfTypes(String[] types) {
        if (types == null) {
            return false;
        }

        String t = getType();
        for (int i = 0; i < types.length; i++) {
            if (t.equals(types[i])) {
                return true;
            }
        }

        return false;
    }


    /** Returns the color stored in the high bits of the packed position.
     */
    protected int getPackedColor() {
        // The mask keeps the top four bits, so only colours 0 to 15 can be stored.
        return (packedPosition & 0xF000) >> 12;
    }


    protected void setPackedColor(int color) {
        // Colour bits above four are lost in the cast to short; the position bits are kept.
        packedPosition = (short) ( (packedPosition & 0x0FFF) | color << 12 );
    }
}
