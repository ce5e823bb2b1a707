/*
 * Parses an SGF overtime description such as "5x30 byo-yomi" or "5/30 Canadian" into a repetition
 * count, a time and a type, and keeps any text after the match as a comment. getSgfString rebuilds
 * a normalized form from those fields, either "rep/time Canadian" or "repxtime byo-yomi", and then
 * adds the comment. Input that does not match leaves the type as TYPE_NONE and keeps the whole
 * trimmed text as the comment.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameOverTime extends SGFValue {

	public static final int TYPE_NONE=0;
	public static final int TYPE_JAPANESE=1;
	public static final int TYPE_CANADIAN=2;

	private int type;
	private int time;
	private int rep;

	/*
	 * n x m byo-yomi
	 * n x m canadian byo-yomi
	 * number x number byo-yomi
	 * n/m canadian 
	 */
	private static final String p="(?:([0-9]*)(/|x|\\*)([0-9]*)) (J(?:apanse)|byo(?:-yomi)|C(?:anadian(?: byo(?:-yomi)?)?))";
	private static final Pattern rp=Pattern.compile(p, Pattern.CASE_INSENSITIVE);
	
	public GameOverTime(String sgfValue) {
		sgfValue=sgfValue.trim();
		
		// The whole text stays the comment unless the pattern matches with both numbers present.
		comment=sgfValue;
		
		Matcher m=rp.matcher(sgfValue);
		if (m.lookingAt() && m.group(1)!=null && m.group(3)!=null && m.group(1).length()>0 && m.group(3).length()>0) {
			comment=sgfValue.substring(m.end());
			// Groups 1 and 3 may match an empty string, so input like "x30 byo" is kept only as
			// a comment.
			rep=Integer.parseInt(m.group(1));
			time=Integer.parseInt(m.group(3));
			type=TYPE_JAPANESE;
			// The type follows the word after the numbers: a word starting with "c" gives
			// Canadian, and any other gives Japanese. Example: "5/30 canadian" gives rep 5, time
			// 30, Canadian, and "1x30 byo-yomi" gives Japanese.
			if (m.group(4)!=null) {
				if (m.group(4).toLowerCase().startsWith("c")) {
					type=TYPE_CANADIAN;
				}
			} else if (m.group(2)!=null) {
				if (m.group(4).toLowerCase().startsWith("/")) {
					type=TYPE_CANADIAN;
				}
			}
		}
		sgfValue=null;
		if (comment!=null) {
			comment=comment.trim();
		} else {
			comment="";
		}
	}
	
	public String getSgfString() {
		StringBuilder sb=new StringBuilder();
		if (type==TYPE_CANADIAN) {
			sb.append(rep).append("/").append(time).append(" Canadian");
		} else if (type==TYPE_JAPANESE) {
			sb.append(rep).append("x").append(time).append(" byo-yomi");
		}
		if (comment!=null && comment.length()>0) {
			if (sb.length()>0) sb.append(" ");
			sb.append(comment);
		}
		return sb.toString();
	}
	
	public int getType() {
		return type;
	}
	
	public int getTime() {
		return time;
	}
	
	public int getRepetition() {
		return rep;
	}

	/**
	 * Prints three sample parses to standard error.
	 */
	public static void main(String[] args) {
		System.err.println(new GameOverTime("1x30 byo-yomi").getSgfString());
		System.err.println(new GameOverTime("5/30 canadian").getSgfString());
		System.err.println(new GameOverTime("5/30 canadian misc").getSgfString());
	}
	
	public String toString() {
		return getSgfString();
	}	
}
