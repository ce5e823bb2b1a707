package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyTerritory;

/** An object to present a territory on the board.
 */
public class BoardTerritory extends BoardBase
        implements ColoredBoardItem {

    /** Type code for territory.
     * The type code is used to identify the object.
     */
    @Override
    public String getTypeCode() {
        // Only black (1) and white (2) territory have codes.
        if ( getColor() == 1)
            return "TB";
        else if ( getColor() == 2)
            return "TW";
        else return "";
    }

    private static GenericPropertyFamily fieldFamily =
        FamilyTerritory.getFamilyTerritory();

    public BoardTerritory () {

    }

    public BoardTerritory ( int color, BoardPosition pos) {
        setColor(color);
        setPosition(pos);
    }

    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        BoardTerritory val = (BoardTerritory) super.clone();
        return val;
    }

    /** Colour of this territory point.
     */
    @Override
    public int getColor() {
        // The colour is stored in the packed position bits.
        return super.getPackedColor();
    }

    /** Sets colour of this territory point.
     */
    @Override
    public void setColor(int color) {
        super.setPackedColor(color);
    }

    @Override
    public GenericPropertyFamily getFamily() {
        return fieldFamily;
    }

    @Override
    public String getType () {
        return "Territory";
    }
}
