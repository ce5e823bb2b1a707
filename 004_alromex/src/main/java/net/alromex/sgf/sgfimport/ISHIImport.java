/*
 * Parses an ISHI file in two passes. The first pass groups lines into sections by bracketed header
 * lines, keeping each section's key=value pairs and its raw lines; a header that appears twice
 * continues the same section. The second pass writes [Header] values as root properties and sets
 * boardSize, then turns [Data] lines into a main line of move nodes, mapping each move number to
 * its node. Unless previewing, the [Figure] lines then hang variations, comments and marks on
 * those nodes through that map.
 */
package net.alromex.sgf.sgfimport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFTokenizer;

/*
 * Parser for ISHI misc files.
 */
public class ISHIImport extends Import {

	/**
	 * Tokens are two letters for the position, a color token and a move number. Letters count from
	 * 'A', and y is flipped: on a 19 board, "CD" gives x=2, y=15. Number "0" marks a setup stone
	 * (AB or AW) and returns null; otherwise the number is returned for the move map.
	 */
	private String addMove(NodeDataContainer moveCont,ArrayList<String> mv)
	{
		int x = mv.get(0).charAt(0) - 'A';
		int y = boardSize - 1 - (mv.get(0).charAt(1) - 'A');
		boolean setup = mv.get(2).equals("0");
		String id = (setup ? "A" : "") + (mv.get(1).charAt(0) == 'W' ? "W" : "B");
		addPropertyPos(moveCont,id,BoardPosition.getPosition(x,y));
		if (setup) return null;
		return mv.get(2);
	}

	/**
	 * Splits on runs of tabs and spaces; null yields an empty list.
	 */
	private ArrayList<String> split(String ln)
	{
		ArrayList<String> res = new ArrayList<String>();
		if (ln == null) return res;
		String[] parts = ln.split("[\t\\ ]+");
		res.addAll(Arrays.asList(parts));
		return res;
	}

	/*
	 * Parse ISHI misc file
	 */
	public NodeDataContainer readGame(SGFTokenizer tt, boolean preview, int previewLimit) throws IOException {
		String line;
		String key;
		String val;
		HashMap<String,HashMap<String,String>> keys = new HashMap<String,HashMap<String,String>>();
		HashMap<String,String> ckeys = null;
		HashMap<String,ArrayList<String>> streamSet = new HashMap<String,ArrayList<String>>();
		ArrayList<String> stream = null;
		// move to container
		HashMap<String,NodeDataContainer> numberMap = new HashMap<String,NodeDataContainer>();

		while ((line = tt.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) continue;
			// The whole bracketed line, brackets included, becomes the section key, as in
			// "[Header]".
			if (line.charAt(0) == '[' && line.charAt(line.length() - 1) == ']') {
				ckeys = keys.get(line);
				if (ckeys == null) {
					ckeys = new HashMap<String,String>();
					keys.put(line,ckeys);
				}
				stream = streamSet.get(line);
				if (stream == null) {
					stream = new ArrayList<String>();
					streamSet.put(line,stream);
				}
			} else {
				// Only an '=' after the first character makes a key; every line is also kept in
				// the section's raw list.
				if (line.indexOf("=") > 0) {
					int inx = line.indexOf("=");
					key = line.substring(0,inx);
					val = line.substring(inx + 1);
					ckeys.put(key,val);
				}
				stream.add(line);
			}
		}

		ckeys = keys.get("[Header]");

		NodeDataContainer root = new NodeDataContainer(0);
		NodeDataContainer last = root;

		String size = ckeys.get("Size");
		// boardSize must be set before the [Data] moves are read, because addMove flips y with it.
		boardSize = Integer.parseInt(size);
		addPropertyInt(root,"SZ",size);
		addPropertyLine(root,"CA",ckeys.get("Lang"));

		List<String> pb = split(ckeys.get("PlayerB"));
		// PlayerB and PlayerW give a name and a rank token; missing tokens are skipped.
		if (pb.size() > 0) addPropertyLine(root,"PB",pb.get(0));
		if (pb.size() > 1) addPropertyLine(root,"BR",pb.get(1));

		List<String> pw = split(ckeys.get("PlayerW"));
		if (pw.size() > 0) addPropertyLine(root,"PW",pw.get(0));
		if (pw.size() > 1) addPropertyLine(root,"WR",pw.get(1));

		addPropertyLine(root,"PC",ckeys.get("Place"));
		addPropertyLine(root,"EV",ckeys.get("Title"));
		addPropertyLine(root,"CP",ckeys.get("Copyright"));

		List<String> date = split(ckeys.get("Date"));
		// Only the first date token is kept, with slashes replaced by hyphens.
		if (date.size() > 0) addPropertyLine(root,"DT",date.get(0).replace("/","-"));

		// The first Hdcp token is the handicap, written only when it is not "0"; a second token
		// becomes komi.
		List<String> komi = split(ckeys.get("Hdcp"));
		if (komi.size() > 0) {
			String hc = komi.get(0);
			if (!hc.equals("0")) addPropertyLine(root,"HC",hc);
			if (komi.size() > 1) addPropertyLine(root,"KM",komi.get(1));
		}

		List<String> winner = split(ckeys.get("Winner"));
		// A result is written only with two tokens, joined as in "W" and "R" becoming "W+R".
		if (winner.size() > 1) addPropertyLine(root,"RE",winner.get(0) + "+" + winner.get(1));

		stream = streamSet.get("[Data]");
		if (stream != null) {
			int moveNro = 0;
			Iterator<String> stones = stream.iterator();
			while (stones.hasNext()) {
				NodeDataContainer moveCont = new NodeDataContainer(0);
				last.setNextContainer(moveCont);
				last = moveCont;
				String ref = addMove(moveCont, split(stones.next()));
				if (ref != null) numberMap.put(ref,moveCont);
				moveNro ++;
				// The count is checked after the node is added, so a previewLimit of 10 stops
				// after 11 move nodes.
				if (preview && moveNro > previewLimit) break;
			}
		}

		if (!preview) {
			NodeDataContainer figCont = null;
			NodeDataContainer varCont = null;
			boolean text = false;
			StringBuilder comment = new StringBuilder();
			stream = streamSet.get("[Figure]");
			if (stream != null) {
				Iterator<String> fig = stream.iterator();
				while (fig.hasNext()) {
					String fln = fig.next();
					// Chosen before the line is handled: the current figure node inside a figure,
					// otherwise the node picked by .Text.
					NodeDataContainer currCont = (varCont != null ? varCont : figCont);
					// ".Fig N" finds main-line move N and attaches a new first child marked FG;
					// later figure moves chain from that child.
					if (fln.startsWith(".Fig")) {
						List<String> var = split(fln);
						figCont = numberMap.get(var.get(1));
						varCont = new NodeDataContainer(0);
						figCont.setFirstChild(varCont);
						addPropertyLine(varCont,"FG","");
					} else if (fln.startsWith(".EndFig")) {
						varCont = null;
					} else if (fln.startsWith(".Text")) {
						List<String> st = split(fln);
						if (st.size() > 1) {
							figCont = numberMap.get(st.get(1));
						}
						text = true;
					} else if (fln.startsWith(".EndText")) {
						if (comment.length() > 0) {
							addPropertyString(currCont,"C",comment.toString());
							comment.setLength(0);
						}
						figCont = null;
						text = false;
					} else if (fln.startsWith(".#")) {
						List<String> lb = split(fln);
						// Label coordinates are 1-based; y is flipped as in addMove. Example on a
						// 19 board: ".# 4 4 A" puts label A at x=3, y=15.
						int x = Integer.parseInt(lb.get(1)) - 1;
						int y = boardSize - 1 - (Integer.parseInt(lb.get(2)) - 1);
						String txt = lb.get(3);
						BoardPosition pos = BoardPosition.getPosition(x,y);
						// One specific text value becomes a triangle mark; any other text becomes
						// a label.
						if (txt.equals("\uff81\uffa2")) {
							addPropertyPos(currCont,"TR",pos);
						} else {
							addPropertyLabel(currCont,"LB",pos,txt);
						}
					} else if (fln.startsWith(".")) {
						SGFUtil.logInfo("UGI unknown line in figure: " + fln);
					} else if (text) {
						if (comment.length() > 0) comment.append("\n");
						comment.append(fln);
					} else {
						// Inside a figure, a setup stone goes on the current variation node, while
						// a real move creates a new node chained after it.
						ArrayList<String> fmv = split(fln);
						boolean setup = fmv.get(2).equals("0");
						NodeDataContainer moveCont = varCont;
						if (!setup) {
							moveCont = new NodeDataContainer(0);
							varCont.setNextContainer(moveCont);
							varCont = moveCont;
						}
						addMove(moveCont, fmv);
					}
				}
			}
		}
		return root;
	}
}
