package net.alromex.sgf.board;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyFigure;

/** An object to present the visible part of the playboard.
 */
public class BoardView extends BoardBase {

    /** Type code for view.
     * The type code is used to identify the object.
     */
    @Override
    public String getTypeCode() {
        // A view has one fixed code and uses the figure family.
        return "VW";
    }

    /**
     * The position is left unset unless setPosition is called, because there is no constructor
     * that takes one.
     */
    private static GenericPropertyFamily fieldFamily = FamilyFigure.getFamilyFigure();

    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        BoardView val = (BoardView) super.clone();
        return val;
    }

    @Override
    public GenericPropertyFamily getFamily() {
        return fieldFamily;
    }

    @Override
    public String getType () {
        return "View";
    }
}
