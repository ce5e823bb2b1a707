package net.alromex.engine.board;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.WeakHashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.AbstractBoard;

/**
 * Highly optimized board implementation designed to be used as internal
 * board for game engines. BasicBoard does not support game tree navigation.
 * Various static information and tables for hashing is shared between
 * boards with same size.
 * 
 */
public class BasicBoard extends AbstractBoard {
    /**
     * Board index reserved for a pass; getIndex(0,0) is sizeX+2, so on any board of size 1 or more
     * no intersection or border cell uses 1.
     */
    public static final int PASS_POS = 1;
    /**
     * Bit 4 of a capture mask, one past the four direction bits 0..3 that match dir[0..3].
     */
    protected static final int CAPTURED_SUICIDE = 16;
    
    /**
     * Padded board with one border column shared by both edges and a border row above and below,
     * so index = x+1 + (y+1)*(sizeX+1). Border cells hold -1 so neighbour scans stop without
     * bounds checks.
     */
    protected byte[] state;
    protected byte[] activity;
    /**
     * Per-cell visit marks compared against iBase; a cell counts as visited in the current search
     * only when its mark equals iBase.
     */
    protected transient int[] iterated;
    
    /**
     * Raising this starts a new search without clearing iterated; it is reset in initIBase before
     * it can overflow.
     */
    protected transient int iBase = 0;
    
    /**
     * Four orthogonal index steps plus a zero step; index 4 lets the suicide bit 4 in a capture
     * mask map to the move position itself.
     */
    protected final int[] dir = new int[5];
    protected final int[] dir8 = new int[8];
    
    protected BoardSizeInfo sizeInfo;

    /**
     * Shared per-size tables, weakly held so they are dropped once no board of that size refers to
     * them.
     */
    protected static final WeakHashMap<BoardSizeInfo,WeakReference<BoardSizeInfo>> sizes = 
            new WeakHashMap<BoardSizeInfo,WeakReference<BoardSizeInfo>>();
    
    /**
     * Returns the shared tables for size (x,y), creating them on first use. Must run after sizeX
     * and sizeY are set, because the loop reads the fields, not the arguments.
     */
    private BoardSizeInfo getBoardSizeInfo(int x, int y, int arrayLen) {
        BoardSizeInfo lookup = new BoardSizeInfo(x,y);
        BoardSizeInfo info = null;
        synchronized ( sizes ) {
            WeakReference<BoardSizeInfo> cachedRef = sizes.get(lookup);
            BoardSizeInfo found = (cachedRef != null ? cachedRef.get() : null);
            if ( found == null ) {
                found = lookup;
                // Set static tables for position hashing:
                    
                found.bIndexHash = new long[arrayLen];
                found.wIndexHash = new long[arrayLen];
                found.indexList = new short[x*y];
                found.posList = new BoardPosition[x*y];

                int ipos = 0;
                for (int cy = 0; cy < sizeY; cy++) {
                    int pos = getIndex(0, cy);
                    // x runs from right to left, so posList and indexList list each row in
                    // descending x.
                    for (int cx = sizeX - 1; cx >= 0; cx--) {
                        int pp = cx+pos;
                        
                        found.bIndexHash[pp] = bHashTable[cx][cy];
                        found.wIndexHash[pp] = wHashTable[cx][cy];
                        found.posList[ipos] = BoardPosition.getPosition(cx,cy);
                        found.indexList[ipos] = (short) (pp);
                        ipos += 1;
                    }
                }
                sizes.put(found,new WeakReference<BoardSizeInfo>(found));
            }
            info = found;
        } 
        return info;
    }
    
    /**
     * Constructor, does not clear board.
     */
    public BasicBoard() { }

    /**
     * Constructor.
     * 
     * @param   x   horizontal size of the board
     * @param   y   vertical size of the board
     */
    public BasicBoard(final int x, final int y) {
        setSize(x, y);
    }
    
    public BoardSizeInfo getSizeInfo() {
        return sizeInfo;
    }
    
    public int hashCode() {
        return activeMoveHash();
    }
    
    public boolean equals(final Object object) {
        return activeMovesEqual(object);
    }
    
    protected void createBoardArray(int arrayLen) {
        state = new byte[arrayLen];
        iterated = new int[arrayLen];
    }
    
    protected static void createDir5(int[] dirs, final int lstep) {
        dirs[0] = -1;
        dirs[1] = 1;
        dirs[2] = -lstep;
        dirs[3] = lstep;
        dirs[4] = 0;
    }
    
    protected static void createDir8(int[] dirs, final int lstep) {
        dirs[0] = -1;
        dirs[1] = 1;
        dirs[2] = -lstep;
        dirs[3] = lstep;
        dirs[4] = -1 + lstep;
        dirs[5] = 1 - lstep;
        dirs[6] = -1 - lstep;
        dirs[7] = 1 + lstep;
    }
    
    private void initSize(final int x, final int y) {
        boolean sizeChange = (sizeX != x || sizeY != y);
        sizeX = x;
        sizeY = y;
        // Index of (x,y) is one past the last border cell, so the array also covers the
        // bottom-right border corner.
        int arrayLen = getIndex(x,y)+1;
        if ( sizeChange ) sizeInfo = getBoardSizeInfo(sizeX,sizeY,arrayLen);
        // A larger array is reused for a smaller board; a new array forces the border and dir
        // tables to be rebuilt.
        if (state == null || state.length < arrayLen) {
            createBoardArray(arrayLen);
            iBase = 0;
            sizeChange = true;
        }
        if (sizeChange) {
            // Border rows and columns include the corners (-1 and x or y).
            for (int ct = -1; ct <= x; ct++) {
                state[getIndex(ct, -1)] = -1;
                state[getIndex(ct, y)] = -1;
            }
            for (int ct = -1; ct <= y; ct++) {
                state[getIndex(-1, ct)] = -1;
                state[getIndex(x, ct)] = -1;
            }
            
            // Row stride is sizeX+1 because one border column separates adjacent rows.
            createDir5(dir,sizeX+1);
            createDir8(dir8,sizeX+1);
        }
    }
    
    /**
     * Sets the size of the board. Clears the board after size is changed.
     * 
     * @param   x   horizontal size of the board
     * @param   y   vertical size of the board
     * @return  true if size is supported, false if cannot be set
     */
    public boolean setSize(final int x, final int y) {
        initSize(x,y);
        clearBoard();
        return true;
    }
    
    public void copyBoard(BasicBoard other) {
        initSize(other.sizeX,other.sizeY);
        // Copies the used part of the array, border included.
        System.arraycopy(other.state, 0, state, 0, getIndex(sizeX, sizeY) + 1);
    }

    /**
     * Removes all stones from board.
     */
    public void clearBoard() {
        // Only playable cells are cleared; the border keeps its -1 markers.
        for (int cy = 0; cy < sizeY; cy++) {
            int pos = getIndex(0, cy);
            for (int cx = pos + sizeX - 1; cx >= pos; cx--) {
                state[cx] = 0;
            }
        }
    }
    
    public int getMoveColor(final int x, final int y) {
        return state[getIndex(x, y)];
    }
    
    public int getMoveColor(final int pos) {
        return state[pos];
    }
    
    /**
     * Returns the active (possible place to play) status of a board
     * intersection.
     * 
     * @param   x       horizontal position, starting from left edge of the
     *                  board
     * @param   y       vertical position, starting from top
     * @return  activity status of the position
     * @see #ACTIVE_INACTIVE 
     * @see #ACTIVE_LEFT_EAR
     * @see #ACTIVE_RIGHT_EAR 
     */
    public int getActiveStatus(final int x, final int y) {
        if (activity == null) return 1;
        return activity[getIndex(x, y)];
    }
    
    protected final long hashChange(final int pos, final int toColor) {
        if ( toColor == 1 ) return sizeInfo.bIndexHash[pos];
        else if ( toColor == 2 ) return sizeInfo.wIndexHash[pos];
        else return 0;   
    }
    
    /**
     * Returns content of a board line. Move color is returned to byte array res.
     * A board line starts from horizontal line no. startCol, and continues inward.
     * Positions of res outside the board are filled with zero.
     * 
     * @param   res         byte array to fill with move colors of a line
     * @param   xLine       true if line is returned from x axis, false if
     *              from y axis
     * @param   lineNro     nth line after x/y position (starting from zero)
     * @param   invert      true if line is returned from right to left
     *              for x axis, from left to right for y axis
     * @param   startCol    starting from len:th intersection after corner
     */
    public void getMoveLine(final byte[] res, final boolean xLine, 
                final int lineNro, final boolean invert, final int startCol) {
        int pos;
        int step;
        // A negative startCol leaves the first -startCol result entries as off-board zeros.
        int resStart = (startCol < 0 ? -startCol : 0);
        int resEnd;
        
        if (xLine) {
            // An x line runs down column lineNro, so a step is a full row stride.
            step = invert ? -(sizeX + 1) : sizeX + 1;
            pos = getIndex(lineNro, startCol + resStart);
            resEnd = invert ? startCol + 1 : sizeY - startCol;
        } else {
            step = invert ? -1 : 1;
            pos = getIndex(startCol + resStart, lineNro);
            resEnd = invert ? startCol + 1 : sizeX - startCol;
        }
        // Reading stops at the result length even if the line is longer.
        if (resEnd > res.length) resEnd = res.length;
        for (int cc = resStart; cc < resEnd; cc++) {
            res[cc] = state[pos];
            pos += step;
        }
        for (int cc = 0; cc < resStart; cc++) {
            res[cc] = 0;
        }
        for (int cc = resEnd; cc < res.length; cc++) {
            res[cc] = 0;
        }
    }
    
    /**
     * Returns activity status of a board line. Activity status is returned to byte array res.
     * A board line starts from horizontal line no. startCol, and continues inward.
     * Positions of res outside the board are filled with zero.
     * 
     * @param res       byte array to fill with activity status of a line
     * @param xLine     true for x-line, false for y-line
     * @param lineNro   nth line after x/y position
     * @param invert    true if line is returned right (east) to left (west)
     * @param startCol  starting from len:th intersection after corner
     */
    public void getActiveLine(final byte[] res, final boolean xLine, 
                final int lineNro, final boolean invert, final int startCol) {
        int pos;
        int step;
        int resStart = (startCol < 0 ? -startCol : 0);
        int resEnd;
        
        if (xLine) {
            resEnd = invert ? startCol + 1 : sizeY - startCol;
            // With no activity array, every on-board position counts as active (1).
            if (activity == null) {
                for (int ct = 0; ct < res.length; ct++) {
                    res[ct] = (ct >= resStart && ct < resEnd ? (byte) 1 : (byte) 0);
                }
                return;
            } else {
                step = invert ? -(sizeX + 1) : sizeX + 1;
                pos = getIndex(lineNro, startCol + resStart);
            }
        } else {
            resEnd = invert ? startCol + 1 : sizeX - startCol;
            if (activity == null) {
                for (int ct = 0; ct < res.length; ct++) {
                    res[ct] = (ct >= resStart && ct < resEnd ? (byte) 1 : (byte) 0);
                }
                return;
            } else {
                step = invert ? -1 : 1;
                pos = getIndex(startCol + resStart, lineNro);
            }
        }
        if (resEnd > res.length) resEnd = res.length;
        for (int cc = resStart; cc < resEnd; cc++) {
            res[cc] = activity[pos];
            pos += step;
        }
        for (int cc = 0; cc < resStart; cc++) {
            res[cc] = 0;
        }
        for (int cc = resEnd; cc < res.length; cc++) {
            res[cc] = 0;
        }
    }
    
    /**
     * Returns internal index for a xy-position.
     * 
     * @param   x   horizontal position
     * @param   y   vertical position
     * @return  internal index for the board position
     */
    public int getIndex(final int x, final int y) {
        return x + 1 + (y + 1) * (sizeX + 1);
    }
    
    protected int getIndexXIncrement() { return 1; }
    
    protected int getIndexYIncrement() { return sizeX + 1; }
    
    protected int getIndexX(final int pos) {
        // Inverse of getIndex. For a 19-wide board, index 22 gives 22%20-1 = 1 and 22/20-1 = 0,
        // which is (1,0).
        return pos % (sizeX + 1) - 1;
    }
    
    protected int getIndexY(final int pos) {
        return pos / (sizeX + 1) - 1;
    }
    
    public int getIndex(final BoardPosition pos) {
        if ( pos.isPass() ) return PASS_POS;
        return getIndex(pos.getX(),pos.getY());
    }
    
    public BoardPosition getIndexPos(final int inx) {
        if ( inx == PASS_POS ) return BoardPosition.getPassPosition();
        return BoardPosition.getPosition(getIndexX(inx),getIndexY(inx));
    }
    
    // Functions needed by makeMove function:
    
    protected final void initIBase() {
        // Resets the marks well before iBase++ could overflow, since one findCaptured adds up to
        // five to iBase.
        if (iBase > 0x3fffffff) {
            Arrays.fill(iterated, 0);
            iBase = 0;
        }
    }
    
    /**
     * Depth-first search for any empty point next to the group at pos; marks visited stones with
     * iBase. The recursion depth grows with the group size.
     */
    protected final boolean findLiberty(final int color, final int pos) {
        assert(state[pos] == color);

        iterated[pos] = iBase;

        // Check empty neighbors first:
        
        if (state[pos + dir[0]] == 0) return true;
        if (state[pos + dir[1]] == 0) return true;
        if (state[pos + dir[2]] == 0) return true;
        if (state[pos + dir[3]] == 0) return true;

        // Check same color group:
        
        for (int cdir = 0; cdir < 4; cdir++) {
            final int npos = pos + dir[cdir];
            if (state[npos] == color && iterated[npos] < iBase) {
                if (findLiberty(color, npos)) return true;
            }
        }
        return false;
    }
    
    /**
     * Returns set bits for any alter color group in neighborhood that has 
     * no liberties when a test move
     * is added to the board. Return 5th bit (16) set if stone in this position
     * would be suicide. Otherwise return bitmask bit 0 to 3 set when similar direction
     * is set in the dir table (free on same horizontal / vertical line with pos).
     * Test move has to be done before calling this function, and removed after call.
     *
     * @param   color   color of test move for which to count neighbor group liberties
     * @param   pos     position of the test move
     * @return  bitmask for neighbor groups without liberties, and possible suicide
     */
    protected final int findCaptured(final int color, final int pos) {
        // Every neighbour gets a fresh iBase, so a group reached from two sides is searched twice.
        // A capture bit may then be set for each direction that touches the same group.
        initIBase();

        final int alter = getAlterColor(color);
        int cap = 0;

        for (int cdir = 0; cdir < 4; cdir++) {
            iBase++;
            final int npos = pos + dir[cdir];
            if (state[npos] == alter && !findLiberty(alter, npos)) {
                cap |= 1 << cdir;
            }
        }

        // If stone itself is without libs, be captured:

        if (cap == 0) {
            iBase++;
            if (state[pos] == color && !findLiberty(color, pos)) {
                cap |= CAPTURED_SUICIDE;
            }
        }
        return cap;
    }
    
    /**
     * May be used for notation of editing (e.g. add AE property for
     * deleted stone) or group value calculation. This default implementation is
     * empty.
     * 
     * @param pos
     * @param color 
     */
    protected void removed(final int pos, final int color) {
    }
    
    /**
     * Recursively empties the group connected to pos, calling removed for each stone. Reached
     * cells are emptied first, so no separate visit marks are needed.
     */
    private void removeGroup(final int pos) {
        final int color = (int)state[pos];
        state[pos] = 0;
        removed(pos,color);
        for (int ct = 0; ct < 4; ct++) {
            final int npos = pos + dir[ct];
            if (state[npos] == color) removeGroup(npos);
        }
    }
    
    protected void removeCaptured(final int pos, final int captured) {
        // Remove stones in captured groups:
        for (int ct = 0; ct < 5; ct++) {
            if ((captured & (1 << ct)) != 0) {
                final int npos = pos + dir[ct];
                // The check skips a group already removed through an earlier direction bit that
                // pointed at the same group.
                if ( state[npos] > 0 ) removeGroup(npos);
            }
        }
    }
    
    /**
     * May be used for notation of editing (e.g. AE property) or group value
     * calculation. This default implementation is empty.
     * 
     * @param pos
     * @param color 
     */
    protected void restored(final int pos, final int color) {
    }

    /**
     * Flood-fills empty cells from pos. This rebuilds a captured group only because its region was
     * fully enclosed when the stones were removed. Calling it on other empty areas would fill them
     * wrongly.
     */
    private void restoreGroup(final int pos, final int color) {
        state[pos] = (byte)color;
        restored(pos,color);
        for (int ct = 0; ct < 4; ct++) {
            final int npos = pos + dir[ct];
            if (state[npos] == 0) {
                restoreGroup(npos, color);
            }
        }
    }
    
    /**
     * Restores captured stones after a move. Restoring is needed
     * to reverse board state back to what it was before performing a move
     * by makeMove-function (makeMove sets possible opponent groups without
     * liberty as empty). A suicide bit restores stones of own color.
     * 
     * @param   pos         position of move
     * @param   color       color of move
     * @param   captured    bit map for groups without liberties
     */
    protected void restoreCaptured(final int pos, final int color, final int captured) {

        // Restore stones in any captured neighbor group:

        final int alterColor = getAlterColor(color);
        for (int ct = 0; ct < 5; ct++) {
            if ((captured & (1 << ct)) != 0) {
                final int npos = pos + dir[ct];
                if (state[npos] == 0) {
                    // Direction bits restore opponent stones; bit 4 uses dir[4]=0, the move
                    // position itself, and restores own color.
                    restoreGroup(npos, (ct < 4 ? alterColor : color));
                }
            }
        }
    }
    
    protected boolean isSuicideMove(final int color, final int pos) {
        // Check empty first:

        if (state[pos + dir[0]] == 0) return false;
        if (state[pos + dir[1]] == 0) return false;
        if (state[pos + dir[2]] == 0) return false;
        if (state[pos + dir[3]] == 0) return false;

        final byte old = state[pos];
        // The test stone is placed temporarily and the old content put back, leaving the board
        // unchanged.
        state[pos] = (byte)color;

        final int captured = findCaptured(color, pos);

        state[pos] = old;

        return (captured & CAPTURED_SUICIDE) != 0;
    }
    
    /**
     * Puts a move to the board. Any opponent stones without liberties is removed.
     * 
     * @param   color   color to play (BLACK for black, WHITE for white)
     * @param   x       horizontal position, starting from left edge of the
     *                  board
     * @param   y       vertical position, starting from top
     */
    public void makeMove(final int color, final int x, final int y) {
        final int pos = getIndex(x, y);
        // No legality check is made; the caller must pass an empty on-board point. A suicide
        // leaves the stone and its group on the board.
        state[pos] = (byte)color;

        final int captured = findCaptured(color, pos);
        if (captured > 0) {
            removeCaptured(pos, captured);
        }
    }
    
    protected final void recurseGroup(final Group counter, final int color, final int pos) {
        assert(state[pos] == color);
        
        iterated[pos] = iBase;
        counter.addStone(pos);

        for (int cdir = 3; cdir >= 0; cdir--) {
            final int npos = pos + dir[cdir];

            final int stat = state[npos];
            if (stat == 0) {
                // Liberties are marked with the same iBase so a liberty shared by several stones
                // is counted once.
                if (iterated[npos] < iBase) {
                    counter.addLiberty(npos);
                    iterated[npos] = iBase;
                }
            } else if (stat == color && iterated[npos] < iBase) {
                recurseGroup(counter, color, npos);
            }
        }
    }
    
    protected final void createGroup(final Group counter,
            final int color, final int pos) {
        initIBase();
        iBase++;
        // init counter by caller
        recurseGroup(counter, color, pos);
    }
}
