package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilySetup;

/** An object to present added black, white or empty stone on the board.
 * These are used in for example setup point:
 * AE[ef][ff][fg]
 */
public class BoardSetup extends BoardBase implements ColoredBoardItem {

    /**
     * Type code for a board stone setup.
     * The type code is used to identify the object.
     */
    @Override
    public String getTypeCode() {
        int color = getColor();
        // Colour 1 adds black, 2 adds white, 0 clears the point.
        if (color == 1)
            return "AB";
        else if (color == 2)
            return "AW";
        else if (color == 0)
            return "AE";
        else return "";
    }

    private static GenericPropertyFamily fieldFamily = FamilySetup.getFamilySetup();

    public BoardSetup() {

    }


    public BoardSetup(int color, BoardPosition pos) {
        setColor(color);
        setPosition(pos);
    }

    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        BoardBase val = (BoardBase) super.clone();
        return val;
    }


    /** Setup element has no cached calculated number.
     * Move has overridden this by saving cached property.
     * @return 0.
     */
    public int getCachedNumber() {
        // Callers can ask any setup item for a move number without checking its type.
        return 0;
    }

    
    /** Colour of this setup stone.
     */
    @Override
    public int getColor() {
        // The colour shares storage with the position; see BoardBase.
        return super.getPackedColor();
    }

    /** Sets colour of this setup stone.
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
        return "Setup";
    }
}
