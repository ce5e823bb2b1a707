/*
 * Records a problem found while showing a move or object on the board, with its type code and one
 * or more target objects. mergeType decides whether two single-target problems may be shown as
 * one. merge builds that combined record by appending the other record's target to this record's
 * targets under a given type.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

/**
 * Types of board line exceptions
 * 
 */

public class BoardException {
	/**
	 * The public constructors store one element; merge produces longer arrays.
	 */
	private final BoardObject[] target;
	private final int type;
	private String[] userText;
	
	public static final int TYPE_COUNT = 7;
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_PASS = 1;
	public static final int TYPE_MISSING_MOVE = 2;
	public static final int TYPE_NON_VISIBLE = 3;
	public static final int TYPE_ON_TOP_OF = 4;
	public static final int TYPE_ON_TOP_OF_WARNING = 5;
	public static final int TYPE_SGF_ERROR = 6;
	public static final int TYPE_KO = 7;
	public static final int TYPE_USER = 8;
	
	public BoardException(int exType, BoardObject newTarget ) {
		type = exType;
		target = new BoardObject[1];
		target[0] = newTarget;
	}

	public BoardException(int exType, BoardObject newTarget, String msg) {
		type = exType;
		target = new BoardObject[1];
		target[0] = newTarget;
		// Only this constructor sets the text: element 0 is empty and element 1 is the message.
		// For other instances getUserText returns null.
		userText = new String[2];
		userText[0] = "";
		userText[1] = msg;
	}
	private BoardException(int exType, BoardObject[] newTarget ) {
		type = exType;
		target = newTarget;
	}

	public BoardObject getTarget() {
		assert(target.length <= 1 );
		return target[0];
	}
	
	public BoardObject[] getTargets() {
		return target;
	}

	public int getType() {
		return type;
	}
	
	public String[] getUserText() {
		return userText;
	}

	private BoardPosition getKoPos(BoardObject bo) {
		if(bo instanceof BoardMove) 
			return ((BoardMove) bo).getKoInPos();
		return null;
	}

	/**
	 * Returns the type the combined record should have, or -1 when the two records cannot be
	 * combined. Positions are compared with ==. A same-type pair at the same position keeps its
	 * type, except user messages, which never merge. Otherwise, when allowKo is set, a non-visible
	 * move can join a non-visible or ko record as TYPE_KO if the positions and ko positions match
	 * directly or crosswise.
	 */
	public int mergeType(BoardException ex, boolean allowKo) {
		BoardObject[] obj = ex.getTargets();
		if(obj.length != 1) 
			return -1;
		BoardObject exObj = obj[0];
		BoardPosition pos = target[0].getPosition();
		BoardPosition exPos = exObj.getPosition();
		if(ex.getType() == getType()) {
			if(getType() == TYPE_USER)
				return -1;
			if (pos == exPos)
				return getType();
		}
		if(!allowKo || ex.getType() != TYPE_NON_VISIBLE) 
			return -1;
		if(type != TYPE_NON_VISIBLE && type != TYPE_KO)
			return -1;
		// Could be  KO-point
		// Compare ko positions
		BoardPosition koPos = getKoPos(target[0]);
		BoardPosition exKoPos = getKoPos(exObj);
		if(pos==exPos && koPos == exKoPos)
			return TYPE_KO;
		if(pos==exKoPos && koPos == exPos)
			return TYPE_KO;
		return -1;
	}

	/**
	 * Takes the type as given, such as the result of mergeType, and does not copy user text into
	 * the new record.
	 */
	public BoardException merge(BoardException ex, int t) {
		BoardObject[] obj = new BoardObject[getTargets().length+1];
		System.arraycopy(getTargets(),0, obj, 0, obj.length-1);
		obj[obj.length-1] = ex.getTarget();
		return new BoardException(t, obj);
	}
}
