/*
 * Describes a search match as a start board plus an optional deviation, and keeps per-color counts
 * of follow-up positions. The deviation is replayed on a snapshot of the start board to give the
 * screen board and the continuation board. The continuation board also supplies a
 * rotation-minimised move hash, which is cached. Setting the deviation or adding or clearing
 * continuations calls continuationChanged, which drops both the cached hash and the cached
 * diagram. The count maps are read and changed under the instance lock.
 */
package net.alromex.sgf.search;

import java.util.List;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;
import net.alromex.util.ObjectIntHashMap;

public abstract class MatchDiagramSource implements DiagramSource {
    protected AbstractBoard board;
    protected SearchDeviation dev;

    // Follow-up counts per board position, for white and for black.
    private ObjectIntHashMap<BoardPosition> wcont;
    /**
     * Both maps stay null until createCount first needs them, so a null map means no counts for
     * that color.
     */
    private ObjectIntHashMap<BoardPosition> bcont;

    private long rotatedMinHash;
    /**
     * True while rotatedMinHash matches the current deviation; continuationChanged resets it.
     */
    private boolean hashOk;

    protected Diagram diag;

    public MatchDiagramSource(AbstractBoard b) {
        board = b;
    }

    public MatchDiagramSource(AbstractBoard b, SearchDeviation d) {
        this(b);
        dev = d;
    }

    public AbstractBoard getStartBoard() {
        return board;
    }

    /**
     * The deviation is replayed on every call and nothing is cached; the board itself is returned
     * when there is no deviation.
     */
    public AbstractBoard getScreenBoard() {
        AbstractBoard b = board;
        if (dev != null) {
            b = playMoves(b, dev, false);
        }
        return b;
    }

    /**
     * The board is rebuilt on every call; only its hash is kept, and it is computed only while
     * hashOk is false.
     */
    public AbstractBoard getContinuationBoard() {
        AbstractBoard b = board;
        if (dev != null) {
            b = playMoves(b, dev, true);
        }
        if (!hashOk) {
            rotatedMinHash = b.moveHashRotatedMin();
            hashOk = true;
        }
        return b;
    }

    public long getBoardHash() {
        // The hash is filled in as a side effect of building the continuation board.
        if (!hashOk) {
            getContinuationBoard();
        }
        return rotatedMinHash;
    }

    @Override
    public synchronized BoardArea getSelected() {
        return board.getSelectedArea();
    }

    public SearchDeviation getSearchDeviation() {
        return dev;
    }

    protected void setSearchDeviation(SearchDeviation d) {
        dev = d;
        continuationChanged();
    }

    public synchronized List<BoardSetup> getMoveList() {
        if (dev == null) {
            return null;
        }
        return dev.getMoveList();
    }

    /**
     * Color 2 returns wcont and color 1 returns bcont as stored. Any other color returns both
     * merged into a clone of wcont, so the stored maps are untouched, or the one non-null map, or
     * null when neither exists.
     */
    public synchronized ObjectIntHashMap<BoardPosition> getFollowupCounts(int color) {
        if (color == 2) {
            return wcont;
        } else if (color == 1) {
            return bcont;
        }
        if (wcont != null) {
            if (bcont != null) {
                ObjectIntHashMap<BoardPosition> res = wcont.clone();
                res.addAll(bcont, true);
                return res;
            }
            return wcont;
        }
        return bcont;
    }

    /**
     * Returns null for any color other than 1 or 2, and creates no map in that case.
     */
    private synchronized ObjectIntHashMap<BoardPosition> createCount(int color) {
        if (color == 2) {
            if (wcont == null) {
                wcont = new ObjectIntHashMap<BoardPosition>();
            }
            return wcont;
        } else if (color == 1) {
            if (bcont == null) {
                bcont = new ObjectIntHashMap<BoardPosition>();
            }
            return bcont;
        }
        return null;
    }

    public synchronized void addFollowups(int color,
            ObjectIntHashMap<BoardPosition> newCounts) {
        // Nothing is created for null or empty input, so a color with no follow-ups keeps a null
        // map.
        if (newCounts == null || newCounts.size() == 0) {
            return;
        }
        createCount(color).addAll(newCounts, true);
    }

    protected synchronized void continuationChanged() {
        hashOk = false;
        diag = null;
    }

    /**
     * For a color other than 1 or 2 nothing is stored and the cached hash and diagram are kept.
     */
    public synchronized void addContinuations(int color, BoardPosition pos,
            int count) {
        ObjectIntHashMap<BoardPosition> cont = createCount(color);
        if (cont != null) {
            cont.put(pos, count, true);
            continuationChanged();
        }
    }

    protected synchronized void clearContinuation() {
        wcont = null;
        bcont = null;
        continuationChanged();
    }

    /**
     * Works on a snapshot, so the passed board is not changed. With capture true every move goes
     * through makeMove; with capture false only entry 0 does.
     */
    protected PartialBoard playMoves(AbstractBoard mpos, SearchDeviation sdev, boolean capture) {
        PartialBoard bb = PartialBoard.snapshotBoard(mpos);
        for (int ct = 0; ct < sdev.getLength(); ct++) {
            // Without capture, only the first move may capture stones.
            if (capture || ct == 0) {
                bb.makeMove(sdev.getColor(ct), sdev.getX(ct), sdev.getY(ct));
            } else if (!bb.makeMoveNocapture(sdev.getColor(ct), sdev.getX(ct), sdev.getY(ct), false)) {
            }
        }
        return bb;
    }

    /**
     * The color after the last deviation entry: the alternate of that entry's color.
     */
    public int getContinuationColor() {
        // Zero when there is no deviation.
        if (dev == null || dev.getLength() == 0) {
            return 0;
        }
        return SGFUtil.getAlternateColor(dev.getColor(dev.getLength() - 1));
    }

    /**
     * With no deviation this is true when the follow-up counts for the color exist and are
     * non-empty. Otherwise it compares only against the color of the first deviation entry.
     */
    public boolean containsStartColor(int color) {
        if (dev == null || dev.getLength() == 0) {
            ObjectIntHashMap<BoardPosition> counts = getFollowupCounts(color);
            return counts != null && counts.size() > 0;
        }
        return getSearchDeviation().getColor(0) == color;
    }

}
