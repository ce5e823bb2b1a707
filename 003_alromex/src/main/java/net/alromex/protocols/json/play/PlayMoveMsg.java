package net.alromex.protocols.json.play;

import net.alromex.sgf.BoardPosition;

/**
 * Represents a move: number, position and color.
 */
public class PlayMoveMsg {
    private int n;

    private String p;

    private String c;

    /**
     * @return the number of the move.
     */
    public int getNro() {
        return n;
    }

    public void setNro(int pNro) {
        this.n = pNro;
    }

    /**
     * @return position (direct map reference or pass position) of the move.
     */
    public BoardPosition getPos() {
        // A null position stays null; the text "pass" maps to the pass position; anything else is
        // parsed as an SGF coordinate.
        if (p == null) {
            return null;
        }
        if (p.equals("pass")) {
            return BoardPosition.getPassPosition();
        }
        return BoardPosition.getSGFPositionNew(p);
    }

    public void setPos(BoardPosition pos) {
        // Any position that is not on the board, a pass included, is written out as "pass".
        if (pos.isBoard()) {
            this.p = pos.toSGFPos();
        } else {
            p = "pass";
        }
    }

    /**
     * @return color of the move: 1 black, 2 white, 0 none.
     */
    public int getColor() {
        // Matching ignores case; the setter writes lowercase letters.
        if (c != null) {
            if (c.equalsIgnoreCase("B")) {
                return 1;
            }
            if (c.equalsIgnoreCase("W")) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Any color other than 1 or 2 writes an empty string, and getColor reads that back as 0.
     */
    public void setColor(int color) {
        if (color == 1) {
            this.c = "b";
        } else if (color == 2) {
            this.c = "w";
        } else {
            this.c = "";
        }
    }
}
