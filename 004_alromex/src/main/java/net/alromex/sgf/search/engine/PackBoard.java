/*
 * Replays a game tree on the board and writes each stone as a 2- or 3-byte code into one byte
 * stream, recording for each variation its starting undo-stack depth and byte length.
 * packVariation walks the nodes in order, pushing codes through the two addMove methods, then
 * unwinds the undo stack and recurses into child variations. lastGamePos links each board point to
 * the offset of the last code placed there, so a later capture or overwrite can clear that code's
 * final flag. setSize must run first, since it allocates lastGamePos and resets the state.
 */
package net.alromex.sgf.search.engine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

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
 * Board that packs the moves and setup stones of a game tree into a compact byte sequence
 * (2 bytes per move, 3 bytes when stones are captured).
 */
public class PackBoard extends FastBoard {
	/**
	 * Counts nodes with a comment or markup property, even when the comment text is empty.
	 */
	protected int comments;
	/**
	 * Summed over every recursive packVariation call until clear; once non-zero, every later call
	 * scans its nodes for children.
	 */
	protected int variations;

	/**
	 * Byte offsets into this stream are the game positions held in lastGamePos, the undo stack and
	 * nodeMap.
	 */
	protected ByteStore move = new ByteStore();
	protected ArrayList<int[]> startPos = new ArrayList<int[]>();

	long currentHash;
	
	/**
	 * List of game positions (hashes).
	 */
	protected HashSet<Long> gameHash = new HashSet<Long>();

	/**
	 * Exposes the internal buffer so codes can be patched in place; get and set index buf
	 * directly, so positions must stay below size().
	 */
	protected static class ByteStore extends ByteArrayOutputStream {
		void copyTo(byte b[], int offset) {
			System.arraycopy(buf, 0, b, offset, size());
		}
		byte get(int pos) {
			return buf[pos];
		}
		void set(int pos,byte val) {
			buf[pos]=val;
		}
	}
	
	/**
	 * Reset all the packer data.
	 */
	public void clear() {
		move.reset();
		startPos.clear();
		// -1 marks a point with no packed code still flagged as final.
		Arrays.fill(lastGamePos,-1);
		comments=0;
		variations=0;
		currentHash=65536L;
		gameHash.clear();
	}
	
	public boolean setSize(int x,int y) {
		if (!super.setSize(x, y))
			return false;
		// lastGamePos must reach index getIndex(x,y); an array that is long enough is reused, and
		// clear then fills it with -1.
		int arrayLen=getIndex(x, y)+1;
		if (lastGamePos==null || lastGamePos.length<arrayLen) 
			lastGamePos=new int[arrayLen]; 
		clear();
		return true;
	}
	
	protected int lastGamePos[]; // The game pos last move (-1 if not modified)
	
	/**
	 * Clears the final flag of the last code recorded at this point and drops the link.
	 */
	protected void nonFinal(int pos) {
		int gp=lastGamePos[pos];
		if (gp>=0) {
			// Byte gp+1 holds bits 8 to 15 of the code, so bit 5 there is the 0x2000 flag set in
			// addMove.
			move.set(gp+1,(byte)(move.get(gp+1)&~(1<<5)));
			lastGamePos[pos]=-1;
		}
	}

	@Override
	protected void removed(int pos,int color) {
		// A captured stone's code stops being final.
		nonFinal(pos);
	}

	@Override
	protected void restored(int pos,int color) {
		lastGamePos[pos]=-1;
	}

	@Override
	protected int updateFit(int x,int y,int oldColor,int color,boolean forward,boolean finalMove) {
		lastGamePos[getIndex(x,y)]=-1;
		return 0xff;
	}

	/**
	 * Pushes a marker onto the undo stack without touching the board; returns -1 when full,
	 * keeping the last slot free once the stack is non-empty.
	 */
	protected int addMarker(int gamePos,boolean matchCheck) {
		if (stackPtr>0 && stackPtr>=stack.length-1)
			return -1;
		// Sets all ten coordinate bits, x and y both 31.
		int packed=0x3ff; // Mark
		if (!matchCheck)
			packed|=1<<14;
		stack[stackPtr]=packed;
		posStack[stackPtr]=gamePos;
		stackPtr++;
		return packed;
	}
	
	/**
	 * Places the stone, optionally removes captures, and pushes the packed code with gamePos, the
	 * stream offset where it will be written; returns -1 when the stack is full.
	 */
	protected int addMove(int gamePos,int color,int x,int y,boolean matchCheck,boolean doCapture) {
		if (stackPtr>0 && stackPtr>=stack.length-1)
			return -1;
		int pos=getIndex(x,y);
		int oldColor = state[pos];
		state[pos]=(byte)color;
		// The old code at this point must lose its final flag before lastGamePos points at the new
		// one, or the new code would be cleared instead.
		nonFinal(pos);
		lastGamePos[pos]=gamePos;
		int captured=0;
		if (doCapture) {
			captured=findCaptured(color,pos);
			if (captured>0) {
				removeCaptured(pos,captured);
			}
		}
		if (matchCheck)
			moveDone(gamePos,0xff);
		// x in bits 0-4, y in 5-9, color from bit 11, final flag 0x2000, bit 14 for codes not
		// match-checked, captured from bit 16, old colour from bit 21. Example: x=3, y=4, color=1,
		// nothing captured, old colour 0 gives 0x2883.
		int packed=0x2000|x|y<<5|color<<11|captured<<16|oldColor<<21;
		if (!matchCheck)
			packed|=1<<14;
		stack[stackPtr]=packed;
		posStack[stackPtr]=gamePos;
		stackPtr++;
		return packed;
	}
	
	private boolean addMove(int code) {
		if (code<0)
			return false;
		// Bits 16 to 23 hold both the captured value and the old colour; if any is set, bit 15
		// flags a third byte. The 0x2883 example writes just 0x83, 0x28.
		boolean cap=(code&0xff0000)!=0;
		if (cap)
			code|=0x8000;
		move.write(0xff&code);
		move.write(0xff&code>>8);
		if ((code&0x8000)!=0)
			move.write(0xff&code>>16);
		return true;
	}

	/**
	 * Packs one variation's nodes, then for each node with children, last to first, undoes back to
	 * that node's depth and packs each child variation; nodeMap, when given, maps a node's stream
	 * offset to the node.
	 */
	public void packVariation(Variation variation,HashMap<Integer,Node> nodeMap,ArrayList<PackedSGFValue> sgfText) {
		int startStack=getStackDept();
		int startInx=move.size();
		int stackPos[]=new int[variation.getChildCount()];
		for (int ct=0;ct<variation.getChildCount();ct++) {
			Node n=variation.getNodeAt(ct);
			int gpos=-1;
			if (n.getChildCount()>0)
				variations++;
			ValueMove vm=n.getValueMove();
			if (vm!=null) {
				BoardMove m=vm.getMove();
				if (m!=null && !m.getPosition().isPass()) {
					gpos=move.size();
					BoardPosition pos=m.getPosition();
					addMove(addMove(move.size(),m.getColor(),pos.getX(),pos.getY(),true,true));
				}
			} else {
				ValueSetup vs=n.getValueSetup();
				if (vs!=null) {
					BoardObjectArray<BoardSetup> boa=vs.getMove();
					for (int ca=0;ca<boa.size();ca++) {
						// Only a setup node's last stone is match-checked and gives the node its
						// offset.
						boolean checkMatch=ca==boa.size()-1;
						BoardSetup m=boa.get(ca);
						if (checkMatch)
							gpos=move.size();
						BoardPosition pos=m.getPosition();
						if (!addMove(addMove(move.size(),m.getColor(),pos.getX(),pos.getY(),checkMatch,false)))
							if (checkMatch) {
								addMove(addMarker(move.size(),true));
							}
					}
				}
			}
			ValueComment cc=n.getValueComment();
			if (cc!=null || n.getValueMark()!=null)
				comments++;
			if (cc!=null) {
				String c=cc.getComment();
				if (c!=null && c.length()>0) {
					if (gpos<0)
						gpos=move.size();
					sgfText.add(new PackedSGFValue("C",c));
				}
				String nn=cc.getNodeName();
				if (nn!=null && nn.length()>0) {
					if (gpos<0)
						gpos=move.size();
					sgfText.add(new PackedSGFValue("N",nn));
				}
			}
			if (gpos>=0) {
				// A node with text but no bytes of its own gets a non-matching marker, so its
				// offset points at a real code.
				if (gpos==move.size())
					addMove(addMarker(move.size(),false));
				if (nodeMap!=null)
					nodeMap.put(gpos, n);
			}
			stackPos[ct]=getStackDept();
		}
		// Recorded before any child is packed, so the length covers only this variation's own
		// bytes.
		startPos.add(new int[]{startStack,move.size()-startInx});
		if (variations>0) {
			// Going backwards keeps each unwind target no deeper than the previous one, since
			// undoMove only shrinks the stack.
			for (int ct=variation.getChildCount()-1;ct>=0;ct--) {
				Node n=variation.getNodeAt(ct);
				if (n.getChildCount()>0) {
					int pos=stackPos[ct];
					for (int cv=0;cv<n.getChildCount();cv++) {
						while (getStackDept()>pos)
							undoMove();
						Variation v=n.getVariationAt(cv);
						packVariation(v,nodeMap,sgfText);
					}
				}
					
			}
		}
	}
}
