/*
 * Holds one scoring result in final fields: the result text plus lists of dead and seki positions.
 */
package net.alromex.engine;

import java.util.ArrayList;

import net.alromex.sgf.BoardPosition;

public class EngineResultInfo {
    public final String res;
    public final ArrayList<BoardPosition> dead;
    public final ArrayList<BoardPosition> seki;
    public EngineResultInfo(String r, ArrayList<BoardPosition> d, ArrayList<BoardPosition> s) {
        res = r;
        dead = d;
        seki = s;
    }
}
