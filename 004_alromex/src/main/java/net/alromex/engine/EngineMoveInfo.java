/*
 * Bundles an engine move with the engine's last state map, lists of legal and hint positions, and
 * per-move tree estimates. The state converts to and from text of the form key=value;key=value;
 * through getStateString and parseStateString.
 */
package net.alromex.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

public class EngineMoveInfo {

    public static final String ENGINE_DYNKOMI = "Dynkomi";

    public BoardMove move;
    public EngineState lastState;
    public ArrayList<BoardPosition> legal;
    public ArrayList<BoardPosition> hints;
    public Collection<MoveEstimate> treeData;

    public EngineMoveInfo() {
    }

    public EngineMoveInfo(BoardMove m) {
        move = m;
    }

    public EngineMoveInfo(BoardMove m, EngineState ls, ArrayList<BoardPosition> leg,
            ArrayList<BoardPosition> h) {
        move = m;
        lastState = ls;
        legal = leg;
        hints = h;
    }

    public EngineMoveInfo(BoardMove m, String ls, ArrayList<BoardPosition> leg,
            ArrayList<BoardPosition> h) {
        move = m;
        setStateString(ls);
        legal = leg;
        hints = h;
    }

    public String getStateString() {
        // A missing map and an empty map both give null, so the text form cannot tell them apart.
        // Pair order follows HashMap iteration and is not fixed; for example, a single Dynkomi
        // entry of 7.5 gives "Dynkomi=7.5;".
        if (lastState == null || lastState.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : lastState.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append(";");
        }
        return sb.toString();
    }

    public static EngineState parseStateString(String s) {
        // Null or empty input gives a null state rather than an empty map.
        if (s == null || s.isEmpty()) {
            return null;
        }
        EngineState state = new EngineState();
        // '=' and ';' are treated alike, so a key or value containing either shifts every later
        // pair. String.split drops trailing empty tokens, so "a=1;b=2;" becomes [a, 1, b, 2].
        String[] vals = s.split("[\\=\\;]");
        // Stops before a last unpaired token: "a=1;b" splits to [a, 1, b] and yields only a=1.
        for (int ct = 0; ct < vals.length - 1; ct += 2) {
            state.put(vals[ct], vals[ct + 1]);
        }
        return state;
    }

    public void setStateString(String s) {
        lastState = parseStateString(s);
    }
}
