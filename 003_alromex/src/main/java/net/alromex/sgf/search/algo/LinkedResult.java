package net.alromex.sgf.search.algo;

import java.util.ArrayList;
import java.util.Iterator;

import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.engine.FastBoard;
import net.alromex.sgf.search.engine.SearchAlgoMatchInfo;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * One link in the search results of an algorithm. 
 * <p>
 * The member "next" builds a singly linked list; the last link is
 * reached if next is null.
 * While current, the result collects the continuation moves after the
 * match, which are turned into deviations when undone.
 */
final class LinkedResult implements SearchAlgoMatchInfo {
    
    // Additional initial size of the collection when it starts with setups.
    public static final int SETUP_START_LEN = 10;
    
    final int collectionDepth; // max. collected regular moves
    LinkedResult next;
    
    int lastCurrentPos;
    int pos;  // position of the match
    int diff; // score difference at the match
    
    // Collection of continuation moves:
    private int deviationPos = -1;
    private int[] packedContinuation;
    private int collectedMoves = 0;
    private int setupMoves = 0;
    private int continuationSteps = 0;
    private int collectionEndStep = -1; // continuation steps when to end collection
    private boolean continuationActive;
    
    // Transform from the searched board to the target:
    private BoardTransform board2target;

    private AbstractBoard matchingPosition;

    // Deviations collected after the match, created lazily:
    private ArrayList<SearchDeviation> mismatch;
    private final byte[] packedDev = new byte[4];
    
    LinkedResult(int depth, LinkedResult next,
            BoardTransform target, int position, int diff) {
        this.collectionDepth = depth;
        this.next = next;
        setMatch(target, position, diff);
    }

    void setMatch(BoardTransform target, int position, int diff) {
        this.board2target = target;
        this.pos = position;
        this.lastCurrentPos = position;
        this.diff = diff;
        if (mismatch!=null) {
            mismatch.clear();
        }
        this.deviationPos = -1;
        this.collectedMoves = 0;
        this.setupMoves = 0;
        this.packedContinuation = null;
        this.continuationSteps = 0;
        this.collectionEndStep = -1;
        this.continuationActive = true;
    }

    void setMatchPosition(AbstractBoard board) {
        this.matchingPosition = board;
    }
    
    boolean continueCollection() {
        return collectionEndStep < 0;
    }
    
    private void growStore() {
        // grow in size:
        int[] grown = new int[SETUP_START_LEN+2*packedContinuation.length];
        System.arraycopy(packedContinuation, 0, grown, 0, packedContinuation.length);
        this.packedContinuation = grown;
    }

    void playContinuationMove(int devPos, int packed) {
        continuationSteps++;
        if (FastBoard.isNopMove(packed)) {
            return;
        }
        if (collectionEndStep<0) { // still collecting
            // Stop after setups, or collectionDepth mandatory moves:
            boolean isSetup = !FastBoard.isMatchCheck(packed);
            // The first collected move fixes the deviation position and sizes the store, with
            // extra room if it starts with setups.
            if (collectedMoves==0) {
                this.deviationPos = devPos;
                if (this.packedContinuation==null) {
                    // setup may be longer:
                    this.packedContinuation = new int[isSetup 
                        ? SETUP_START_LEN+this.collectionDepth
                        : this.collectionDepth];
                }
            } else {
                // Leading setups are collected freely, but a setup after any regular move stops
                // collection one step before it.
                if (isSetup && collectedMoves-setupMoves!=0) {
                    // setup after some mandatory moves ends the collection.
                    this.collectionEndStep = continuationSteps-1;
                    return;
                }
                if (this.packedContinuation.length<=collectedMoves) {
                    growStore();
                }
            }
            this.packedContinuation[collectedMoves++] = packed;
            if (isSetup) {
                setupMoves++;
            } else if (collectedMoves-setupMoves >= this.collectionDepth) {
                this.collectionEndStep = continuationSteps;
            }
            continuationActive = true;
        }
    }

    /**
     * Undo a continuation move. When the collection is completed, the
     * collected moves are stored as a deviation.
     * @return true if all continuation steps were undone, false otherwise.
     */
    boolean undoContinuationMove(int devPos, int packed) {
        // Stores the deviation once, when undo reaches the step where collection ended, or at the
        // first undo if it never ended.
        if ((continuationActive && collectionEndStep<0)
                || collectionEndStep==continuationSteps) {
            this.collectionEndStep = -1;
            continuationActive = false;
            // process collected information to be stored:
            BoardTransform inv = board2target.inverse();
            SearchDeviation.SearchDeviationBuilder builder 
                = SearchDeviation.getBuilder();
            builder.setPos(pos);
            builder.setLength(collectedMoves);
            builder.setSetupLen(setupMoves);
            
            for (int i=0; i<collectedMoves; i++) {
                FastBoard.getPacked(packedContinuation[i], packedDev);
                // Continuation moves are in searched-board coordinates and are mapped back into
                // the target's orientation.
                inv.rotate(packedDev); // transform back to original target
                builder.setContinuation(i, 
                        packedDev[0], packedDev[1], packedDev[2], 
                        packedDev[3]!=0);
            }
            SearchDeviation deviation = builder.create();
            if (mismatch==null) {
                mismatch = new ArrayList<SearchDeviation>();
            }
            mismatch.add(deviation);
        }
        // Only moves that were actually collected are removed; nop moves and steps after the end
        // are only counted.
        if (collectionEndStep<0 && !FastBoard.isNopMove(packed)) { 
            collectedMoves--;
            if (setupMoves>collectedMoves) {
                setupMoves--;
            }
        }
        assert continuationSteps>=0 : "continuationSteps "+continuationSteps;
        // True only once undo passes the step before the first continuation move, meaning the
        // match position itself was undone.
        return --continuationSteps < 0;
    }

    /**
     * Get the matching position.
     */
    @Override
    public AbstractBoard getMatchingPosition() {
        return matchingPosition;
    }

    /**
     * The score difference of the matching position.
     */
    @Override
    public int getDiff() {
        return diff;
    }

    @Override
    public int getPos() {
        return pos;
    }

    /**
     * Get the collected deviations, may be null.
     */
    @Override
    public ArrayList<SearchDeviation> getMismatch() {
        return mismatch;
    }

    /**
     * Keeps only deviations that start with the given prefix.
     * @return resulting number of mismatches.
     */
    public int keepPrefixMismatch(SearchDeviation prefix) {
        int len = prefix.getLength();
        // Assumes mismatches were collected; mismatch is null until the first deviation is stored.
        Iterator<SearchDeviation> iter = mismatch.iterator();
        while (iter.hasNext()) {
            SearchDeviation dev = iter.next();
            if (dev.getEqualStartLen(prefix) < len) {
                iter.remove();
            } // else keep
        }
        return mismatch.size();
    }
}
