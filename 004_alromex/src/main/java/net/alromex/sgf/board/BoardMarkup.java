package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMark;

/** An object to present one symbol on the board.
 * Symbols supported are circle, square, triangle, slash, X and multi symbol.
 */
public class BoardMarkup extends BoardBase {

    /** Type code for a SGF figure (MULTI) or SGF symbol (rest).
     */
    @Override
    public String getTypeCode() {
        // Symbol numbers map to SGF codes; 0 or an unknown number gives an empty code.
        int sym = getSymbol();
        if (sym != 0) {
                 if (sym == 2) return "CR";
            else if (sym == 6) return "M";
            else if (sym == 4) return "SQ";
            else if (sym == 5) return "SL";
            else if (sym == 3) return "TR";
            else if (sym == 1) return "MA";
        }
        return "";
    }

    private int fieldSymbol = 0;

    private static GenericPropertyFamily fieldFamily = FamilyMark.getFamilyMark();

    public BoardMarkup () {

    }

    public BoardMarkup ( BoardPosition pos, int symbol) {
        // With a null position the packed position stays zero.
        if (pos != null) {
            setPosition(pos);
        }
        setSymbol(symbol);
    }

    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        BoardMarkup val = (BoardMarkup) super.clone();
        return val;
    }

    @Override
    public GenericPropertyFamily getFamily() {
        return fieldFamily;
    }
    /** Gets value of symbol i.e. type of symbol of this item.
     */
    public int getSymbol() {
        return fieldSymbol;
    }

    /** Sets symbol i.e. type of symbol of this item.
     */
    public void setSymbol(int symbol) {
        fieldSymbol = symbol;
    }

    @Override
    public String getType () {
        return "Markup";
    }
}
