package net.alromex.sgf.search.algo;

import net.alromex.sgf.search.engine.FastBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Tracks the match state of one transformed variant of a search
 * pattern during a replay, keeping a linked list of match candidates.
 */
final class RotatedMatchDetector {
    private final SearchMatchAlgo status;
    
    // Initial setting:
    private BoardTransform board2target;
    private boolean enabled = true;
    
    private int cDiff; // current difference
    private int fDiff; // accumulated final difference
    private LinkedResult lastMatch;
    private boolean lastIsCurrent;
    private int lastActivePos; // pos from where forward movement deactivates
                               // -1 if state is active
    private int startDiff;
    
    RotatedMatchDetector(SearchMatchAlgo status) {
        this.status = status;
    }
    
    void initSize(BoardTransform target, boolean enable) {
        this.board2target = target;
        this.enabled = enable;
    }
    
    void init(int init) {
        this.cDiff = init;
        // set values to max if not enabled
        this.fDiff = enabled ? 0 : 32767;
        this.lastMatch = null;
        this.lastIsCurrent = false;
        this.lastActivePos = enabled ? -1 : 32767;
        this.startDiff = init;
    }
    
    void set(int w, int pat, int fromVal, int toVal) {
        if (lastActivePos>=0) {
            return; // inactive
        }
        // Leaving a cell that equals the pattern adds w and entering it subtracts w, so cDiff
        // counts weighted mismatches.
        cDiff += (fromVal==pat ? w : 0)+(toVal==pat ? -w : 0);
    }
    void setFinForward(int w, int pat, int fromVal, int toVal) {
        if (lastActivePos>=0) {
            return; // inactive
        }
        cDiff += (fromVal==pat ? w : 0)+(toVal==pat ? -w : 0);
        fDiff += toVal==pat ? 0 : w;
    }
    void setFinBackward(int w, int pat, int fromVal, int toVal) {
        if (lastActivePos>=0) {
            return; // inactive
        }
        cDiff += (fromVal==pat ? w : 0)+(toVal==pat ? -w : 0);
        fDiff += fromVal==pat ? 0 : -w;
    }
    
    boolean continueReplay() {
        return lastActivePos<0;
    }
    
    boolean moveDone(int pos, int limit, int packed) {
        if (lastMatch!=null) {
            // feed all moves to the last match:
            lastMatch.playContinuationMove(pos, packed);
        }
        if (lastActivePos>=0) {
            return false; // algo does not need to continue at all
        }
        if (lastIsCurrent) {
            // A strictly better difference at a later position replaces the current match instead
            // of creating a new one.
            if (cDiff<startDiff) { // better than previous
                // replace current best match
                lastMatch.setMatch(board2target, pos, cDiff);
            } else {
                lastMatch.lastCurrentPos = pos;
                if (cDiff>startDiff) {
                    lastIsCurrent = false;
                }
            }
        } else if (cDiff < limit
                && (cDiff==0 && startDiff==0 && lastMatch==null
                    || cDiff<startDiff)) { // new match found
            // Matches are only created on regular moves, never on nop moves.
            if (FastBoard.isMatchCheck(packed)) { // regular move
                lastMatch = new LinkedResult(status.continuationDepth,
                        lastMatch, board2target, pos, cDiff);
                lastIsCurrent = true;
            } // else nop move
        } else if (fDiff > limit
                && (lastMatch==null || !lastMatch.continueCollection())) {
            // no further match possible: deactivate
            lastActivePos = pos;
            return false;
        }
        // The current difference becomes the baseline for the next move's comparison.
        startDiff = cDiff;
        return true;
    }
    
    /**
     * Handle a backward move at the given position. Undoes continuation
     * moves of the last match, reactivates at the deactivation position,
     * and reports a finished match to the algorithm.
     */
    void undoStart(int pos, int packed) {
        boolean matchDone = false;
        if (lastMatch!=null) {
            matchDone = lastMatch.undoContinuationMove(pos, packed)
                || lastMatch.getPos()==pos;
        }
        if (lastActivePos>=0) {
            // Stays inactive until replay steps back to the position where it deactivated.
            if (pos!=lastActivePos) {
                return; // still inactive
            }
            lastActivePos = -1; // active again
        }
        if (lastMatch!=null) {
            if (!lastIsCurrent && pos==lastMatch.lastCurrentPos) {
                lastIsCurrent = true;
            }
            if (matchDone) {
                assert lastIsCurrent;
                // remove finished match from list and report it
                LinkedResult finished = lastMatch;
                lastMatch = finished.next;
                finished.next = null;
                status.matchDone(finished, board2target);
                // reset to previous state:
                lastIsCurrent = lastMatch!=null && pos==lastMatch.lastCurrentPos;
            } else if (lastIsCurrent) {
                // just backward move of current state
                lastMatch.lastCurrentPos = pos;
            }
        }
    }
    
    /**
     * Returns true if there is still a pending match.
     * The position is not looked at.
     */
    boolean undoDone(int pos) {
        startDiff = cDiff;
        return lastMatch!=null;
    }
    
}
