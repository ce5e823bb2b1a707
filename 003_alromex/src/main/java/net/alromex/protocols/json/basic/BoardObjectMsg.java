package net.alromex.protocols.json.basic;

import net.alromex.sgf.BoardPosition;

/**
 * Object placed on board. This object generates a stone or
 * mark on specific position.
 */
public class BoardObjectMsg {

    private String p; // Position on board.
    private Integer c; // Color, 0 or null = blank.
    private Integer n; // Number, 0 or null = none.

    public BoardObjectMsg() {
    }

    /**
     * The position is stored as its SGF text; color and number go through the setters so that a
     * zero is kept as null.
     */
    public BoardObjectMsg(BoardPosition pos, int color, int nro) {
        this.p = pos.toSGFPos();
        setC(color);
        setN(nro);
    }

    public BoardObjectMsg(int xpos, int ypos, int color, int nro) {
        this(BoardPosition.getPosition(xpos, ypos), color, nro);
    }

    public BoardPosition getPosition() {
        return BoardPosition.getSGFPositionNew(p);
    }

    public int getC() {
        return c != null ? c.intValue() : 0;
    }

    public void setC(int color) {
        // Zero is stored as null rather than 0, and getC maps null back to 0, so both read the
        // same.
        this.c = color != 0 ? Integer
                .valueOf(color) : null;
    }

    public int getN() {
        return n != null ? n.intValue() : 0;
    }

    /**
     * Zero is stored as null, so a missing number and number 0 cannot be told apart once read.
     */
    public void setN(int nro) {
        this.n = nro != 0 ? Integer.valueOf(nro) : null;
    }

    @Override
    public String toString() {
        return "BoardObject[p=" + p + ",color=" + c + ",nro=" + n + "]";
    }
}
