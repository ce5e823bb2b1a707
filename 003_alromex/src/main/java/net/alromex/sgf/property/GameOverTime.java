package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameOverTime extends SGFValue {

	public static final int TYPE_NONE     = 0;
	public static final int TYPE_JAPANESE = 1;
	public static final int TYPE_CANADIAN = 2;

	private int type;
	private int time;
	private int rep;

	// 1: repetition count
	// 2: "/" or "*" or "x"
	// 3: time
	// 4: byo-yomi or canadian byo-yomi or canadian ...
	private static final String p = "(?:([0-9]*)(/|x|\\*)([0-9]*)) (J(?:apanse)|byo(?:-yomi)|C(?:anadian(?: byo(?:-yomi)?)?))";
	private static final Pattern rp = Pattern.compile (p, Pattern.CASE_INSENSITIVE );
	
	public GameOverTime(String sgfValue) {
		sgfValue = sgfValue.trim();
		// Text that does not match is kept whole as the comment and the type stays TYPE_NONE.
		comment = sgfValue;
		Matcher m = rp.matcher( sgfValue );

		// This is in form 5x30 byo-yomi or 5/30 Canadian, the rest is kept as comment.
		if (m.lookingAt()) {
			if ((m.group(1) != null) && (m.group(3) != null)
					&& (m.group(1).length() > 0) && (m.group(3).length() > 0)) {
				comment = sgfValue.substring(m.end());
				// Empty digit groups, as in "x30 byo-yomi", match the pattern but are not
				// parsed here; such text stays whole as the comment.
				rep = Integer.parseInt (m.group(1));
				time = Integer.parseInt (m.group(3));
				type = TYPE_JAPANESE;
				if (m.group(4) != null) {
					// Anything starting with "c" in group 4 is Canadian; every other match counts
					// as Japanese, whatever the separator.
					if (m.group(4).toLowerCase().startsWith("c")) {
						type = TYPE_CANADIAN;
					}
				} else if ((m.group(2) != null) && m.group(4).toLowerCase().startsWith("/")) {
					type = TYPE_CANADIAN;
				}
			}
		}

		if (comment != null) {
			comment = comment.trim();
		} else {
			comment = "";
		}
	}

	@Override
	public String getSgfString() {
		StringBuilder sb = new StringBuilder();
		if (type == TYPE_CANADIAN) {
			sb.append(rep);
			sb.append("/");
			sb.append(time);
			sb.append(" Canadian");
		} else if (type == TYPE_JAPANESE) {
			sb.append(rep);
			sb.append("x");
			sb.append(time);
			sb.append(" byo-yomi");
		}
		if ((comment != null) && (comment.length() > 0)) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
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

	public static void main(String args[]) {
			System.err.println( new GameOverTime("1x30 byo-yomi").getSgfString() );
			System.err.println( new GameOverTime("5/30 canadian").getSgfString() );
			System.err.println( new GameOverTime("5/30 canadian misc").getSgfString() );
	}

	@Override
	public String toString() {
		return getSgfString();
	}
}
