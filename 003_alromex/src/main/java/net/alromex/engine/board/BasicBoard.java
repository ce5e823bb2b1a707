/*
 * Keeps a Go board as one byte array with a ring of -1 border cells, so neighbour offsets never
 * leave the array, and places stones, detects captures and suicide, and removes or restores
 * captured groups on it. initSize (through setSize or copyBoard) must run before any other call:
 * it fixes the row length, draws the border, fills the direction offsets and takes a BoardSizeInfo
 * from a static per-size cache. Group searches share the iterated array and use iBase as a
 * generation stamp, so nothing needs clearing between searches. findCaptured returns a bit mask
 * that removeCaptured and restoreCaptured decode through the same dir offsets.
 */
package net.alromex.engine.board;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.WeakHashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.AbstractBoard;

public class BasicBoard extends AbstractBoard {
    /**
     * Index 1 is getIndex(0, -1), a top border cell, so it can stand for a pass without matching
     * any point on the board.
     */
    public static final int PASS_POS = 1;
    /**
     * Bit 4 of the findCaptured mask; it lines up with dir[4] == 0, so removeCaptured and
     * restoreCaptured treat it as the group at the move position itself.
     */
    protected static final int CAPTURED_SUICIDE = 0x10;
    
    /**
     * One cell per array index: 0 empty, -1 border, otherwise the stone colour (hashChange knows 1
     * and 2).
     */
    protected byte[] state;
    /**
     * Never allocated in this class; while it is null every point reads as active (1).
     */
    protected byte[] activity;
    /**
     * A cell is unvisited in the current search while its stamp is below iBase.
     */
    protected transient int[] iterated;
    protected transient int iBase = 0;
    
    /**
     * The four orthogonal offsets, then 0, which lets mask bit 4 address pos itself.
     */
    protected final int[] dir = new int[5];
    protected final int[] dir8 = new int[8];

    protected BoardSizeInfo sizeInfo;
    
    // Shared size info instances, one per board size
    private static final WeakHashMap<BoardSizeInfo, WeakReference<BoardSizeInfo>> sizes = new WeakHashMap<>();
    
    /**
     * Returns the cached size info for x by y, building it on a miss; the map value is a
     * WeakReference so an entry does not keep its own key reachable, and a cleared reference
     * counts as a miss. A new entry gets per-index black and white keys and lists every point,
     * rows from y = 0 and columns from x-1 down to 0, as a BoardPosition and as an index. Access
     * is synchronized because the map is static.
     */
    private static BoardSizeInfo getBoardSizeInfo
    (int x, int y, int arrayLen) {
        BoardSizeInfo s = new BoardSizeInfo (x, y);
        synchronized (sizes) {
            WeakReference<BoardSizeInfo> wi = sizes.get (s);
            BoardSizeInfo ss = wi != null ? wi.get() : null;
            if (ss == null) {
                ss = s;
                ss.bIndexHash = new long[arrayLen];
                ss.wIndexHash = new long[arrayLen];
                ss.indexList = new short[x*y];
                ss.posList = new BoardPosition[x*y];
                int ipos = 0;
                for (int cy = 0; cy < y; cy++) {
                    int pos = getIndex (0, cy, x, y);
                    // indexList[i] and posList[i] name the same point, e.g. on 19x19 entry 0 is
                    // (18, 0) at index 39.
                    for (int cx = x-1; cx >= 0; cx--) {
                        int pp = cx + pos;
                        ss.bIndexHash[pp] = bHashTable[cx][cy];
                        ss.wIndexHash[pp] = wHashTable[cx][cy];
                        ss.posList[ipos] = BoardPosition.getPosition(cx, cy);
                        ss.indexList[ipos] = (short) pp;
                        ipos++;
                    }
                }
                sizes.put (ss, new WeakReference<BoardSizeInfo>(ss));
            }
            return ss;
        }
        
    }
    
    /**
     * Leaves state null; setSize or copyBoard must run before any board access.
     */
    public BasicBoard() {};
    
    public BasicBoard(int x, int y) {
        setSize (x, y);
    }
    
    public BoardSizeInfo getSizeInfo() {
        return sizeInfo;
    }
    
    public int getArraySize() {
        return getArraySize (sizeX, sizeY);
    }
    
    /**
     * Rows take sizeX + 1 cells, not sizeX + 2, because the right border cell of one row is the
     * left border cell of the next: on 19x19 getIndex(19, 0) and getIndex(-1, 1) are both 40.
     */
    protected int getRowLen() {
        return sizeX + 1;
    }
    
    public int hashCode() {
        return activeMoveHash();
    }
    
    public boolean equals (Object object) {
        return activeMovesEqual (object);
    }
    
    /**
     * Allocates only state and iterated; activity is left untouched.
     */
    protected void createBoardArray (int arrayLen) {
        state = new byte[arrayLen];
        iterated = new int[arrayLen];        
    }
    
    protected static void createDir5 (int[] d, int lstep) {
        d[0] = -1;
        d[1] = 1;
        d[2] = -lstep;
        d[3] = lstep;
        d[4] = 0;        
    }
    
    protected static void createDir8 (int[] d, int lstep) {
        d[0] = -1;
        d[1] = 1;
        d[2] = -lstep;
        d[3] = lstep;
        d[4] = -1 + lstep;
        d[5] = 1 - lstep;
        d[6] = -1 - lstep;
        d[7] = 1 + lstep;        
    }
    
    private void initSize (int x, int y) {
        // Must be computed before sizeX and sizeY are overwritten.
        boolean sizeChange = (sizeX != x) || (sizeY != y);
        sizeX = x;
        sizeY = y;
        
        int arrayLen = getArraySize();
        if (sizeChange) {
            sizeInfo = getBoardSizeInfo (sizeX, sizeY, arrayLen);
        }
        
        // Arrays are reallocated only when too small, so a shrunk board keeps its larger arrays; a
        // new iterated array is all zeros, hence iBase restarts at 0, and the border must be drawn
        // again.
        if (state == null || state.length < arrayLen) {
            createBoardArray (arrayLen);
            iBase = 0;
            sizeChange = true;
        }
        
        int rowLen = getRowLen();
        
        // Only the border is drawn here; interior cells are left for clearBoard or copyBoard to
        // overwrite.
        if (sizeChange) {
            // Mark the border cells around the board with -1
            int p1 = getIndex (-1, -1);
            int p2 = getIndex (-1, y);
            
            for (int ct = -1; ct <= x; ct++) {
                state[p1++] = -1;
                state[p2++] = -1;
            }
            
            p1 = getIndex (-1, -1);
            p2 = getIndex (x, -1);
            
            // The left and right border columns are walked together, one row length per step, from
            // y = -1 to y = sizeY.
            for (int ct = -1; ct <= y; ct++) {                
                state[p1] = -1;
                state[p2] = -1;                
                p1 += rowLen;
                p2 += rowLen;
            }
            
            createDir5 (dir, rowLen);
            createDir8 (dir8, rowLen);
        }
    }
    
    public boolean setSize (int x, int y) {
        initSize (x, y);
        clearBoard();
        return true;
    }
    
    /**
     * Copies only state; sizeInfo, iterated and the offsets come from initSize, and activity is
     * not taken from bb.
     */
    public void copyBoard (BasicBoard bb) {
        initSize (bb.sizeX, bb.sizeY);
        System.arraycopy (bb.state, 0, state, 0, getArraySize());
    }
    
    /**
     * Zeroes only on-board cells, so the -1 border stays intact.
     */
    public void clearBoard() {
        for (int cy = 0; cy < sizeY; cy++) {
            int pos = getIndex (0, cy);
            for (int cx = pos + sizeX - 1; cx >= pos; cx--) {
                state[cx] = 0;
            }
        }
    }

    public int getMoveColor (int x, int y) {
        return state[getIndex(x, y)];
    }
    
    public int getMoveColor (int pos) {
        return state[pos];
    }
    
    public int getActiveStatus (int x, int y) {
        if (activity == null) return 1;
        return activity[getIndex(x, y)];
    }
    
    /**
     * Returns the per-index key from the shared size info for colour 1 or 2, and 0 for any other
     * value such as empty.
     */
    protected final long hashChange (int pos, int toColor) {
        if (toColor == 1) {
            return sizeInfo.bIndexHash[pos];
        }
        else if (toColor == 2) {
            return sizeInfo.wIndexHash[pos];
        }        
        return 0;
    }
    
    /**
     * Copies one line into res: with xLine the column x = lineNro walked along y, otherwise the
     * row y = lineNro walked along x. res[cc] holds coordinate startCol + cc, or startCol - cc
     * with invert; slots off the board are zeroed. Example on 19x19, forward, startCol = -2:
     * resStart = 2, the walk starts at coordinate 0, resEnd = 21 capped to res.length, so
     * res[2..20] hold coordinates 0..18.
     */
    public void getMoveLine (byte[] res, boolean xLine, int lineNro, 
                             boolean invert, int startCol) {
        
        if (lineNro < 0 || lineNro >= (xLine ? sizeX : sizeY)) {
            java.util.Arrays.fill (res, (byte) 0);
            return;
        }
        
        int resStart = startCol < 0 ? -startCol : 0;
        int resEnd;
        
        int step, pos;
        if (xLine) {                        
            step = invert ? -(sizeX + 1) : sizeX + 1;
            pos = getIndex (lineNro, startCol + resStart);                                
            resEnd = invert ? startCol + 1 : sizeY - startCol;
        }
        else {
            step = invert ? -1 : 1;
            pos = getIndex (startCol + resStart, lineNro);
            resEnd = invert ? startCol + 1 : sizeX - startCol;
        }
        
        // An inverted walk with negative startCol ends up with resEnd 0 and copies nothing.
        if (resEnd > res.length) resEnd = res.length;
        if (resEnd < 0) resEnd = 0;
        
        for (int cc = resStart; cc < resEnd; cc++) {
            res[cc] = state[pos]; 
            pos += step;
        }
        for (int cc = 0; cc < resStart; cc++) res[cc] = 0;
        for (int cc = resEnd; cc < res.length; cc++) {
            res[cc] = 0;       
        }        
    }
    
    /**
     * Same slot mapping as getMoveLine but reads activity; with activity null it writes 1 in each
     * in-range slot and 0 elsewhere.
     */
    public void getActiveLine (byte[] res, boolean xLine, int lineNro,
                               boolean invert, int startCol) {
        
        if (lineNro < 0 || lineNro >= (xLine ? sizeX : sizeY)) {
            java.util.Arrays.fill (res, (byte) 0);
            return;            
        }
            
        int resStart = startCol < 0 ? -startCol : 0;
        int step, pos;
        int resEnd;
        
        if (xLine) {
            resEnd = invert ? startCol + 1 : sizeY - startCol;
            if (activity == null) {
                for (int ct = 0; ct < res.length; ct++) {
                    res[ct] = (ct >= resStart && ct < resEnd) ? (byte) 1 : (byte) 0;
                }
                return;
            }
            step = invert ? -(sizeX + 1) : sizeX + 1;                 
            pos = getIndex (lineNro, startCol + resStart);                        
        }
        else {                        
            resEnd = invert ? startCol + 1 : sizeX - startCol;            
            if (activity == null) {
                for (int ct = 0; ct < res.length; ct++) {
                    res[ct] = (ct >= resStart && ct < resEnd) ? (byte) 1 : (byte) 0;
                }
                return;
            }
            step = invert ? -1 : 1;            
            pos = getIndex (startCol + resStart, lineNro);            
        }
        
        if (resEnd > res.length) resEnd = res.length;
        if (resEnd < 0) resEnd = 0;
        for (int cc = resStart; cc < resEnd; cc++) {
            res[cc] = activity[pos];
            pos += step; 
        }
        for (int cc = 0; cc < resStart; cc++) res[cc] = 0;
        for (int cc = resEnd; cc < res.length; cc++) {
            res[cc] = 0;       
        }        
    }
    
    protected static int getIndex (int x, int y, int sx, int sy) {        
        return x + 1 + (y+1) * (sx+1);
    }
    
    /**
     * On 19x19, (0, 0) maps to 1 + 1 * 20 = 21, just past the top border row and one shared border
     * cell.
     */
    public int getIndex (int x, int y) {
        return x + 1 + (y+1) * (sizeX+1);
    }

    /**
     * The highest index used is getIndex(x, y), the bottom border's right end, so the size is that
     * plus one: 19x19 gives 20 + 400 + 1 = 421.
     */
    public int getArraySize (int x, int y) {
        return x + 1 + (y+1) * (x+1) + 1;
    }
    
    protected int getIndexXIncrement() {
        return 1;
    }
    
    protected int getIndexYIncrement() {
        return sizeX + 1;
    }
    
    /**
     * Inverts getIndex: on 19x19, index 21 gives 21 % 20 - 1 = 0 here and 21 / 20 - 1 = 0 in
     * getIndexY.
     */
    protected int getIndexX (int pos) {
        return (pos % (sizeX + 1)) - 1;
    }
    
    protected int getIndexY (int pos) {
        return (pos / (sizeX + 1)) - 1;
    }

    public int getIndex (BoardPosition pos) {
        if (pos.isPass()) return PASS_POS;
        return getIndex (pos.getX(), pos.getY());
    }
    
    public BoardPosition getIndexPos (int inx) {
        if (inx == PASS_POS) return BoardPosition.getPassPosition();
        return BoardPosition.getPosition(getIndexX (inx), getIndexY (inx));
    }
    
    /**
     * Resets the stamps well before iBase could pass the int range; past that point iBase would
     * turn negative and every cell would look visited.
     */
    protected final void initIBase() {
        if (iBase > 0x3fffffff) {
            java.util.Arrays.fill (iterated, 0);
            iBase = 0;
        }        
    }
    
    /**
     * Depth-first search that stamps each visited stone and returns on the first empty neighbour,
     * so stamps can be partial and the next search needs a fresh iBase. Border cells hold -1 and
     * are neither a liberty nor part of the group.
     */
    protected final boolean findLiberty (int color, int pos) {
        assert state[pos] == color;
        iterated[pos] = iBase;
        if (state[pos + dir[0]] == '\0') return true;
        if (state[pos + dir[1]] == '\0') return true;
        if (state[pos + dir[2]] == '\0') return true;
        if (state[pos + dir[3]] == '\0') return true;
        
        for (int cdir = 0; cdir < 4; cdir++) {
            int npos = pos + dir[cdir];
            if (state[npos] == color && iterated[npos] < iBase) {
                if (findLiberty (color, npos)) return true;
            }
        }
        return false;
    }
    
    // Bits 0-3 mark captured neighbour groups by direction, CAPTURED_SUICIDE marks a suicide
    protected final int findCaptured (int color, int pos) {
        // Each neighbour gets its own generation, so a group touched from two sides is tested
        // twice and both bits are set; removeCaptured skips the second because the cells are by
        // then empty.
        initIBase();
        int alter = getAlterColor (color);
        int cap = 0;
        for (int cdir = 0; cdir < 4; cdir++) {
            iBase++;
            int npos = pos + dir[cdir];
            if (state[npos] == alter && !findLiberty (alter, npos)) {
                cap |= (1 << cdir);
            }
        }
        // Suicide is tested only when nothing was captured, since any capture empties a neighbour
        // of pos.
        if (cap == 0) {
            iBase++;
            if (state[pos] == color && !findLiberty (color, pos)) {
                cap |= CAPTURED_SUICIDE;
            }
        }
        return cap;
    }
    
    /**
     * Empty hook, called once per cleared stone with its former colour.
     */
    protected void removed (int pos, int color) {
        
    }
    
    /**
     * Clears the cell before recursing, so the flood fill never comes back to it.
     */
    private void removeGroup (int pos) {
        int color = state[pos];
        state[pos] = 0;        
        removed (pos, color);
        for (int ct = 0; ct < 4; ct++) {
            int npos = pos + dir[ct];
            if (state[npos] == color) removeGroup (npos);
        }
    }
    
    /**
     * Bit ct selects the group at pos + dir[ct], bit 4 the group at pos. Example: mask 0b101
     * removes the groups at pos - 1 and pos - rowLen.
     */
    protected void removeCaptured (int pos, int captured) {        
        for (int ct = 0; ct < 5; ct++) {
            if ((captured & (1 << ct)) != 0) {
                int npos = pos + dir[ct];
                if (state[npos] > 0) removeGroup (npos);
            }
        }
    }
    
    /**
     * Empty hook, called once per refilled cell.
     */
    protected void restored (int pos, int color) {
        
    }
    
    /**
     * Flood fill over empty cells that stops only at stones and the border, so it rebuilds the
     * removed group only while the cells around it are as they were at capture.
     */
    private void restoreGroup (int pos, int color) {
        state[pos] = (byte) color;
        restored (pos, color);
        for (int ct = 0; ct < 4; ct++) {
            int npos = pos + dir[ct];
            if (state[npos] == 0) restoreGroup (npos, color);
        }
    }
    
    /**
     * For bits 0-3 the stone at pos must still stand, or the fill would leak through pos; for bit
     * 4 pos must already be empty.
     */
    protected void restoreCaptured (int pos, int color, int captured) {        
        int alterColor = getAlterColor(color);
        for (int ct = 0; ct < 5; ct++) {            
            if ((captured & (1 << ct)) != 0) {
                int npos = pos + dir[ct];
                if (state[npos] == 0) {
                    restoreGroup (npos, ct < 4 ? alterColor : color);                    
                }
            }
        }                
    }
    
    /**
     * An empty direct neighbour settles it without a search; otherwise the stone is placed,
     * findCaptured decides and the old value is put back.
     */
    protected boolean isSuicideMove (int color, int pos) {
        if (state[pos + dir[0]] == 0) return false;
        if (state[pos + dir[1]] == 0) return false;
        if (state[pos + dir[2]] == 0) return false;
        if (state[pos + dir[3]] == 0) return false;
                
        byte old = state[pos];
        state[pos] = (byte) color;
        int captured = findCaptured (color, pos);
        state[pos] = old;

        return (captured & CAPTURED_SUICIDE) != 0;        
    }
    
    /**
     * Checks neither that the point is empty nor that the move is legal; a suicide sets bit 4, so
     * removeCaptured then lifts the player's own group.
     */
    public void makeMove (int color, int x, int y) {
        int pos = getIndex (x, y);
        state[pos] = (byte) color;
        int captured = findCaptured (color, pos);
        if (captured > 0) removeCaptured (pos, captured);        
    }
    
    /**
     * Overwrites an occupied point only with force; otherwise it returns false and leaves state
     * unchanged.
     */
    public boolean makeMoveNocapture
    (int color, int x, int y, boolean force) {
        
        int pos = getIndex (x, y);
        if (state[pos] != 0 && !force) return false;
        state[pos] = (byte) color;
        return true;
    }
    
    /**
     * Empty cells are stamped too, so a liberty shared by several stones of the group is added
     * once.
     */
    protected final void recurseGroup
    (Group counter, int color, int pos) {
        assert state[pos] == color;
        iterated[pos] = iBase;
        counter.addStone (pos);        
        for (int cdir = 3; cdir >= 0; cdir--) {
            int npos = pos + dir[cdir];
            int stat = state[npos];
            if (stat == 0) {
                if (iterated[npos] < iBase) {
                    counter.addLiberty (npos);
                    iterated[npos] = iBase;                    
                }
            }
            else if (stat == color && iterated[npos] < iBase) {
                recurseGroup (counter, color, npos);
            }
        }
    }
    
    /**
     * A fresh generation makes every cell unvisited for recurseGroup.
     */
    protected final void createGroup (Group counter, int color, int pos) {
        initIBase();
        iBase++;
        recurseGroup (counter, color, pos);
    }
    
}
