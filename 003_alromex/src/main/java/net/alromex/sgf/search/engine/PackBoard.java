/*
 * Packs an SGF variation tree into a byte stream that FastBoard.search can replay. Moves are
 * played on the board with captures; setup stones are placed without captures. Each packed int is
 * written as 2 or 3 little-endian bytes, with NOP markers after setup groups and for nodes that
 * carry only text. For each variation, a pair of its start stack depth and its byte length goes
 * into startPos. Child variations are then packed depth first by undoing the stack back to the
 * branching node. lastGamePos lets the final flag of a stone already written be cleared once that
 * stone is covered or captured.
 */
package net.alromex.sgf.search.engine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;

/**
 * Extension of fast board for packing SGF Variation into packed sequence
 * 
 */
public class PackBoard extends FastBoard {
    
    /**
     * Exposes ByteArrayOutputStream's protected buffer so already written bytes can be patched in
     * place and copied out without the extra copy toByteArray makes.
     */
    protected static class ByteStore extends ByteArrayOutputStream {
        
        void copyTo(byte b[], int offset) {
            System.arraycopy(buf, 0, b, offset, size());
        }
        byte get(int pos) { return buf[pos]; }
        void set(int pos, byte val) {  buf[pos] =  val; }
    }
    
    protected int comments;
    protected int variations;
    protected ByteStore move = new ByteStore();
    protected ArrayList<int[]>  startPos = new ArrayList<>();
    protected HashMap<Integer, Node> nodeMap;
    /**
     * Per board point, the byte offset of the last stone written there whose final flag may still
     * need clearing; -1 means none.
     */
    protected int[] lastGamePos;
    
    private void clear() {
        move.reset();
        startPos.clear();
        Arrays.fill(lastGamePos, -1);
        comments = 0;
        variations = 0;
    }

    @Override
    public boolean setSize(int width, int height) {
        if( !super.setSize(width, height) ) return false;
        // Sized so every index up to getIndex(width, height) fits; the array is only replaced when
        // too small, and clear resets every entry to -1.
        int arrayLen = getIndex(width, height) + 1;
        if( lastGamePos == null || lastGamePos.length < arrayLen) {
            lastGamePos = new int[arrayLen];
        }
        clear();
        return true;
    }
    
    /**
     * FIN_BYTE (32) in the second, high byte is FINAL_STATE (0x2000) of the 16-bit move. For
     * example, a stone written at offset 10 loses 0x20 in byte 11 when its point is overwritten.
     */
    protected void nonFinal(int pos) {
        int gp = lastGamePos[pos];
        if( gp >= 0) {
            move.set(gp+1, (byte)(move.get(gp+1) & ~FIN_BYTE));
            lastGamePos[pos] = -1;
        }
    }

    /**
     * A captured stone is no longer the final state of its point.
     */
    @Override
    protected void removed(int pos, int color) {
        nonFinal(pos);
    }

    /**
     * During undo the offset is forgotten, so a later move on this point will not patch a stale
     * entry.
     */
    @Override
    protected void restored(int pos, int color) {
        lastGamePos[pos] = -1;
    }
    
    /**
     * Replays through addPacked or undoMove only drop the tracked offset and keep every listener
     * active.
     */
    @Override
    protected int updateMoveState(int x, int y, int oldColor, int color, boolean forward, boolean finalMove) {
        lastGamePos[getIndex(x, y)] = -1;
        return ACTIVE_ALL;
    }
    
    /**
     * Writes no board change: the low 10 bits hold 1023, and MATCH_CHECK marks a marker that
     * should not be match checked. A full stack yields -1, which addMove then ignores.
     */
    protected int addMarker(int gamePos, boolean matchCheck) {
        if( stackPtr > 0 && stackPtr >= stack.length - 1) {
            return -1;
        }
        int packed = PACKED_NOP;
        if( !matchCheck )
            packed |= MATCH_CHECK;
        stack[stackPtr] = packed;
        posStack[stackPtr] = gamePos;
        stackPtr++;
        return packed;
    }
    
    /**
     * Example: x=3, y=4, color 1, no capture, empty point gives 0x2000|3|0x80|0x800 = 0x2883.
     * nonFinal must run before the new offset is stored, or the new stone's own flag target would
     * be wrong. Only match-checked moves notify moveDone.
     */
    protected int packMove(int gamePos, int color, int x, int y, boolean matchCheck, boolean doCapture) {
        if( stackPtr > 0 && stackPtr >= stack.length - 1) {
            return -1;
        }
        int pos = getIndex(x, y);
        int oldColor = state[pos];
        state[pos] = (byte) color;
        nonFinal(pos);
        lastGamePos[pos] = gamePos;
        int captured = 0;
        if( doCapture ) {
            captured = findCaptured(color, pos);
            if (captured > 0) {
               removeCaptured(pos, captured);
            }
        }
        int packed = FINAL_STATE | x | (y << 5) | ((color) << 11) | (captured << 16) | (oldColor << 21);
        if( !matchCheck)
            packed |= MATCH_CHECK; 
        if( matchCheck)
            moveDone(gamePos, ACTIVE_ALL, packed);
        stack[stackPtr] = packed;
        posStack[stackPtr] = gamePos;
        stackPtr++;
        return packed;
    }

    /**
     * Any of bits 16–23 set adds EXT_PRESENT and a third byte; for example, capturing 2 stones
     * sets 0x20000, so 3 bytes are written. -1 writes nothing.
     */
    private boolean addMove(int m) {
        if( m < 0) return false;
        if( (m & 0xff0000) != 0 ) m |= 0x8000;
        move.write(0xff & m);
        move.write(0xff & (m>>8));
        if( (m & 0x8000) != 0 ) move.write(0xff & (m>>16));
        return true;
    }

    /**
     * Writes the offset-0 marker only while the stream is empty, so nested variations do not
     * repeat it.
     */
    public void addInitialMarker(Variation var) {
        if( move.size() == 0) {
            addMove(addMarker(0,true));
            if( nodeMap != null) 
                nodeMap.put(0, var.getNodeAt(0));
        }
    }

    /**
     * startStack and startInx are taken before the initial marker, so the root's recorded length
     * includes that marker.
     */
    protected void packVariation(Variation var, ArrayList<PackedSGFValue> sgfText) {
        int startStack = getStackDept();
        int startInx = move.size();
        int stackPos[] = new int[var.getChildCount()];
        
        addInitialMarker(var);
        for(int ct = 0 ; ct < var.getChildCount(); ct++) {
            Node n = var.getNodeAt(ct);
            int gpos = -1;
            // variations is a field counting branching nodes over the whole pack, so after any
            // branch the check below also passes in nested calls.
            if( n.getChildCount() > 0) variations++;
            ValueMove vm = n.getValueMove();
            if( vm != null) {
                BoardMove m = vm.getMove();
                if( m != null && !m.getPosition().isPass()) {
                    gpos = move.size();
                    BoardPosition pos = m.getPosition();
                    addMove(packMove(move.size(), m.getColor(), pos.getX(), pos.getY(), true, true));
                }
            } else {
                ValueSetup vs = n.getValueSetup();
                if( vs != null ) {
                    BoardObjectArray<BoardSetup> boa = vs.getMove();
                    ArrayList<BoardSetup> setupList = new ArrayList<>(boa);
                    // Sorting by packed position makes the byte order independent of the order of
                    // the setup properties.
                    Collections.sort(setupList, new Comparator<BoardSetup>() {
                        @Override
                        public int compare(BoardSetup t0, BoardSetup t1) {
                            return Integer.compare(t0.getPosition().getPackedPosition(t0.getColor()),
                                    t1.getPosition().getPackedPosition(t1.getColor()));
                        }
                    });
                    for( int ca = 0; ca < setupList.size(); ca++) {
                        BoardSetup m = setupList.get(ca);
                        BoardPosition pos = m.getPosition();
                        addMove(packMove(move.size(), m.getColor(), pos.getX(), pos.getY(), false, false));
                    }
                    // gpos points at the marker that closes the setup group, so the check below
                    // adds no second marker.
                    gpos = move.size();
                    addMove(addMarker(move.size(),true));
                }
            }
            ValueComment cc = n.getValueComment();
            if( cc != null || n.getValueMark() != null)
                comments++;
            if( cc != null) {
                String c = cc.getComment();
                if( c != null && c.length() > 0) {
                    // A node with text but no move or setup takes the current end as its offset;
                    // the check below then writes a non-match-checked marker there so the offset
                    // names a real entry.
                    if( gpos < 0 ) gpos = move.size();
                    sgfText.add(new PackedSGFValue("C", c));
                }
                String nn = cc.getNodeName();
                if( nn != null && nn.length() > 0) {
                    if( gpos < 0 ) gpos = move.size();
                    sgfText.add(new PackedSGFValue("N", nn));
                }
            }
            if( gpos >=0) {
                if( gpos == move.size() ) {
                    addMove(addMarker(move.size(),false));
                }
                if( nodeMap != null) {
                    nodeMap.put(gpos, n);
                }
            }
            // Stack depth right after node ct, where its child variations branch off.
            stackPos[ct] = getStackDept();
        }
        // For example, a root starting at depth 0 that wrote 40 bytes adds {0, 40};
        // FastBoard.search reads these pairs as start depth and length.
        startPos.add(new int[]{startStack, move.size() - startInx});

        if( variations > 0) {
            // Walking from the last node backward means the stack only ever shrinks to reach each
            // branch point, never replays.
            for(int ct = var.getChildCount()-1; ct>=0; ct--) {
                Node n = var.getNodeAt(ct);
                if( n.getChildCount() > 0) {
                    int pos = stackPos[ct];
                    for( int cv = 0; cv<n.getChildCount(); cv++ ) {
                        while(getStackDept() > pos) undoMove();
                        Variation v = n.getVariationAt(cv);
                        packVariation(v, sgfText);
                    }
                }
            }
        }
    }
    
    /**
     * setSize must be called first: it allocates lastGamePos and clears the stream. map may be
     * null to skip offset-to-node mapping.
     */
    public void packVariation(Variation var, HashMap<Integer, Node> map, ArrayList<PackedSGFValue> sgfText) {
        nodeMap = map;
        packVariation(var, sgfText);
    }
}
