package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMark;

/** An object to present one dimmed point on the board.
 */
public class BoardDimming extends BoardBase {

    /**
     * All dimmed points share the mark family.
     */
    private static GenericPropertyFamily fieldFamily = FamilyMark.getFamilyMark();

    public BoardDimming () {

    }

    public BoardDimming(BoardPosition pos) {
        setPosition(pos);
    }

    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        BoardDimming val = (BoardDimming) super.clone();
        return val;
    }

    @Override
    public GenericPropertyFamily getFamily() {
        return fieldFamily;
    }

    @Override
    public String getTypeCode() {
        // Every dimmed point uses the single code "DD".
        return "DD";
    }
    
    @Override
    public String getType () {
        return "Dimming";
    }
}
