/*
 * Parses an SGF result value such as "B+R", "W+3.5", "Draw" or "?" into a type, a winner (1 for
 * black, 2 for white) and a point margin. It writes the value back in short form, followed by any
 * unmatched trailing text as a comment. Matching ignores case and is anchored only at the start.
 * Text that does not match leaves the type as TYPE_NONE and becomes the whole comment.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameResult extends SGFValue {

	public static final int TYPE_NONE=0;
	public static final int TYPE_UNKNOWN=1;
	public static final int TYPE_VOID=2;
	public static final int TYPE_JIGO=3;
	/**
	 * TYPE_POINTS shares the value 4 with TYPE_WIN_START, so every type from 4 up is a win by one
	 * side.
	 */
	public static final int TYPE_WIN_START=4;
	public static final int TYPE_POINTS=TYPE_WIN_START;
	public static final int TYPE_TIME=5;
	public static final int TYPE_RESIGN=6;
	public static final int TYPE_FORFEIT=7;
	public static final int TYPE_WIN_OTH=8;

	private int type;
	// 0 = none, 1 = black, 2 = white
	private int winner;
	private float winPoints;

	// TODO support older gomill style, like
	//B+15-T
	//B+2-R
	//W+13-R

	private static final String p="(\\?)|(void)|(0|draw|jigo)|(?:(b(?:lack)?)|(w(?:hite)?))(?:\\s)*(\\+|(?:won(?:(?:\\s)*by)?))(?:\\s)*(?:(R(?:es(?:ign)?)?)|(F(?:orfeit)?)|(T(?:ime)?)|([0-9]*(?:\\.[0-9]*)?)?)?";
	private static final Pattern rp=Pattern.compile(p, Pattern.CASE_INSENSITIVE);
	
	public GameResult() {
		comment="";
	}

	public GameResult(String sgfValue) {
		sgfValue=sgfValue.trim();
		
		Matcher m=rp.matcher(sgfValue);
		if (m.lookingAt()) {
			comment=sgfValue.substring(m.end());
			if (m.group(1)!=null) {
				// ?
				type=TYPE_UNKNOWN;
			} else if (m.group(2)!=null) {
				// Void
				type=TYPE_VOID;
			} else if (m.group(3)!=null) {
				// Jigo
				type=TYPE_JIGO;
			} else {
				boolean b=(m.group(4)!=null);
				boolean w=(m.group(5)!=null);
				if (b || w) {
					winner=b?1:2;
					
					// A winner with no recognised reason stays TYPE_WIN_OTH; for example, "B+"
					// alone matches with an empty group 10.
					type=TYPE_WIN_OTH;
					if (m.group(6)!=null) {
						if (m.group(7)!=null) {
							type=TYPE_RESIGN;
						} else if (m.group(8)!=null) {
							type=TYPE_FORFEIT;
						} else if (m.group(9)!=null) {
							type=TYPE_TIME;
						} else if (m.group(10)!=null && m.group(10).length()>0) {
							type=TYPE_POINTS;
							// Example: "W+3.5" gives winner 2, TYPE_POINTS and 3.5 points.
							winPoints=Float.parseFloat(m.group(10));
						}
					}
				}
			}
			comment=sgfValue.substring(m.end());
		} else {
			comment=sgfValue;
		}
		if (comment!=null) {
			comment=comment.trim();
		} else {
			comment="";
		}
	}
	
	public String getSgfString() {
		StringBuilder sb=new StringBuilder();
		switch (type) {
		case TYPE_NONE: break;
		case TYPE_VOID:
			sb.append("Void");
			break;
		case TYPE_UNKNOWN:
			sb.append("?");
			break;
		case TYPE_JIGO:
			sb.append("Draw");
			break;
		// Each type from 4 up is written as "B+" when the winner is 1 and as "W+" otherwise,
		// followed by a reason letter or the points. TYPE_WIN_OTH writes only the prefix. Float
		// appending gives "B+5.0" for 5 points.
		default:
			if (winner==1) {
				sb.append("B+");
			} else {
				sb.append("W+");
			}
			switch (type) {
			case TYPE_POINTS:
				sb.append(winPoints);
				break;
			case TYPE_TIME:
				sb.append("T");
				break;
			case TYPE_RESIGN:
				sb.append("R");
				break;
			case TYPE_FORFEIT:
				sb.append("F");
				break;
			}
		}
		
		if (comment.length()>0) {
			if (sb.length()>0) sb.append(" ");
			sb.append(comment);
		}
		return sb.toString();
	}
	
	/**
	 * Is there any result at all: winner or jigo
	 * @return true, if result exists
	 */
	public boolean hasResult() {
		// Void and "?" results count as no result here, because they set no winner.
		return getWinner()!=0 || getType()==TYPE_JIGO;
	}
	
	/**
	 * Is there any point result: jigo or point winner
	 * @return true, if point result exists
	 */
	public boolean hasPoints() {
		int t=getType();
		// A points type with no winner set, as after setType alone, does not count.
		return (t==TYPE_POINTS && getWinner()!=0) ||
					(t==TYPE_JIGO);
	}
	
	public int getWinner() {
		return winner;
	}
	public void setWinner(int winner) {
		this.winner=winner;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type=type;
	}
	
	public float getWinPoints() {
		return winPoints;
	}
	
	public void setWinPoints(float winPoints) {
		this.winPoints=winPoints;
	}
	public String toString() {
		return getSgfString();
	}	
}
