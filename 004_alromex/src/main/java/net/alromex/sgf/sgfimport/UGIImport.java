package net.alromex.sgf.sgfimport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFTokenizer;

/*
 * Parser for UGI (UGF) files.
 */
public class UGIImport extends Import
{

	/**
	 * Splits a header value at its commas, e.g. "Lee,9-dan,0," gives "Lee", "9-dan" and "0"; a
	 * missing value gives an empty array.
	 */
	private String[] fields(String value) {
		if (value == null) return new String[0];
		// split drops trailing empty fields, but an empty value still gives one empty field.
		return value.split(",");
	}

	/**
	 * Field number inx trimmed, or null when the value has no such field.
	 */
	private String field(String[] fields,int inx) {
		// inx must not be negative.
		if (inx >= fields.length) return null;
		return fields[inx].trim();
	}

	/**
	 * The PlayerB and PlayerW keys hold name and rank separated by a comma; Black and White hold
	 * the name alone.
	 */
	private void addPlayer(NodeDataContainer root,String c,String player,String name) {
		String[] p = fields(player);
		// A PlayerB or PlayerW key that is present, even an empty one, takes precedence over Black
		// or White.
		if (p.length > 0) {
			addPropertyLine(root,"P" + c,field(p,0));
			String rank = field(p,1);
			// An empty rank gives no BR or WR.
			if (rank != null && rank.length() > 0) addPropertyLine(root,c + "R",rank);
		} else {
			addPropertyLine(root,"P" + c,name);
		}
	}

	/**
	 * Winner holds the colour and the margin, e.g. "B,1.5" gives B+1.5; a margin of C
	 * (resignation) or R gives B+R, T gives B+T. Other values are stored as they are.
	 */
	private String getResult(String winner) {
		String[] w = fields(winner);
		String c = field(w,0);
		// Anything that does not start with the colour B or W is stored unchanged.
		if (c == null || !(c.equals("B") || c.equals("W"))) return winner;
		String margin = field(w,1);
		// A winner with no margin gives "B+" or "W+".
		if (margin == null) margin = "";
		if (margin.equals("C")) margin = "R";
		return c + "+" + margin;
	}

	/**
	 * A data line is "coordinate,colour,move number,time", e.g. "PD,B1,1,0". The coordinate is two
	 * letters from 'A', column then row, with the row counted from the bottom; a point off the
	 * board is a pass. Move number 0 marks a setup stone, which goes to the current node as AB or
	 * AW; a move gets a new node. Returns the node the line was added to.
	 */
	private NodeDataContainer addData(NodeDataContainer last,String line) {
		String[] d = fields(line);
		String pos = field(d,0);
		String color = field(d,1);
		if (pos == null || pos.length() < 2 || color == null || color.length() == 0) {
			SGFUtil.logInfo("UGI unknown data line: " + line);
			return last;
		}
		int x = pos.charAt(0) - 'A';
		// The row is flipped. On 19x19, "PD" gives x 15 and y 18 - 3 = 15.
		int y = boardSize - 1 - (pos.charAt(1) - 'A');
		// For example, a 'Y' on 19x19 is 24, which is off the board, so the line becomes a pass.
		BoardPosition bpos = (x < 0 || y < 0 || x >= boardSize || y >= boardSize)
			? BoardPosition.getPassPosition() : BoardPosition.getPosition(x,y);
		// Any colour that does not start with 'W' counts as black.
		String c = color.charAt(0) == 'W' ? "W" : "B";
		// Only a third field of exactly "0" is a setup stone. A missing field makes the line a
		// move.
		if ("0".equals(field(d,2))) {
			addPropertyPos(last,"A" + c,bpos);
			return last;
		}
		NodeDataContainer moveCont = new NodeDataContainer(0);
		// A setup line after a move goes into that move's node.
		last.setNextContainer(moveCont);
		addPropertyPos(moveCont,c,bpos);
		return moveCont;
	}

	public NodeDataContainer readGame(SGFTokenizer tt, String charSet, boolean preview, int previewLimit) throws IOException {
		String line;
		String section = null;
		HashMap<String,String> keys = new HashMap<String,String>();
		ArrayList<String> data = new ArrayList<String>();

		// Sections start with a bracketed name; lines before the first one are comments. Only the
		// [Header] keys and the [Data] lines are read.
		while ((line = tt.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) continue;
			// Any bracketed line starts a section. Lines of other sections are skipped.
			if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
				section = line;
			} else if ("[Header]".equals(section)) {
				int inx = line.indexOf('=');
				// Only the key is trimmed here, and the callers trim the values. A line without
				// '=' or starting with it is ignored. A repeated key keeps its last value.
				if (inx > 0) keys.put(line.substring(0,inx).trim(),line.substring(inx + 1));
			} else if ("[Data]".equals(section)) {
				data.add(line);
			}
		}

		NodeDataContainer root = new NodeDataContainer(0);
		NodeDataContainer last = root;

		try {
			// boardSize must be known before any stone is placed.
			String size = keys.get("Size");
			// A missing or unreadable Size leaves the default of 19.
			if (size != null) boardSize = Integer.parseInt(size.trim());
		} catch (NumberFormatException ne) {
			SGFUtil.logInfo("UGI board size parse error",ne);
		}
		// SZ is always written, even when Size is absent.
		addPropertyInt(root,"SZ",Integer.toString(boardSize));
		String cs = getCharset(charSet);
		// The caller's charset takes precedence over the file's Lang.
		addPropertyLine(root,"CA",cs != null ? cs : getCharset(keys.get("Lang")));

		addPlayer(root,"B",keys.get("PlayerB"),keys.get("Black"));
		addPlayer(root,"W",keys.get("PlayerW"),keys.get("White"));
		addPropertyLine(root,"EV",keys.get("Title"));
		addPropertyLine(root,"PC",keys.get("Place"));
		addPropertyLine(root,"CP",keys.get("Copyright"));
		addPropertyLine(root,"RU",field(fields(keys.get("Rule")),0));

		// Date holds the start date first, e.g. "2001/08/20,09:00:00,...".
		String date = field(fields(keys.get("Date")),0);
		if (date != null) addPropertyLine(root,"DT",date.replace('/','-'));

		// Hdcp is "handicap,komi"; the handicap stones come as setup lines in [Data].
		String[] hdcp = fields(keys.get("Hdcp"));
		String hc = field(hdcp,0);
		// Only HA is set, because the stones arrive as setup lines. addHandicap would place them
		// twice.
		if (hc != null && hc.length() > 0 && !hc.equals("0")) addPropertyLine(root,"HA",hc);
		String komi = field(hdcp,1);
		// Komi from Hdcp takes precedence over the Komi key.
		addPropertyLine(root,"KM",komi != null ? komi : keys.get("Komi"));

		String winner = keys.get("Winner");
		if (winner != null) addPropertyLine(root,"RE",getResult(winner));

		int moveNro = 0;
		for (String d : data) {
			NodeDataContainer next = addData(last,d);
			// Setup and rejected lines return the same node, so they are not counted as moves.
			if (next == last) continue;
			last = next;
			moveNro++;
			// A preview stops once previewLimit + 1 moves have been read, as in the other readers.
			if (preview && moveNro > previewLimit) break;
		}
		return root;
	}
}
