/*
 * Carries one search result row as a JSON message and converts it in both directions. setResultRow
 * copies a ResultRow into the short-named fields: the start board as a diagram, the difference,
 * the match count, the sort key, the follow-up counts for both colors, the deviation board objects
 * and the game info. getResultRow reverses this. It first lays the given pattern onto an empty
 * PartialBoard, then applies the diagram, then rebuilds the deviation and follow-ups into a
 * ResultRowImpl.
 */
package net.alromex.protocols.json.search;

import java.util.ArrayList;

import net.alromex.engine.board.PartialBoard;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.protocols.json.basic.DiagramMsg;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.postproc.ResultRowImpl;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.util.ObjectIntHashMap;

public class SearchResultRowMsg {
    
    // Short field names are the serialized JSON keys
    private DiagramMsg b;
    private int d;
    private int m;
    /**
     * Sort key of the row; it has no accessor and travels only through setResultRow and
     * getResultRow.
     */
    private String k;
    /**
     * Board objects of the search deviation; null when the row had none, and only a non-null value
     * makes getResultRow build a deviation.
     */
    private BoardObjectMsg[] c;
    /**
     * Follow-up moves with their counts; null rather than an empty array when there are none.
     */
    private BoardObjectMsg[] f;
    private SearchResultGameinfo g;
    
    public DiagramMsg getDiagram () {
        return b;
    }
    
    public void setDiagram (DiagramMsg diagram) {
        b = diagram;
    }
    
    public int getDiff () {
        return d;
    }

    public void setDiff (int diff) {
        d = diff;
    }

    public int getMatchCount () {
        return m;
    }

    public void setMatchCount (int matchCount) {
        m = matchCount;
    }
    
    public BoardObjectMsg[] getFollowups () {
        return f;
    }
    
    public void setFollowups (BoardObjectMsg[] followups) {
        f = followups;
    }

    public SearchResultGameinfo getGameinfo () {
        return g;
    }
    
    /**
     * Appends one entry per position in the row's follow-up counts for this color, carrying that
     * position's count; a null map adds nothing.
     */
    private void addFollow (ArrayList<BoardObjectMsg> follow, int color, ResultRow row) {
        ObjectIntHashMap<BoardPosition> fw = row.getFollowupCounts(color);
        if (fw != null) {
            for (BoardPosition pos : fw.keySet()) {
                follow.add(new BoardObjectMsg(pos, color, fw.get(pos)));
            }
        }    
    }
    
    public void setResultRow (ResultRow row, AbstractBoard pat) {
        // Both arrays are cleared first so a reused message keeps no follow-ups or deviation from
        // an earlier row.
        f = null;
        c = null;
        k = row.getSortKeyValue();
        b = new DiagramMsg();
        b.setBoard(row.getStartBoard(), pat, true);
        setDiff(row.getDiff());
        setMatchCount(row.size());
        ArrayList<BoardObjectMsg> follow = new ArrayList<BoardObjectMsg>();
        // 1 = black, 2 = white
        addFollow(follow, 1, row);
        addFollow(follow, 2, row);
        // An empty follow-up list leaves f null.
        if (follow.size() > 0) {
            f = follow.toArray(new BoardObjectMsg[follow.size()]);    
        }
        SearchDeviation sdev = row.getSearchDeviation();
        if (sdev != null) {
            c = sdev.getBoardObject();
        }
        g = row.getGameinfo();
    }
    
    public ResultRow getResultRow (AbstractBoard pat) {
        int sx = b.getSizeX();
        int sy = b.getSizeY();
        // The board takes the diagram's size, and only the overlap with the pattern is copied; a
        // 19x19 diagram with a 7x7 pattern copies 49 points.
        PartialBoard board = new PartialBoard(sx, sy);
        if (pat != null) {
            // Sets a board-wide active status of 0 before the loop sets each overlapped point from
            // the pattern.
            board.setActiveStatus(0);
            for (int cx = 0; cx < Math.min(sx, pat.getXSize()); cx++) {
                for (int cy = 0; cy < Math.min(sy, pat.getYSize()); cy++) {
                    int cc = pat.getMoveColor(cx, cy);
                    if (cc != 0) {
                        board.makeMoveNocapture(cc, cx, cy, false);        
                    }
                    board.setActiveStatus(cx, cy, pat.getActiveStatus(cx, cy));
                }
            }
        }
        // The diagram is applied after the pattern stones, so it writes onto the board already
        // prepared from the pattern.
        b.getBoard(board, true);
        SearchDeviation dev = null;
        if (c != null) {
            SearchDeviation.SearchDeviationBuilder devBuild = SearchDeviation.getBuilder();
            devBuild.setBoardObject(c, sx, sy);
            if (g != null) {
                int devPos = g.getGameDeviationPosition();
                // Only a positive deviation position is passed on; zero or less leaves the
                // builder's default.
                if (devPos > 0) {
                    devBuild.setPos(devPos);
                }
            }
            dev = devBuild.create();
        }
        ResultRowImpl row = new ResultRowImpl(board, g, getDiff(), dev, k);
        row.addFound(m);
        if (f != null) {
            for (BoardObjectMsg ff : f) {
                BoardPosition pos = ff.getPosition();
                // Follow-ups beyond the diagram's width or height are dropped.
                if (pos.getX() < sx && pos.getY() < sy) {
                    row.addContinuations(ff.getC(), pos, ff.getN());
                }
            }
        }
        return row;
    }
}
