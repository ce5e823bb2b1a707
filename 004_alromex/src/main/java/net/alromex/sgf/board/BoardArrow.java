package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.view.BoardTransform;

/** An object to present an arrow or a line on the board.
 */
public class BoardArrow extends BoardBase {

    /**
     * Type code for arrow.
     * The type code is used to identify the object.
     */
    @Override
    public String getTypeCode() {
        return "AR";
    }

    /**
     * The start point lives in BoardBase; only the end point is stored here.
     */
    private BoardPosition fieldEndPosition = null;
    private boolean fieldShowArrow = false;

    /**
     * This is always null, so arrows report no property family.
     */
    private final GenericPropertyFamily fieldFamily = null;

    public BoardArrow(int x1, int y1, int x2, int y2) {
        setPosition(BoardPosition.getPosition(x1,y1));
        fieldEndPosition = BoardPosition.getPosition(x2,y2);
    }

    public BoardArrow(BoardPosition pos1, BoardPosition pos2) {
        setPosition(pos1);
        fieldEndPosition = pos2;
    }


    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        // The end position is not copied separately; the clone shares the same BoardPosition
        // reference.
        BoardArrow val = (BoardArrow) super.clone();
        return val;
    }


    /** Returns end position for figures that has start point and end
     * point like line and arrow.
     */
    @Override
    public BoardPosition getEndPosition() {
        return fieldEndPosition;
    }

    @Override
    public GenericPropertyFamily getFamily() {
        return fieldFamily;
    }


    /** Gets value of showArrow i.e. whether to draw an arrow or a line.
     */
    public boolean getShowArrow() {
        return fieldShowArrow;
    }


    @Override
    public boolean isSelectedWith(double x1, double y1, double x2, double y2) {
        return false;
    }


    /** Sets end position for figures that has start point and end
     * position like line and arrow.
     * @param endPosition End position for this board item.
     */
    @Override
    public void setEndPosition(BoardPosition endPosition) {
        fieldEndPosition = endPosition;
    }


    /** Sets showArrow i.e. whether to draw an arrow or a line.
     */
    public void setShowArrow(boolean showArrow) {
        fieldShowArrow = showArrow;
    }


    /** Returns type of this item as a single word.
     * The type of the item can never change.
     * @return Type or this item.
     */
    @Override
    public String getType () {
        // The spelling is returned exactly as written; type names are matched by isOneOfTypes.
        return "Arraw";
    }


    /** Checks whether this arrow can be rotated.
     * @param trans Rotation to use
     * @return True if this arrow can be rotated; false elsewhere.
     */
    @Override
    public boolean canTransform(BoardTransform trans, GameConf conf) {
        // Both end points must transform, because a partly moved arrow would be inconsistent.
        return ( super.canTransform(trans, conf) && fieldEndPosition.canTransform(trans, conf) );
    }


    /** Rotates the board arrow objects in this family.
     * @param trans Transformation used.
     */
    @Override
    public void transform(BoardTransform trans, GameConf conf) {
        super.transform(trans, conf);
        // The start point is transformed by the super call; the end point has to be transformed
        // here.
        fieldEndPosition = fieldEndPosition.transform(trans, conf);
    }
}
