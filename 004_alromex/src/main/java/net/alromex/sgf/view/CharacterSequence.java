package net.alromex.sgf.view;

import java.util.BitSet;

import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueMark;

/** 
 * A class which describes a CharacterSequence. A CharacterSequence 
 * is a sequence of characters or numbers which can be presented to 
 * go board indexes as labels 
 * 
 */
public abstract class CharacterSequence {
	/**
	 * Get a presentation of a sequence index in a sequence... i.e. A,B,C... or a,b,c...
	 * Depends on the used character sequence class.
	 * @param inx integer index for the character sequence 0....n
	 */
	public abstract String getPresentation(int inx);
	/**
	 * Get a name for a character sequence
	 */
	public abstract String getName();

	/**
	 * Gets the next label of the sequence not yet used in the labels of the node.
	 * Just increments A to B in labels etc.
	 */
	public static String nextFreeNodeLabel(Node n, String lbl) {
		BoardCharSequence seq = BoardCharSequence.characterSequence(lbl);
		if(seq == null)
			return null;
		String prefix = seq.getPrefix(lbl);
		BitSet used = new BitSet();
		ValueMark mark = n.getValueMark();
		if(mark != null ) {
			BoardObjectArray<BoardLabel> bla = mark.getLabel();
			if(bla != null) {
				for(BoardLabel bl :bla) {
					String lUsed = bl.getLabel();
					if(seq.getPrefix(lUsed).equals(prefix)) {
						int inx = seq.getIndex(lUsed);
						if(inx >= 0) 
							used.set(inx);
					}
				}
			}
		}
		int last = seq.getIndex(lbl);
		// The search starts at the given label's own index, so that label is returned if it is
		// still free.
		return prefix+seq.getPresentation(used.nextClearBit(last >= 0 ? last : 0));
	}
}
