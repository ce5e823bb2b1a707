/*
 * Holds a board label: a position stored through the packed-position helpers of the base class,
 * plus optional text. The text decides the type code, and equals and hashCode use both position
 * and text.
 */
package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMark;

/** An object to present one label on the board.
 */
public class BoardLabel extends BoardBase {

    /**
     * Stays null unless set, and a null label makes getTypeCode report "L" instead of "LB".
     */
    private String fieldLabel = null;

    private static GenericPropertyFamily fieldFamily = FamilyMark.getFamilyMark();

    public BoardLabel() {
    }

    public BoardLabel(BoardPosition pos) {
        setPosition(pos);
    }

    public BoardLabel(BoardPosition pos, String lbl) {
        this(pos);
        setLabel(lbl);
    }

    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        BoardLabel val = (BoardLabel) super.clone();
        return val;
    }


    /** True if the two objects 
     * has same symbol on the same position.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof BoardLabel)) {
            return false;
        }

        BoardLabel bs = (BoardLabel) object;
        // Positions are compared with ==, so labels match only when getPosition returns the same
        // instance. Texts match when both are null or both are non-null and equal.
        return (bs.getPosition() == getPosition()) && 
               ( bs.fieldLabel == fieldLabel ||
                 fieldLabel != null && bs.fieldLabel != null && bs.fieldLabel.equals(fieldLabel) );
    }


    @Override
    public int hashCode() {
        int h = 57;
        // Adds the text's hash only when text is present, so labels that equals accepts also hash
        // alike.
        h += getPosition().hashCode();
        if (fieldLabel != null) {
            h += fieldLabel.hashCode();
        }
        return h;
    }

    @Override
    public GenericPropertyFamily getFamily() {
        return fieldFamily;
    }

    public String getLabel() {
        return fieldLabel;
    }
    
    @Override
    public String getTypeCode() {
        // For example, new BoardLabel(pos, "A") gives "LB", while new BoardLabel(pos) gives "L".
        if (getLabel() != null) {
            return "LB";
        } else {
            return "L";
        }
    }
        
    public void setLabel(String label) {
        fieldLabel = label;
    }

    @Override
    public String getType () {
        return "Label";
    }
}
