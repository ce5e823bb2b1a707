package net.alromex.engine.board;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.Diagram;
import net.alromex.util.LongHashSet;

/**
 * A board implementation that keeps track of groups.
 * 
 */
public class GroupBoard extends BasicBoard implements Cloneable {
    
    /** Color waiting to play. Init to 1 === black. */
    public int nextToPlay = 1;
    /** Opppenent to next to play. */
    public int opponentToPlay = 2;

    /** Margin for bit pattern match filter */
    protected static final int PATTERN_MARGIN = 6;

    /** Number of moves on board */
    public int moves = 0;
    // Stack move positions on the board
    protected short[] history;
    protected boolean[] neigbohood;
    protected Group[] moveGroup;
    protected Group[] allGroups;
    protected int groupCount;
    
    // allGroups is sorted so that groups with one and two liberties are at the start
    protected int lib1Count; // groups [0, lib1Count) have one liberty
    protected int lib2Count; // groups [lib1Count, lib2Count) have two liberties

    // Captured stone count
    protected final int captured[] = new int[3];

    protected int simpleKoForbidden;
    // Combined stone+next_to_play hash.
    protected long hashValue;
    // hash value after each move
    protected long[] hashHistory;
    // Hashvalues for seen positions
    protected LongHashSet hashValues = new LongHashSet(50);

    private final Group[] groupWrkOpponent = new Group[4];
    private final Group[] groupWrkOwn = new Group[4];
    private final Group[] libertyWrk = new Group[4];
    
    /**
     * Position bitmap used for pattern matching. One long per board row.
     * First and last PATTERN_MARGIN longs filled with outsideEmptyWord, rest
     * filled with the board rows.
     */
    protected long[] bitPattern;

    /** Reference to shared bitpattern data. */
    protected BitpatternData bitPatternData;
        
    /** Reference to shared PosData[] array. */
    protected PosData[] posPatternData;
    
    /** Reference to the active rule set. */
    protected final RuleSet rules;
    
    // Data for single board position
    protected static class PosData {
        long bitMask;
        short shift;
        short row;
    }
    // Bitpattern data for a given board size
    protected static class BitpatternData {
        long boardMask;
        long emptyWord;
        long outsideEmptyWord;
        int patternWords;
        PosData[] posData;
    }
    // All already calculated data for the boardsizes
    private static final HashMap<BoardPosition,WeakReference<BitpatternData>> sizes = new HashMap<>();

    private static BitpatternData getBoardSizeInfo(int sx, int sy, int arrayLen) {
        // The size is keyed as the last valid coordinate pair, so a 19x19 board maps to position
        // (18,18).
        BoardPosition pos = BoardPosition.getPosition(sx-1, sy-1);
        synchronized(sizes) {
            // Entries are weak, so the data for one board size is shared while any board uses it
            // and may be rebuilt once none do. The lookup and the insert share the lock so two
            // threads cannot build it twice.
            WeakReference<BitpatternData> wi = sizes.get(pos);
            BitpatternData ss = (wi != null) ? wi.get() : null;
            if ( ss == null ) {
                ss = new BitpatternData();
                ss.patternWords = PATTERN_MARGIN * 2 + sy;
                // Each board column takes two bits per point, shifted past a left margin of
                // PATTERN_MARGIN columns. For a 19 wide board the mask covers bits 12..49.
                ss.boardMask = ((1L << 2 * sx) - 1L) << (2 * PATTERN_MARGIN);
                // Fills the row with ones across both margins and the board. For sx=19 that is
                // 2*19+24 = 62 low bits, which still fits in a long.
                ss.outsideEmptyWord = (1L << (2*sx + 4 * PATTERN_MARGIN)) - 1L;
                // Inside-board rows keep the all-ones margin bits and clear the board bits, so
                // margin points read as a value distinct from empty board points.
                ss.emptyWord = ss.outsideEmptyWord & ~ss.boardMask;
                ss.posData = new PosData[arrayLen];
                for( int cy = 0; cy < sy; cy++ ) {
                    for( int cx = 0; cx < sx; cx++ ) {
                        int inx = getIndex(cx,cy,sx,sy);
                        PosData pd = new PosData();
                        ss.posData[inx] = pd;
                        // Each point is two bits wide. Column cx starts at bit
                        // 2*(cx+PATTERN_MARGIN), so cx=0 sits at bit 12.
                        pd.shift = (short)(2 * cx + 2 * PATTERN_MARGIN);
                        pd.bitMask = 3L << pd.shift;
                        // The row index skips the PATTERN_MARGIN top margin rows, so get3x3_bit
                        // can read row-1 and row+1 at the board edge without checks.
                        pd.row = (short)(cy + PATTERN_MARGIN);
                    }
                }
                sizes.put(pos,new WeakReference<>(ss));                
            }
            return ss;
        }
    }

    public GroupBoard(RuleSet r, int xs, int ys,int historyLen) {
        super(xs,ys);
        history = new short[historyLen];
        hashHistory = new long[historyLen]; 
        hashValue = initHash();
        this.rules = r;
    }
    
    public GroupBoard(RuleSet r, int xs, int ys) {
        this(r, xs, ys, 2 * xs * ys + 1);
    }

    public GroupBoard(RuleSet r, GameConf conf) {
        this(r, conf.getXSize(), conf.getYSize());
    }

    public GroupBoard(GroupBoard b) {
        this(b.getRules(),b.getXSize(), b.getYSize());
    }

    /** {@inheritDoc} */
    @Override
    public GroupBoard clone() {
        GroupBoard b = new GroupBoard(this);
        b.copyFrom(this);
        return b;
    }

    /** Prolongs the history array for long games. */
    protected void growHistory() {
        history = Arrays.copyOf(history, history.length * 2);
        hashHistory = Arrays.copyOf(hashHistory, history.length);
    }

    @Override
    protected void createBoardArray(int arrayLen) {
        super.createBoardArray(arrayLen);
        neigbohood = new boolean[arrayLen];
        allGroups = new Group[sizeX * sizeY];
        moveGroup = new Group[arrayLen];
    }

    /**
     * Get the board position object for the given index.
     *
     * @param p Index on the board. 
     * @return Board position.
     */
    public BoardPosition getBoardPosition(int p) {
        return BoardPosition.getPosition(getIndexX(p), getIndexY(p));
    }

    // compare cx/cy distance 1 neigbohood
    public final boolean isCloseToNeigbohood(int pos) {
        for( int ct = 4; ct >= 0; ct-- )
            if ( neigbohood[pos + dir[ct] ] )
        	return true;
        return false;
    }

    public short[] getHistory() {
        return history;
    }

    public RuleSet getRules() {
        return rules;
    }

    /** {@inheritDoc} */
    @Override
    public void clearBoard() {
        super.clearBoard();
        Arrays.fill(moveGroup, null);
        Arrays.fill(allGroups, null);
        // clearBoard runs from the super constructor before field initialisers, so hashValues may
        // still be null here.
        if ( hashValues != null ) // Called by super constructor before
                                  // hashValues is set.
            hashValues.clear();
        nextToPlay = 1;
        opponentToPlay = 2;
        groupCount = 0;
        lib1Count = 0;
        lib2Count = 0;
        moves = 0;
        simpleKoForbidden = 0;
        clearPattern();
    }

    private void clearPattern() {
        // bitPatternData is set by setSize, which must have run before the first clearBoard.
        long empty = bitPatternData.emptyWord;
        for( int ct = 0; ct < sizeY; ct++ )
            bitPattern[ct + PATTERN_MARGIN] = empty;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setSize(int xs, int ys) {
        if ( xs != sizeX || ys != sizeY ) {
            bitPatternData = getBoardSizeInfo(xs,ys,getArraySize(xs,ys));
            posPatternData = bitPatternData.posData;
            // The array is reused when it is already long enough. Only the first patternWords
            // entries are meaningful for this size.
            if ( bitPattern == null || bitPattern.length < bitPatternData.patternWords )
                bitPattern = new long[bitPatternData.patternWords];
            // Fill in outer margin rows.
            long m1 = bitPatternData.outsideEmptyWord;
            for( int ct = 0; ct < PATTERN_MARGIN; ct++ ) {
                bitPattern[ct] = m1;
                // Margin rows below the board start at ys + PATTERN_MARGIN, so the board rows sit
                // between two bands of margin rows.
                bitPattern[ys + ct + PATTERN_MARGIN] = m1;
            }
            m1 = bitPatternData.emptyWord;
            for( int ct = 0; ct < ys; ct++ ) {
                bitPattern[ct + PATTERN_MARGIN] = m1;
            }
        }
        return super.setSize(xs, ys);
    }

    private void clearBitPos(int inx) {
        PosData pd = posPatternData[inx];
        bitPattern[pd.row] &= ~pd.bitMask;
    }

    private void setBitPos(int inx, int color) {
        PosData pd = posPatternData[inx];
        bitPattern[pd.row] = (bitPattern[pd.row] & ~pd.bitMask) | (long)(color) << pd.shift;
    }
    
    // Shift right for positive, left for negative amounts
    private int sft(long v, int s) {
        // The unsigned shift keeps the sign bit of a full row from spreading into the result, and
        // the int cast drops the higher columns.
        if ( s>0) return (int)(v >>> s);
        if ( s<0) return (int)(v << -s);  
        return (int)v;
    }

    /** Get board pattern in 3x3 around the given position. Fix edge problems by
     * having a PATTERN_MARGIN boundary around the real board. */
    protected int get3x3_bit(int pos) {
        PosData pd = posPatternData[pos];
        // OR'd bits are at different positions, can't do in one op.
        long d =
            (0x003FL&sft(bitPattern[pd.row - 1],pd.shift - 2)  ) |
            (0x00C0L&sft(bitPattern[pd.row],    pd.shift - 2 -   6) ) |
            (0x0300L&sft(bitPattern[pd.row],    pd.shift + 2 -   8) ) |
            (0xFC00L&sft(bitPattern[pd.row + 1],pd.shift - 2 -  10) );
        return (int)d;
    }
    
    /**
     * Check that the liberties for every group are correct vs actual board. Verify
     * the stone colors, that neighborhoods point to each other and that the
     * groups are sorted by liberty count.
     *
     */
    protected void validateLibs() {
        for( int ct = 0; ct < groupCount; ct++ ) {
            Group g = allGroups[ct];
            assert (g.index == ct);
            assert state[g.groupPos] == g.color : g.groupPos + " : " + state[g.groupPos] + "!=" + g.color;
            for( int cc = 0; cc < g.libertyCount; cc++ ) {
                // Liberty should really be a liberty
                assert state[g.libs[cc]] == 0 : ""+g.libs[cc]+": "+state[g.libs[cc]]+" ("+g.color+")";
            }
            for( int cc = 0; cc < g.stoneCount; cc++ ) {
                int pos = g.stones[cc];
                assert state[pos] == g.color : cc + "/" + g.stoneCount + " " + g.stones[cc] + " : " + state[pos] + "!=" + g.color;
            }
            // Check that both neigborhoods are pointing to me
            for( int cc = 0; cc < g.neighborhoodCount; cc++ ) {
        	Group gg = g.neighborhood[cc];
        	boolean found = false;
        	for( int cg = 0; cg < gg.neighborhoodCount; cg++ ) {
        	    if ( gg.neighborhood[cg] == g ) {
        		assert !found;
        		assert g.color != gg.color;
        		found = true;
        	    }
        	}
        	assert found;
            }
        }
        // Check libcounts if really sorted
        for( int ct = 0; ct < lib1Count; ct++ )
            assert allGroups[ct].libertyCount == 1 : "should 1 libs, was "+allGroups[ct].libertyCount;
        for( int ct = lib1Count; ct < lib2Count; ct++ )
            assert allGroups[ct].libertyCount == 2 : "should 2 libs, was "+allGroups[ct].libertyCount;
        for( int ct = lib2Count; ct < groupCount; ct++ )
            assert allGroups[ct].libertyCount > 2 : "should >2 libs, was "+allGroups[ct].libertyCount;
    }

    /**
     * Remove a group from the allGroups array and swap in the last
     * 'live' group at the given position.
     * @param g The group to remove.
     */
    private void removeSortedGroup(Group g) {
        // This uses the liberty count g had when last sorted. If g was changed after its last
        // resortGroup, the run bounds would be out of step.
        if ( g.libertyCount <= 1 ) {
            // Quick moves the last 1 liberty group to this position

            lib1Count --;
            if ( g.index != lib1Count ) {
                Group gg = allGroups[lib1Count];
                allGroups[g.index] = gg;
                allGroups[lib1Count] = g;
                gg.index = g.index;
                g.index = lib1Count;
            }
        }
        if ( g.libertyCount <= 2 ) {
            lib2Count--;
            if ( g.index != lib2Count ) {
                Group gg = allGroups[lib2Count];
                allGroups[g.index] = gg;
                allGroups[lib2Count] = g;
                gg.index = g.index;
                g.index = lib2Count;
            }
        }
        groupCount--;
        if ( g.index != groupCount ) {
            Group gg = allGroups[groupCount];
            allGroups[g.index] = gg;
            allGroups[groupCount] = g;
            gg.index = g.index;
            g.index = groupCount;
        }
    }

    /** Keep the lists of groups sorted according to their
     * liberty counts. */
    private void resortGroup(Group g) {
        // This moves g across run boundaries one step at a time. When leaving the one-liberty run
        // it swaps with the last member and shrinks the run. When joining a shorter run it swaps
        // with the first member past the run and grows it. This keeps the boundary order lib1Count
        // <= lib2Count <= groupCount.
        int libs = g.libertyCount;
        if ( libs > 1 ) {
            if ( g.index < lib1Count ) {
                lib1Count--;
                if ( g.index != lib1Count ) {
                    Group gg = allGroups[lib1Count];
                    allGroups[g.index] = gg;
                    allGroups[lib1Count] = g;
                    gg.index = g.index;
                    g.index = lib1Count;
                }
            }

            if ( libs > 2 ) {
                if ( g.index < lib2Count ) {
                    lib2Count--;
                    if ( g.index != lib2Count ) {
                        Group gg = allGroups[lib2Count];
                        allGroups[g.index] = gg;
                        allGroups[lib2Count] = g;
                        gg.index = g.index;
                        g.index = lib2Count;
                    }
                }
                return;
            }
        }
        if ( libs <= 2 ){
            // A group with two or fewer liberties must first be pulled into the first two runs
            // before the one-liberty check can move it further forward.
            if ( g.index >= lib2Count  ) {
                if ( g.index != lib2Count ) {
                    Group gg = allGroups[lib2Count];
                    allGroups[g.index] = gg;
                    allGroups[lib2Count] = g;
                    gg.index = g.index;
                    g.index = lib2Count;
                }
                lib2Count++;
            }
            if ( libs <= 1  ) {
                if ( g.index >= lib1Count  ) {
                    if ( g.index != lib1Count ) {
                        Group gg = allGroups[lib1Count];
                        allGroups[g.index] = gg;
                        allGroups[lib1Count] = g;
                        gg.index = g.index;
                        g.index = lib1Count;
                    }
                    lib1Count++;
                }
            }
        }
    }

    // Pos has a new stone with no adjacent friendly stones,
    // create group for it.
    private void createGroup(int pos) {
        // iBase marks are per-call generations. Incrementing gives a fresh stamp, so iterated
        // values from earlier calls count as unvisited.
        initIBase();
        iBase++;
        // Group objects past groupCount are left over from removed groups and are recycled here to
        // avoid allocation.
        Group gNew = allGroups[groupCount];
        if ( gNew == null ) {
            gNew = new Group();
            allGroups[groupCount] = gNew;
        }
        gNew.clear(groupCount, pos, nextToPlay);
        groupCount++;
        gNew.addStone(pos);
        moveGroup[pos] = gNew;

        // No friendly neigbors, but neigbors to other group to note.
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            if ( state[npos] == 0 )
                gNew.addLiberty(npos);
            else if ( state[npos] == opponentToPlay ) {
                Group gg = moveGroup[npos];
                // The stamp keeps an opponent group that touches pos from two sides from being
                // linked twice.
                if ( iterated[gg.groupPos] < iBase ) {
                    iterated[gg.groupPos] = iBase;
                    gNew.addNeighborhood(gg);
                    gg.addNeighborhood(gNew);
                }
            }
        }
        // The new group is appended at groupCount, which belongs to the three-or-more run, so it
        // must be resorted.
        resortGroup(gNew);
    }

    /**
     * Merge two or more groups into a single new group. Deletes the old groups. Updates
     * position array pointers. Groups bordering the group are already known.
     * @param pos The position that is now part of two groups.
     * @param groups Array with the groups. First element is the dominant group.
     * @param gcount Count of Group in the array.
     */
    private void mergeGroups(int pos, Group[] groups, int gcount) {
        Group newGrp = groups[0];
        // original number of stones, from here to stoneCount modulo new group
        int origStones = newGrp.stoneCount;
        initIBase();
        iBase++;
        // Add new stone and remove that as a liberty.
        newGrp.addStone(pos);
        newGrp.removeLiberty(pos);
        // Marking pos keeps the played point from being re-added as a liberty when it appears in
        // the liberty lists of the merged groups.
        iterated[pos] = iBase;
        for( int ct = 0; ct < gcount; ct++ ) {
            Group g = groups[ct];
            // Copy that group stones to the new one. Don't copy the dominant group onto itself.
            if ( ct>0 ) {
        	newGrp.addStones(g.stones, g.stoneCount);
            }
            // Also handle liberties while doing that
            for( int cc = 0; cc < g.libertyCount; cc++ ) {
                int npos = g.libs[cc];
                if ( iterated[npos] < iBase ) {
                    iterated[npos] = iBase;
                    // Though the dominant group is already known, may still have some of
                    // its liberties as liberties of those groups.
                    if ( ct>0 )
                	newGrp.addLiberty(npos);
                }
            }
            // remove the merging group as neigbohood from other surrounding groups
            if ( ct>0 ) {
        	for( int cc = 0; cc < g.neighborhoodCount; cc++ ) {
        	    Group gg = g.neighborhood[cc];
        	    gg.removeNeighborhood(g);
        	}
            }
        }
        // Add neigbohoods of all joined groups and have this as their neigbohood
        for( int ct = 0; ct < gcount; ct++ ) {
            Group g = groups[ct];
            for( int cc = 0; cc < g.neighborhoodCount; cc++ ) {
        	Group gg = g.neighborhood[cc];
        	if ( iterated[gg.groupPos] < iBase ) {
        	    iterated[gg.groupPos] = iBase;
        	    if ( ct>0 ) {
        		newGrp.addNeighborhood(gg);
        		gg.addNeighborhood(newGrp);
        	    }
        	}
            }
        }
        // The new stone could have opponent as neigbohoods still
        // and definitely other liberties...
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            int st = state[npos];
            if ( st == 0 ) {
                if ( iterated[npos] < iBase ) {
                    iterated[npos] = iBase;
                    newGrp.addLiberty(npos);
                }
            }
            else if ( st == opponentToPlay ) {
                Group gg = moveGroup[npos];
                if ( iterated[gg.groupPos] < iBase ) {
                    iterated[gg.groupPos] = iBase;
                    newGrp.addNeighborhood(gg);
                    gg.addNeighborhood(newGrp);
                }
            }
        }
        short[] stones = newGrp.stones;
        for( int ct = newGrp.stoneCount-1; ct >= origStones; ct-- )
            moveGroup[ stones[ct] ] = newGrp;

        // The merged group is resorted before the absorbed groups are removed, so their swap-outs
        // see consistent run bounds.
        resortGroup(newGrp);
        for( int ct = 1; ct < gcount; ct++ )
            removeSortedGroup(groups[ct]);
    }

    /** Add the freed position as a liberty to all neigbouring groups.
     */
    private void addLiberty(int pos) {
        // If many stones removed, the same group could be reached on many
        // points. Keep a list of groups that already have been handled.
        int gFnd = 0;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            // If capture two or more groups... Or even worse... Same group on two sides.
            if ( state[npos] > 0 ) {
                Group gLib = moveGroup[npos];
                // Handle stones removed from the position.
                if ( gLib != null ) {
                    // check all previously handled groups
                    int cg;
                    for( cg = gFnd-1; cg >= 0; cg-- ) {
                        if ( gLib == libertyWrk[cg] )
                            break;
                    }
                    // if group not already handled - do...
                    if ( cg<0 ) {
                        libertyWrk[gFnd++] = gLib;
                        gLib.addLiberty(pos);
                        resortGroup(gLib);
                    }
                }
            }
        }
    }

    // Remove a single stone from the board
    protected void removeStone(int pos) {
        // The hash is additive per point and colour: placing adds hashChange and removing
        // subtracts the same amount, so any order of moves that reaches one position gives the
        // same value.
        hashValue -= hashChange(pos, state[pos]);
        state[pos] = 0;
        clearBitPos(pos);
    }

    // Remove a group and free it's stones
    protected void removeGroupStones(Group g) {
        int color = g.color;
        for( int cc = 0; cc < g.stoneCount; cc++ ) {
            int pos = g.stones[cc];
            assert (state[pos] == color && moveGroup[pos] == g);
            hashValue -= hashChange(pos, color);
            state[pos] = 0;
            clearBitPos(pos);
            moveGroup[pos] = null;
        }

        // Freed stones are the new liberties of all neigbouring groups
        for( int cc = 0; cc < g.stoneCount; cc++ )
            addLiberty(g.stones[cc]);

        for( int cc = 0; cc < g.neighborhoodCount; cc++ ) {
            Group gg = g.neighborhood[cc];
            gg.removeNeighborhood(g);
        }
    }

    /**
     * Find unique groups for the given stone.
     * @param color Color to search for.
     * @param pos Current position.
     * @param groups Array to stuff the groups into. Does no bound
     * check, assumes there is room for 4 groups.
     * @return Number of groups stuff into groups array. 4 at most.
     */
    protected int getGroupsAround(int color, int pos, Group[] groups) {
        int found = 0;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            if ( state[npos] == color ) {
                Group g = moveGroup[npos];
                assert g != null;
                // Is that group known yet?
                int cg;
                for( cg = found-1; cg >= 0; cg-- ) {
                    if ( g == groups[cg] )
                        break;
                }
                if ( cg<0 )
                    groups[found++] = g;
            }
        }
        return found;
    }

    /** After placing a stone, check whether an opponent group with no more liberties result
     * and whether this should be captured. Check and generate simple ko prohibition moves out
     * of single stone captures. Called after my stone placed on board. If any opponent group
     * OK, only liberty removed.
     *
     * @param pos New stone placed on the board.
     */
    private void captureOpponent(int pos) {
        int found = getGroupsAround(opponentToPlay, pos, groupWrkOpponent);
        for( int ct = 0; ct < found; ct++ ) {
            Group g = groupWrkOpponent[ct];

            // A group whose only liberty was pos has just lost it, so it is captured. Its last
            // liberty list entry is left stale because the group is discarded.
            if ( g.libertyCount == 1 ) {
                // Doing a 1 stone capture marks the simple ko position.
                if ( simpleKoForbidden == 0 && g.stoneCount == 1 )
                    simpleKoForbidden = g.stones[0];
                else
                    simpleKoForbidden = -1;
                captured[opponentToPlay] += g.stoneCount;
                removeSortedGroup(g);
                removeGroupStones(g);
            } else {
                // Remove the liberty aquired at the opponent group.
                g.removeLiberty(pos);
                resortGroup(g);
            }
        }
    }

    /** Make pass move. Records the pass in history and changes color */
    private void makePass() {
        // The +2 headroom leaves room for a pass followed by a move from makeMove(color,x,y)
        // before the next growth check.
        if ( moves + 2 >= history.length ) 
            growHistory();
        // Index 1 is the pass marker, so history stores 1 for passes and board indexes for stones.
        history[moves] = 1;
        moves++;
        hashHistory[moves - 1] = hashValue;
        int w = nextToPlay;
        nextToPlay = opponentToPlay;
        opponentToPlay = w;
    }

    // mark all nodes as having existed in this position...
    public void markAllneigbohood() {
        for( int cy = 0; cy < sizeY; cy++ )
            for( int cx = 0; cx < sizeX; cx++ )
                neigbohood[getIndex(cx, cy)] = true;
    }

    /**
     * Make a new move on the board. This does no validation.
     * Validity of move position is not validated.
     *
     * @param pos The position of the new stone. Use 1 for pass
     */
    public void makeMove(int pos) {
        // default false unless captured
        simpleKoForbidden = 0;
        // simpleKoForbidden is reset before the pass, so a pass always clears any ko ban.
        if ( pos == 1 ) {
            makePass();
            return;
        }
        assert state[pos] == 0 : "pos is not null "+pos+" "+state[pos];
        // The stone is placed and hashed before captures so that removeGroupStones and the hash
        // work on the full new position.
        state[pos] = (byte)nextToPlay;
        setBitPos(pos, nextToPlay);
        hashValue += hashChange(pos, nextToPlay);

        if ( moves + 2 >= history.length ) 
            growHistory();
        history[moves] = (short)pos;
        moves++;
        
        neigbohood[pos] = true;

        // Take all stones from opponent without liberties...
        captureOpponent(pos);

        int gcOwn = getGroupsAround(nextToPlay, pos, groupWrkOwn);

        // check for suicide
        boolean suicide = true;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            if ( state[npos] == 0 ) {
                neigbohood[npos] = true;
                suicide = false;
            }
        }
        // Not suicidal if an own group still has another liberty
        if ( suicide ) {
            for( int ct = 0; ct < gcOwn; ct++ ) {
                Group g = groupWrkOwn[ct];
                if ( g.libertyCount > 1 ) {
                    suicide = false;
                    break;
                }
            }
        }
        // Suicide is executed without checking the rule. Callers decide legality beforehand
        // through isValidMove or isLegalMove.
        if ( suicide ) {
            // undo (!) simple ko rule if a simple ko capturing stone turns out suicide.
            simpleKoForbidden = 0;

            // All own groups around have only this liberty; remove them.
            for( int ct = 0; ct < gcOwn; ct++ ) {
                Group g = groupWrkOwn[ct];
                captured[nextToPlay] += g.stoneCount;

                removeSortedGroup(g);
                removeGroupStones(g);
            }
            // The new stone isn't part of a surviving group, count it as captured.
            captured[nextToPlay]++;
            // The lone stone has no group, so it is removed directly and its point given back as a
            // liberty to surrounding groups.
            removeStone(pos);
            addLiberty(pos);
        } else if ( gcOwn == 0 ) {
            createGroup(pos);
            // The ko mark stays only if the capturing stone is a lone stone in atari. A
            // multi-capture sets -1, which clears the mark here.
            if ( moveGroup[pos].libertyCount != 1 || simpleKoForbidden < 0 )
                simpleKoForbidden = 0;
        } else if ( gcOwn == 1 ) {
            // Do not allow simple ko move back
            simpleKoForbidden = 0;
            // New stone next to a single friendly group. Extend that group.
            Group gNew = groupWrkOwn[0];
            gNew.addStone(pos);
            moveGroup[pos] = gNew;
            gNew.removeLiberty(pos);
            // Can only be liberty positions this stone creates
            for( int cdir = 0; cdir < 4; cdir++ ) {
                int npos = pos + dir[cdir];
                if ( state[npos] == 0 )
                    gNew.addLibertyIfNew(npos);
                else if ( state[npos] == opponentToPlay ) {
                    Group gg = moveGroup[npos];
                    // addNeighborhoodIfNew returns whether a link was added, so the reverse link
                    // is made only once. This keeps both neighbour lists symmetric.
                    if ( gg.addNeighborhoodIfNew(gNew) ) {
                        gNew.addNeighborhoodIfNew(gg);
                    }
                }
            }
            resortGroup(gNew);
        } else {
            // Do not allow simple ko move back
            simpleKoForbidden = 0;
            // merge the groups around with the new stone
            mergeGroups(pos, groupWrkOwn, gcOwn);
        }
        assert  state[pos] == 0 || moveGroup[pos] != null;
        // The hash is saved before the colours swap, so hashHistory holds the stone-only hash
        // after each move.
        hashHistory[moves - 1] = hashValue;
        hashValues.add(hashValue);
        int w = nextToPlay;
        nextToPlay = opponentToPlay;
        opponentToPlay = w;
    }

    /** Make a move at the given board position. */
    public void makeMove(BoardPosition pos) {
        makeMove(getIndex(pos));
    }

    /** {@inheritDoc}. Passes first if color is not next to play. */
    @Override
    public void makeMove(int color, int x,int y) {
        if ( color != nextToPlay )
            makePass();
        makeMove(getIndex(x, y));
    }    

    /** Return the combined stone hash value for a move 
     * after pos (or the same if pass).
     */
    public long getHashAfter(int pos) {
        long h = hashValue;
        if ( pos == 1 ) {
            return h;
        }
        // This repeats makeMove's suicide test without changing the board. Any empty neighbour, an
        // opponent in atari or a friendly group with a spare liberty means the stone survives.
        boolean suicide = true;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            int s = state[npos];
                if ( s == 0 ) {
                    suicide = false;
                    break;
                } 
                if ( s == opponentToPlay ) {
                    Group gg = moveGroup[npos];
                    if ( gg.libertyCount == 1 ) {
                        suicide = false;
                        break;
                    }
                } else if ( s == nextToPlay ) {
                    Group gg = moveGroup[npos];
                    if ( gg.libertyCount > 1 ) {
                        suicide = false;
                        break;
                    }
                }
        }
        // Add one stoned in this position
        if ( !suicide )
            h += hashChange(pos, nextToPlay);


        // Take all stones without liberties...
        int removeColor = suicide ?  nextToPlay : opponentToPlay;
        int found = getGroupsAround(removeColor, pos, groupWrkOpponent);
        for( int ct = 0; ct < found; ct++ ) {
            Group g = groupWrkOpponent[ct];
            if ( g.libertyCount == 1 ) {
                for( int cc = 0; cc < g.stoneCount; cc++ ) {
                    h -= hashChange(g.stones[cc], removeColor);
                }
            }
        }
        return h;
    }
    
    /** Return the stone+turn hash for the given color to play */
    @Override
    public long getTurnHash(int color) {
        return hashValue + playTurnHash(color);
    }
    
    /** Return the stone+turn hash for turn nextToPlay */
    public long getTurnHash() {
        return getTurnHash(nextToPlay);
    }
    
    /** Return the stone+turn hash for turn opponentToPlay after pos is played. */
    public long getTurnHashAfter(int pos) {
        return getHashAfter(pos) + playTurnHash(opponentToPlay);
    }

    /** Return the stone+turn hash for turn opponentToPlay after pos is played. */
    public long getTurnHashAfter(BoardPosition pos) {
        return getTurnHashAfter(getIndex(pos));
    }

    /** Return the rotated minimum hash for current board */
    public long getTurnHashRotatedMin() {
        return getTurnHashRotatedMin(nextToPlay);
    }

    /** Return the rotated minimum hash for current board */
    public long getTurnHashRotatedMin(AtomicInteger rotation) {
        return getTurnHashRotatedMin(nextToPlay, rotation);
    }

    /** Get the current board with the change after playing the given position.
     * Does not set next to play (or anything else...). Does quick and dirty
     * not processing real sequence of moves (but some captures).
     *
     * @param pos Position to move to.
     * @param copy Destination board - must be a plain BasicBoard.
     */
    public void getBoardAfter(int pos, BasicBoard copy) {
        // Only the plain state array is updated. A subclass copy would have stale groups or
        // patterns, so it is rejected.
        if ( copy.getClass() != BasicBoard.class )
            throw new IllegalArgumentException("Only BasicBoard valid for speculation");
        copy.copyBoard(this);
        if ( pos == 1 )
            return;

        boolean suicide = true;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            int s = state[npos];
            if ( s == 0 ) {
                suicide = false;
                break;
            }
            if ( s == opponentToPlay ) {
                Group gg = moveGroup[npos];
                if ( gg.libertyCount == 1 ) {
                    suicide = false;
                    break;
                }
            } else if ( s == nextToPlay ) {
                Group gg = moveGroup[npos];
                if ( gg.libertyCount > 1 ) {
                    suicide = false;
                    break;
                }
            }
        }
        // Add one stoned in this position
        if ( !suicide )
            copy.state[pos] = (byte)nextToPlay;
        // Capture all stones without liberties...
        int removeColor = suicide ?  nextToPlay : opponentToPlay;
        int found = getGroupsAround(removeColor, pos, groupWrkOpponent);
        for( int ct = 0; ct < found; ct++ ) {
            Group g = groupWrkOpponent[ct];
            if ( g.libertyCount == 1 ) {
                for( int cc = 0; cc < g.stoneCount; cc++ ) {
                    copy.state[g.stones[cc]] = 0;
                }
            }
        }
    }

    /** Return whether a stone may be placed at pos: the position is empty,
     * not forbidden by simple ko and, when the suicide rule requires it,
     * not a suicide.
     *
     * @param pos The position to check.
     */
    public boolean isValidMove(int pos) {
        if ( state[pos] != 0 )
            return false;
        // Ko rule 0 turns off the simple ko check.
        if ( pos == simpleKoForbidden && rules.getKoRule() != 0 )
            return false;

        // Suicide rule 0 allows any move on an empty point.
        if ( this.rules.getSuicideRule() != 0 ) {
            // Valid if a liberty, a friendly group with more liberties or a capture results
            for( int cdir = 0; cdir < 4; cdir++ ) {
                int npos = pos + dir[cdir];
                if ( state[npos] == 0 )
                    return true;
                int s = state[npos];
                if ( s == nextToPlay ) {
                    Group g = moveGroup[npos];
                    if ( g.libertyCount > 1 )
                        return true;
                } else if ( s == opponentToPlay ) {
                    Group g = moveGroup[npos];
                    if ( g.libertyCount == 1 )
                        return true;
                }
            }
            return false;
        } else
            return true;
    }
    
    /**
     * Check if the move is legal according to rules. Legal is open position and not suicide/ko.
     * In global ko, move is valid of the move produces a new hash position.
     *
     * @param pos Position to move to.
     */
    public boolean isLegalMove(int pos) {
        // Pass is always legal
        if ( 1 == pos )
            return true;
        if ( state[pos] != 0 )
            return false;

        // iterated marks prevent counting a group twice.
        long chash = hashChange(pos, nextToPlay);
        // One stamp serves both loops, so a group touching pos twice is subtracted only once.
        initIBase(); iBase++;

        boolean suicide = true;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            int sp = state[npos];
            if ( sp == 0 )
                suicide = false; 
            else if ( sp == nextToPlay ) {
                if ( suicide ) {
                    Group g = moveGroup[npos];
                    if ( g.libertyCount > 1 )
                        suicide = false;
                }
            } else if ( sp == opponentToPlay ) {
                Group g = moveGroup[npos];
                if ( g.libertyCount == 1 ) {
                    if ( iterated[g.groupPos] < iBase ) {
                        iterated[g.groupPos] = iBase;
                        suicide = false;
                        for( int ct  = g.stoneCount-1; ct >= 0; ct-- )
                            chash -= hashChange(g.stones[ct],opponentToPlay);
                    }
                }
            }
        }
        if ( suicide ) {
            // Suicide rule 1 forbids suicide. Other non-zero values let it go on, with the own
            // groups in atari removed from the hash.
            if ( rules.getSuicideRule() == 1 )
                return false;
            // Suicide removes own groups around
            for( int cdir = 0; cdir < 4; cdir++ ) {
                int npos = pos + dir[cdir];
                int sp = state[npos];
                if ( sp == nextToPlay ) {
                    Group g = moveGroup[npos];
                    if ( iterated[g.groupPos] < iBase ) {
                        iterated[g.groupPos] = iBase;
                        for( int ct = g.stoneCount-1; ct >= 0; ct-- )
                            chash -= hashChange(g.stones[ct],nextToPlay);
                    }
                }
            }
        }
        if ( rules.getKoRule() != 0 ) {
            if ( pos == simpleKoForbidden )
                return false;
            // Ko rule 1 is simple ko only. Higher values also reject a repeat of any position
            // stored in hashValues.
            if ( 1 == rules.getKoRule() )
                return true;
            return !hashValues.contains(hashValue + chash);
        }
        return true;
    }

    public boolean isLegalMove(BoardPosition pos) {
        return isLegalMove(getIndex(pos));
    }

    /** Get a list of all legal moves. Order on position, not necessarily likeliness/order
     *  in other contexts.
     */
    public ArrayList<BoardPosition> getAllLegal() {
        ArrayList<BoardPosition> pos = new ArrayList<>();
        short[] iList = sizeInfo.indexList;
        for( int ct = 0; ct < iList.length; ct++ ) {
            if ( isLegalMove(iList[ct]) )
                pos.add(sizeInfo.posList[ct]);
        }
        return pos;
    }

    
    private boolean isNeigborhoodGroup(int pos, Group g) {
	for( int cdir = 0; cdir < 4; cdir++ ) {
	    int npos = pos + dir[cdir];
	    if ( moveGroup[npos] == g )
	    	return true;
	}
	return false;
    }
    
    /**
     * Performs the isValidMove routine and, only if the move seems
     * valid, checks that the move would yield more than one liberty.
     *
     * @param pos Position to move to.
     * @return True if really valid.
     */
    public final boolean isValidMove2Libs(int pos) {
        if ( !isValidMove(pos) )
            return false;
        int firstLib = 0;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            int npos = pos + dir[cdir];
            if ( state[npos] == 0 ) {
                // Distinct liberties are counted up to two. firstLib > 0 works because board
                // indexes of real points are above 1.
                if ( firstLib > 0 && firstLib != npos )
                    return true;
                else
                    firstLib = npos;
            } else if ( state[npos] == nextToPlay ) {
                Group g = moveGroup[npos];
                for( int ct = 0; ct < g.libertyCount; ct++ ) {
                    int lib = g.libs[ct];
                    // The played position itself is not a liberty after the move.
                    if ( lib != pos ) {
                        if ( firstLib > 0 && firstLib != lib )
                            return true;
                        else
                            firstLib = lib;
                    }
                }
            } else if ( state[npos] == opponentToPlay ) {
                Group g = moveGroup[npos];
                if ( g.libertyCount == 1 ) {
                    // Opponent stone in border could be captued. Count as one liberty (!)
                    if ( firstLib > 0 && firstLib != npos )
                        return true;
                    else
                     firstLib = npos;
                    // Other captured stones touching a friendly group next to pos
                    // also become liberties.
                    if ( g.stoneCount > 1 ) {
                        // A friendly group next to pos that touches a captured stone other than
                        // npos gains that stone's point as a second liberty.
                        for( int cap = 0; cap < g.stoneCount; cap++ ) {
                                int cs = g.stones[cap];
                                if ( cs != npos ) {
                                    for( int cd = 0; cd < 4; cd++ ) {
                                        int cp = cs + dir[cd];
                                        if ( state[cp] == nextToPlay ) {
                                            if ( isNeigborhoodGroup(pos, moveGroup[cp]) ) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                        }
                    }
                } 
            }
        }
        return false;
    }


    /** Return the number of liberties a stone at pos would have:
     * 0, 1, 2 or 3 for three or more.
     */
    public final int getValidMoveLibs(int pos) {
        if ( !isValidMove(pos) )
            return 0;
        // lib1 and lib2 hold the first two distinct liberties found. A third distinct one returns
        // 3 at once.
        int lib1 = 0;
        int lib2 = 0;
        for( int cdir = 0; cdir < 4; cdir++ ) {
            // Do not count the same liberty twice.
            int npos = pos + dir[cdir];
            if ( state[npos] == 0 ) {
                if ( lib1 > 0 && lib1 != npos ) {
                    if ( lib2 > 0 && lib2 != npos )
                        return 3; // can't filter out more
                    else
                     lib2 = npos;
                } else
                    lib1 = npos;
            } else if ( state[npos] == nextToPlay ) {
                Group g = moveGroup[npos];
                for( int ct = 0; ct < g.libertyCount; ct++ ) {
                    int lib = g.libs[ct];
                    // The played position itself is not a liberty after the move.
                    if ( lib != pos ) {
                        if ( lib1 > 0 && lib1 != lib ) {
                            if ( lib2 > 0 && lib2 != lib )
                                return 3; // can't filter out more
                            else
                             lib2 = lib;
                        } else
                            lib1 = lib;
                    }
                }
            } else if ( state[npos] == opponentToPlay ) {
                Group g = moveGroup[npos];
                if ( g.libertyCount == 1 ) {
                    // Opponent stone boardering could be captured. Count as one liberty (!)
                    if ( lib1 > 0 && lib1 != npos ) {
                	if ( lib2 > 0 && lib2 != npos )
                	    return 3; // can't filter out more
                	else
                         lib2 = npos;
                    } else
                	lib1 = npos;
                    // Other captured stones touching a friendly group next to pos
                    // also become liberties.
                    if ( g.stoneCount > 1 ) {
                        for( int cap = 0; cap < g.stoneCount; cap++ ) {
                            int cs = g.stones[cap];
                            if ( cs != npos ) {
                        	for( int cd = 0; cd < 4; cd++ ) {
                        	    int cp = cs + dir[cd];
                        	    if ( state[cp] == nextToPlay ) { // Liberty-liberty. (friendly stones)
	                            		if ( isNeigborhoodGroup(pos, moveGroup[cp]) ) {
	                            		    if ( lib1 > 0 && lib1 != cs ) {
	                            			if ( lib2 > 0 && lib2 != cs )
	                            			    return 3; // can't filter out more
	                            			else
	                                                 lib2 = cs;
	                                            } else
	                                        	lib1 = cs;
	                                            // One friendly touch is enough for each captured
	                                            // stone, so the remaining directions are skipped.
	                                            break; // Breakout of cd since handled
	                        		}
                        	    }
                        	}
                            }
                        }
                    }
                } 
            }
        }
        return lib1 == 0 ? 0 : (lib2 == 0 ? 1 : 2);
    }

    /** Get a certain age move from the end of the move stack. Handle pass positions. */
    public final int getHistoryAged(int age) {
    	assert( age >= 0 );
    	// Age 0 is the last move. The result is -1 before the start of history and 1 for a pass.
    	int inx = moves - age - 1;
        if ( inx < 0 )
            return -1;
        return history[inx];
    }

    /** Get a certain move from the start of the move stack. Handle pass positions. */
    public final int getHistory(int inx) {
	assert( inx >= 0 && inx < moves );
        if ( inx < moves )
            return history[inx];
        return -1;
    }

    /** Get a certain position from the start of the move stack. Handle pass positions. */
    public final BoardPosition getHistoryPosition(int inx) {
        return getBoardPosition(getHistory(inx));
    }

    /** Get a copy of the raw history array.
     */
    public final short[] getHistoryCopy() {
        short[] cpy = new short[moves];
        System.arraycopy( history, 0, cpy, 0, moves );
        return cpy;
    }    
    
    /**
     * Return color of the move at the given history index. Even indexes
     * are black.
     */
    public int getHistoryColor(int inx) {
        // This assumes strict alternation from black, which holds while passes are recorded in
        // history.
        return ((inx&1) == 0) ? 1 : 2;
    }

    /**
     * Check that current active hash does correctly not represent the same board
     * as the hash two moves ago.
     */
    public boolean noSimpleKoViolation() {
        // The saved hashes are the stone hashes after each move, so moves-3 is the position before
        // this player's previous move.
        return moves < 3 || hashHistory[moves-3] != hashValue;
    }

    /** Bulk copy of the board. The source must be a GroupBoard. */
    @Override
    public void copyBoard(BasicBoard bb) {
        copyFrom((GroupBoard)bb);
    }
    
    /** Copy of board variables, groups and neigbohood groups.
     */
    public void copyFrom(GroupBoard b) {
        super.copyBoard(b);
        // The source history is copied in place only when this board's arrays have room plus the
        // +2 headroom. Otherwise the arrays are cloned.
        if ( b.moves + 2 < history.length ) {
            System.arraycopy( b.history, 0, history, 0, b.moves );
            System.arraycopy( b.hashHistory, 0, hashHistory, 0, b.moves );
        } else {
            history = b.history.clone();
            hashHistory = b.hashHistory.clone();
        }
        moves = b.moves;
        nextToPlay = b.nextToPlay;
        opponentToPlay = b.opponentToPlay;
        System.arraycopy( b.captured, 0, captured, 0, captured.length );        
        System.arraycopy( b.neigbohood, 0, neigbohood, 0, neigbohood.length );        
        simpleKoForbidden = b.simpleKoForbidden;
        hashValue = b.hashValue;
        hashValues = (LongHashSet) b.hashValues.clone();
        groupCount = b.groupCount;
        // iterate over all existing groups and do a non-cloning shallow copy
        for( int ct = 0; ct < groupCount; ct++ ) {
        	Group g = b.allGroups[ct];
        	if ( g != null ) {
        	    if (  allGroups[ct] == null )
        		allGroups[ct] = new Group();
        	    allGroups[ct].copyFrom(g);
        	}
        }
        lib1Count = b.lib1Count;
        lib2Count = b.lib2Count;

        for( int ct = 0; ct < moveGroup.length; ct++ ) {
            Group bg = b.moveGroup[ct];
            if ( bg == null )
                moveGroup[ct] = null;
            else {
        	assert(allGroups[bg.index] != null);
                // moveGroup is rebuilt through indexes so it refers to this board's Group objects
                // and not the source's.
                moveGroup[ct] = allGroups[bg.index];
            }
        }
        // data now up to date, fill in the neigbohood groups
        for( int ct = 0; ct < groupCount; ct++ ) {
            Group g = b.allGroups[ct];
            if ( g != null ) {
        	allGroups[ct].copyNeighborhood(g,moveGroup);
            }
        }

        int plen = b.bitPatternData.patternWords;
        if ( bitPattern.length < plen )
            bitPattern = b.bitPattern.clone();
        else
            System.arraycopy(b.bitPattern, 0, bitPattern, 0, plen);
    }

    /**
     * Add a move to the GameTree as an ordinary move.
     * @param edit Editing instance to send events through.
     * @param var Main variation to add move to.
     * @param pos Position to add move to.
     * @param color Color of move
     */
    public Node addMove(GameEditor edit, Variation var, int pos, int color) {
        return addMove(edit, var,getBoardPosition(pos),color);
    }

    /**
     * Add a move to the GameTree as an ordinary move.
     * @param edit Editing instance to send events through.
     * @param var Main variation to add move to.
     * @param pos Position to add move to.
     * @param color Color of move
     */
    public Node addMove(GameEditor edit,Variation var,BoardPosition pos, int color) 
    {
        BoardMove bm = new BoardMove();
        bm.setColor(color);
        bm.setPosition(pos);
        ValueMove vm = new ValueMove();
        vm.setMove(bm);
        Node n = var.getNodeAt(var.getChildCount()-1);
        if ( n.isEmpty() ) {
            edit.editProperty(n, vm);
            return n;
        }
        Node nn = edit.editAddMove(n, vm);
        return nn;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        for( int cy=0; cy < sizeY; cy++ ) {
            for( int cx=0; cx < sizeX; cx++ ) {
                int m = getMoveColor(cx, cy);
                if ( m==0 )
                {
                    int pos = getIndex(cx, cy);
                    if ( isLegalMove(pos ) )
                        sb.append(" .");
                    else
                        sb.append(" -");
                }
                else if ( m==1 )
                    sb.append(" #");
                else if ( m==2 )
                    sb.append(" O");
                else
                    sb.append(" ?");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    /** For debugging: show hash values before and after last move. */
    public void printHash() {
        System.err.println("hash "+ moves +" " + hashValue);
    	if ( moves > 4 )
            System.err.println("history "+ hashHistory[moves-1] +" " +
                    hashHistory[moves-2] + " "+
                    hashHistory[moves-3] + " " +
                    hashHistory[moves-4]);
    }

    public int replaySetup(BoardObjectArray<BoardSetup> setup) {
        int added = 0;
        ArrayList<ArrayList<BoardSetup>> all = new ArrayList<>();
        for( int cc = 0; cc < 3; cc++ )
            all.add(new ArrayList<BoardSetup>());
        
        for(BoardSetup move : setup ) {
            if ( move.getColor() > 0 ) {
                added |= move.getColor();
                all.get(move.getColor()).add(move);
            }
        }
        // Quickly set up the board in a 'reasonable' way...
        for( ;; ) {
            // Setup stones are played as alternating moves. When one colour runs out, passes let
            // the other place the rest. Captures may happen if the setup is not a legal position.
            if ( all.get(nextToPlay).isEmpty() ) {
                if ( all.get(opponentToPlay).isEmpty() )
                    break;
                // First all remaining next-to play moves, else pass and let opponent play remaining
                makeMove(BoardPosition.getPassPosition());
            } else {
                BoardSetup bs = all.get(nextToPlay).remove(0);
                makeMove(bs.getPosition());
            }
        }
        return added;
    }
    
    public int replaySetup(ValueSetup vs) {
        int setupCount = 0;
        BoardObjectArray<BoardSetup> setup = vs.getMove();
        // There are setup stones
        if ( setup != null ) {
            setupCount = replaySetup(setup);
        }
        if ( vs.getNextToPlay() != 0 && vs.getNextToPlay() != nextToPlay )
            makeMove(BoardPosition.getPassPosition());
        return setupCount;
    }

    public void replayMove(BoardMove bm) {
        BoardPosition pos = bm.getPosition();
        // A pass is inserted when colours do not alternate, so that history parity still gives the
        // colour.
        if ( nextToPlay != bm.getColor() )
            makeMove(1);
        makeMove(pos);
    }
                   
    /** Replay the setup and move data from the game tree node
     * to this board.
     */
    public void replayNode(Node n) {
        ValueSetup vs = n.getValueSetup();
        if ( vs != null )
            replaySetup(vs);
        BoardMove bm = n.getBoardMove();
        if ( bm != null ) {
            replayMove(bm);
        }        
    }    

    /** Replay the main variation of the game on this board and return
     * a copy of this board as it was before the last move.
     */
    public GroupBoard replayMainVariation(Game g) {
        // The copy is refreshed before each node with a move, so it ends up holding the board just
        // before the last move.
        GroupBoard setup = new GroupBoard(this);
        Variation root = g.getRoot();
        for( int ct = 0; ct < root.getChildCount(); ct++ ) {
            Node n = root.getNodeAt(ct);
            if ( n.getBoardMove() != null ) {
                setup.copyBoard(this);
            }
            replayNode(n);
        }
        return setup;
    }

    // replay a set of moves from diagram position. move pairs
    // alternate in order black first.
    public void replayDiagram(Diagram d) {
        ArrayDeque<BoardPosition> w = new ArrayDeque<>();
        ArrayDeque<BoardPosition> b = new ArrayDeque<>();
        for( int x = 0; x < d.getXSize(); x++ ) {
            for( int y = 0; y < d.getYSize(); y++ ) {
                int color = d.getMoveColor(x, y);
                if ( color == 1 )
                    b.add(BoardPosition.getPosition(x, y));
                else if ( color == 2 )
                    w.add(BoardPosition.getPosition(x, y));
            }
        }
        // Stones are placed in column order, black then white each round, so history alternates
        // colours until one side runs out.
        while( w.size()+b.size() > 0 ) {
            if ( b.size() > 0 )
                makeMove(b.pop());
            if ( w.size() > 0 )
                makeMove(w.pop());
        }
    }

    /** Use current board position to build a non-sequential array of
     * board setup positions.
     */
    public BoardObjectArray<BoardSetup> boardAsSetup() {
        BoardObjectArray<BoardSetup> setup = new BoardObjectArray<>();
        // The colour comes from history parity. Captured stones still appear, because every
        // historical move is listed.
        for( int ct = 0; ct < moves; ct++ ) {
            int posIndex = getHistory(ct);
            int color = getHistoryColor(ct);
            BoardPosition pos = getIndexPos(posIndex);
            setup.add(new BoardSetup(color,pos));
        }
        return setup;
        
    }

    /** A version of BasicBoard flood fill where whole groups are handled as
     * one step and where dead groups are NOT removed. */
    public void cfgDistances(int pos, int[] map, int maxDist) {
        // Every point starts at maxDist. A point keeps that value when it is not reached within
        // maxDist steps.
        Arrays.fill(map, maxDist);
        BitSet todo = new BitSet();
        BitSet doing = new BitSet();        
        doing.set(pos);
        for( int cDist = 0; cDist < maxDist; cDist++ ) {
            for( int bit = doing.nextSetBit(0); bit >= 0; bit = doing.nextSetBit(bit+1) ) {
                // Not already mapped in flood fill
                if ( map[bit] > cDist ) {
                    Group g = moveGroup[bit];
                    if ( g != null ) {
                        // Stones are at this distance
                        for( int cs = 0; cs < g.stoneCount; cs++ )
                            map[g.stones[cs]] = cDist;
                        // liberties and neigbohood groups to look at next
                        for( int cs = 0; cs < g.libertyCount; cs++ )
                            todo.set(g.libs[cs]);
                        for( int cs = 0; cs < g.neighborhoodCount; cs++ )
                            todo.set(g.neighborhood[cs].stones[0]);
                    } else {
                        map[bit] = cDist;
                        for( int ct = 0; ct < 4; ct++ ) {                        
                            int p = bit + dir[ct];
                            // Negative state values stop the fill, so points off the board are
                            // never queued.
                            if ( state[p] >= 0 )
                        	todo.set(p);
                        }
                    }
                }
            }
            // The two sets swap roles for each distance ring, so no new BitSet is allocated per
            // step.
            doing.clear();
            BitSet tmp = doing;
            doing = todo;
            todo = tmp;
        }
    }
}
