/*
 * Turns GIB text into a chain of NodeDataContainer nodes, reading it line by line. Lines that
 * start with a backslash carry tags of the form \[KEY=value\], which are gathered into a map. A
 * line starting with \HE then writes the player and game-info properties from that map, so only
 * tags read before it take effect. STO lines each append one move node after the previous one, and
 * INI lines add handicap stones to the root. Lines whose numbers fail to parse are logged and
 * skipped.
 */
package net.alromex.sgf.sgfimport;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFTokenizer;

/*
 * Parser for GIB files.
 */
public class GIBImport extends Import
{
	
	/**
	 * color is "WHITE" or "BLACK", and its first letter forms the property names, such as PW and
	 * WR. A name like "Lee(9d)" splits into name "Lee" and rank "9d"; the nickname is used only
	 * when no name tag exists.
	 */
	public void addPlayer(NodeDataContainer root,String color,HashMap<String,String> keys) {
		String c = color.substring(0,1);
		String name = keys.get("GAME" + color + "NAME");
		String nick = keys.get("GAME" + color + "NICK");
		if(name != null) {
			name = name.trim();
			Pattern namePattern = Pattern.compile("^(.*)\\((.*)\\)$");
			Matcher m = namePattern.matcher(name);
			if (m.matches()) {
				addPropertyLine(root, "P" + c, m.group(1));
				addPropertyLine(root, c + "R", m.group(2));
			} else {
				addPropertyLine(root, "P" + c, name);
			}
		} else if(nick != null) {
			addPropertyLine(root, "P" + c, nick);
		}
	}

	public NodeDataContainer readGame(SGFTokenizer tt, String charSet, boolean preview, int previewLimit) throws IOException {
		String line;
		HashMap<String,String> keys = new HashMap<String,String>();
		NodeDataContainer root = new NodeDataContainer(0);
		NodeDataContainer last = root;
		// The character set given by the caller is recorded on the root before any file content is
		// read.
		addPropertyLine(root,"CA",charSet);
		Pattern tagPattern = Pattern.compile("^\\\\\\[([A-Z]+)=(.*)\\\\\\]$");
		Pattern iniPattern = Pattern.compile("^INI (-?\\d+) (-?\\d+) (-?\\d+).*");
		// Of the five STO numbers, only the third (color), fourth (x) and fifth (y) are used.
		Pattern movePattern = Pattern.compile("^STO (-?\\d+) (-?\\d+) (-?\\d+) (-?\\d+) (-?\\d+).*");
		while ((line = tt.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) continue;
			if (line.charAt(0) == '\\') {
				Matcher m = tagPattern.matcher(line);
				if (m.matches()) {
					keys.put(m.group(1), m.group(2));
				} else if (line.startsWith("\\HE")) {
					addPlayer(root, "WHITE", keys);
					addPlayer(root, "BLACK", keys);
					addPropertyLine(root, "DT", keys.get("GAMEDATE"));
					addPropertyLine(root, "RE", keys.get("GAMERESULT"));
					addPropertyLine(root, "GN", keys.get("GAMENAME"));
					addPropertyLine(root, "PC", keys.get("GAMEPLACE"));
					addPropertyLine(root, "GC", keys.get("GAMECOMMENT"));
					addPropertyLine(root, "AN", keys.get("GAMECONDITION"));
				}
			} else {
				try {
					if (line.startsWith("STO ")) {
						Matcher m = movePattern.matcher(line);
						if (m.matches()) {
							int c = Integer.parseInt(m.group(3));
							int x = Integer.parseInt(m.group(4));
							int y = Integer.parseInt(m.group(5));
							NodeDataContainer moveCont = new NodeDataContainer(0);
							last.setNextContainer(moveCont);
							last = moveCont;
							// Color 1 makes a black move; any other value makes a white move.
							addPropertyPos(last,c == 1 ? "B" : "W",BoardPosition.getPosition(x,y));
						}
					} else if (line.startsWith("INI ")) {
						Matcher iniM = iniPattern.matcher(line);
						if (iniM.matches()) {
							int h = Integer.parseInt(iniM.group(3));
							// The third INI number is taken as the handicap count; the board size
							// comes from the inherited boardSize field.
							addHandicap(root,h,3,(boardSize + 1) / 2,boardSize - 4);
						}
					}
				} catch (NumberFormatException ne) {
					SGFUtil.logInfo("GIB number parse error",ne);
				}
			}
		}
		return root;
	}
}
