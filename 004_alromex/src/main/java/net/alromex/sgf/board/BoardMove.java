package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMove;

/** An object to present a move on the board.
 */
public class BoardMove extends BoardSetup {

    /** Type code for move.
     * The type code is used to identify the object.
     */
    @Override
    public String getTypeCode() {
        // Colour 1 is black and 2 is white; any other colour gives an empty code.
        int color = getColor();
        if (color == 1)
            return "B";
        else if (color == 2)
            return "W";
        else return "";
    }

    //TODO: This should belong to a node
    private short fieldCachedNumber = 0;

    /**
     * The ko point is stored packed, and 0 stands for no ko.
     */
    private short koInPosPacked = 0;
    
    private static GenericPropertyFamily fieldFamily = FamilyMove.getFamilyMove();

    public BoardMove() {

    }

    public BoardMove(int color, BoardPosition pos) {
        setColor(color);
        setPosition(pos);
    }

    public BoardMove(int color, BoardPosition pos, int nro) {
        setColor(color);
        setPosition(pos);
        // The move number is cut to a short.
        fieldCachedNumber = (short) nro;
    }

    /** Clones this element.
     * @return New object that is cloned.
     */
    @Override
    public Object clone() {
        BoardMove val = (BoardMove) super.clone();
        return val;
    }

    /**
     * The owning node refreshes cached values such as the move number before they are read; an
     * unattached move keeps its stored values.
     */
    private void checkCache() {
        Node n = getNode();
        if (n == null) {
            return;
        }
        n.checkCache();
    }
    
    /** Move number for this move.
     */
    @Override
    public int getCachedNumber() {
        checkCache();
        return fieldCachedNumber;
    }

    /** Sets the cached move number.
     */
    public void setCachedNumber(int cachedNumber) {
        fieldCachedNumber = (short) cachedNumber;
    }

    @Override
    public GenericPropertyFamily getFamily() {
        return fieldFamily;
    }

    @Override
    public String getType () {
        return "Move";
    }

    public BoardPosition getKoInPos() {
        checkCache();
        return BoardPosition.getPackedPosition(koInPosPacked);
    }

    public void setKoInPos(BoardPosition koInPos) {
        if (koInPos == null) {
            // Zero is the packed value used for no ko, and getPackedPosition(0) decodes it.
            this.koInPosPacked = 0;
        } else {
            this.koInPosPacked = koInPos.getPackedPosition();
        }
    }
    @Override
    public String toString() {
        return "BoardMove[" + getTypeCode() + "," + getPosition() + "]";
    }
}
