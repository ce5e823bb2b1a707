package net.alromex.sgf.sgfimport;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.PropertyFactory;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyParser;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFTokenizer;

/**
 * Base of the readers of other game record formats. The helpers add each value to a node as the
 * SGF parser would have added it from the text ID[value], so an imported game reads like an SGF
 * game.
 */
public class Import
{
	/**
	 * Board size of the game being read; the readers set it from their header before placing stones.
	 */
	protected int boardSize = 19;

	private final PropertyParser propertyParser = new PropertyParser();

	/**
	 * Receives the parser's warnings about values that do not fit their property; such values are
	 * left out, as in an SGF file. The readers hand back only the node tree, so the warnings stay
	 * here.
	 */
	private final SGFTokenizer warnings = new SGFTokenizer(new StringReader(""));

	/**
	 * Escapes the characters that end or split an SGF value, so the text comes back unchanged when
	 * the value is unquoted.
	 */
	private static String quote(String value) {
		// Room for a few escapes. For example, "a:b" becomes "a\:b".
		StringBuilder res = new StringBuilder(value.length() + 4);
		for (int ct = 0; ct < value.length(); ct++) {
			char ch = value.charAt(ct);
			// The colon is escaped because it divides the two parts of a composed value such as
			// LB[point:text].
			if (ch == '\\' || ch == ']' || ch == ':') res.append('\\');
			res.append(ch);
		}
		return res.toString();
	}

	/**
	 * Adds ID[value1] or ID[value1:value2]. A null value1 means the record has no such value and
	 * nothing is added; an empty one gives ID[].
	 */
	private void addProperty(NodeDataContainer data,String id,String value1,String value2) {
		if (value1 == null) return;
		GenericProperty prop = PropertyFactory.getProperty(id);
		// An empty value with no second part goes to the parser as null, the form of ID[]. With a
		// second part it stays an empty first part.
		String v1 = value1.length() == 0 && value2 == null ? null : quote(value1);
		String v2 = value2 == null ? null : quote(value2);
		try {
			// Warnings go to the private tokenizer and are never passed to the caller.
			propertyParser.addNodeData(warnings,data,prop,v1,v2);
		} catch (SGFReadError e) {
			// A value the parser rejects is logged and left out, so one bad field does not stop
			// the import.
			SGFUtil.logInfo("Import: value not added for " + id);
		}
	}

	/**
	 * Adds a one-line text value; surrounding white space is dropped.
	 */
	protected void addPropertyLine(NodeDataContainer data,String id,String value) {
		addProperty(data,id,value == null ? null : value.trim(),null);
	}

	/**
	 * Adds a text value that may hold several lines.
	 */
	protected void addPropertyString(NodeDataContainer data,String id,String value) {
		addProperty(data,id,value,null);
	}

	/**
	 * Adds a number given as text, for example SZ from "19".
	 */
	protected void addPropertyInt(NodeDataContainer data,String id,String value) {
		addProperty(data,id,value == null ? null : value.trim(),null);
	}

	/**
	 * Adds a point or move in SGF coordinates; a pass gives ID[].
	 */
	protected void addPropertyPos(NodeDataContainer data,String id,BoardPosition pos) {
		// pos must not be null. A pass gives an empty SGF position.
		addProperty(data,id,pos.toSGFPos(),null);
	}

	/**
	 * Adds a point with its text, as LB[point:text].
	 */
	protected void addPropertyLabel(NodeDataContainer data,String id,BoardPosition pos,String text) {
		addProperty(data,id,pos.toSGFPos(),text);
	}

	/**
	 * Adds HA and the black handicap stones as AB, in the order of the usual placement: two
	 * opposite corners, a third and fourth corner, the middles of the left and right sides, then
	 * of the top and bottom sides; an odd handicap above 4 puts its last stone on the center.
	 * 
	 * @param data node of the stones, usually the root
	 * @param handicap number of stones; below 2 nothing is added
	 * @param low line of the stones near the top and left edges, counted from 0
	 * @param middle center line counted from 1, as (boardSize + 1) / 2
	 * @param high line of the stones near the bottom and right edges, counted from 0
	 */
	protected void addHandicap(NodeDataContainer data,int handicap,int low,int middle,int high) {
		if (handicap < 2) return;
		// For 19x19 the caller passes middle 10, so mid is 9. With low 3 and high 15 the stones go
		// on the usual points.
		int mid = middle - 1;
		// Each pair is column, row. The order decides which points a smaller handicap fills.
		int[][] place = {{high,low},{low,high},{low,low},{high,high},{low,mid},{high,mid},{mid,low},{mid,high}};
		addPropertyLine(data,"HA",Integer.toString(handicap));
		// HA keeps the full number, but at most 9 stones are placed. For example, 5 gives four
		// corners plus the center, 6 gives six stones and no center, and 9 gives eight plus the
		// center.
		int count = Math.min(handicap,9);
		boolean center = count > 4 && (count & 1) != 0;
		int corner = center ? count - 1 : count;
		for (int ct = 0; ct < corner; ct++) {
			addPropertyPos(data,"AB",BoardPosition.getPosition(place[ct][0],place[ct][1]));
		}
		if (center) addPropertyPos(data,"AB",BoardPosition.getPosition(mid,mid));
	}

	/**
	 * Returns the name of the character set to give as CA, or null when none is given or Java does
	 * not know it, leaving the choice to the game's character set detection.
	 */
	protected String getCharset(String charSet) {
		if (charSet == null || charSet.trim().length() == 0) return null;
		try {
			// A known alias comes back as the charset's canonical name.
			if (Charset.isSupported(charSet.trim())) return Charset.forName(charSet.trim()).name();
		} catch (IllegalCharsetNameException e) {
			SGFUtil.logInfo("Import: illegal character set name " + charSet);
		}
		return null;
	}
}
