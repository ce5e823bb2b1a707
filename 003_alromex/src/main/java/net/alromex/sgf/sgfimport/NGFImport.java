/*
 * Reads one game in a line-based text format and turns it into a chain of SGF node containers. A
 * fixed header is read by position into root properties: size, players and ranks, place, event,
 * komi, date, handicap and result. Each later line starting with "PM" becomes one move node linked
 * after the previous one. boardSize is set from the header before any move is parsed, because
 * getPos uses it to flip the y axis.
 */
package net.alromex.sgf.sgfimport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFTokenizer;

public class NGFImport extends Import {

    private BoardPosition getPos(String text) {
        // Both axes use 'b' as the first index, case-insensitively, and y counts from the bottom:
        // on a 19 board 'b' gives y 18 and 't' gives y 0.
        int x = Character.toLowerCase(text.charAt(0)) - (int) 'b';
        int y = boardSize - 1 - (Character.toLowerCase(text.charAt(1)) - (int) 'b');
        return BoardPosition.getPosition(x, y);
    }

    /**
     * Splits off the last space-separated token, the rank. "Lee 5d" gives ["Lee", "5d"], "A B 3k"
     * gives ["A B", "3k"], a line without a space gives one element, and null gives [""], so
     * get(0) always has a value.
     */
    private ArrayList<String> split(String ln) {
        ArrayList<String> res = new ArrayList<String>();
        if (ln == null) {
            res.add("");
            return res;
        }
        int inx = ln.lastIndexOf(' ');
        if (inx < 0) {
            res.add(ln);
        } else {
            res.add(ln.substring(0, inx));
            res.add(ln.substring(inx + 1));
        }
        return res;
    }

    public NodeDataContainer readGame(SGFTokenizer tt, String charSet, boolean preview, int previewLimit) throws IOException {
        // The header lines are read strictly in order, and the bare readLine calls skip lines
        // whose content is not used, so reordering these reads shifts every field.
        String gameName = tt.readLine();
        String gameSize = tt.readLine();
        ArrayList<String> wPlayer = split(tt.readLine());
        ArrayList<String> bPlayer = split(tt.readLine());
        String website = tt.readLine();

        String handicap = tt.readLine();
        tt.readLine();
        String komi = tt.readLine();
        String date = tt.readLine();

        tt.readLine();
        String result = tt.readLine();
        tt.readLine();

        NodeDataContainer root = new NodeDataContainer(0);
        NodeDataContainer last = root;

        // A size line that is not an integer throws NumberFormatException out of readGame, since
        // it is not caught here.
        boardSize = Integer.parseInt(gameSize);
        addPropertyInt(root, "SZ", Integer.toString(boardSize));
        addPropertyLine(root, "CA", getCharset(charSet));
        addPropertyLine(root, "PB", bPlayer.get(0));
        addPropertyLine(root, "PW", wPlayer.get(0));
        if (bPlayer.size() > 1) {
            addPropertyLine(root, "BR", bPlayer.get(1));
        }
        if (wPlayer.size() > 1) {
            addPropertyLine(root, "WR", wPlayer.get(1));
        }
        addPropertyLine(root, "PC", website);
        addPropertyLine(root, "EV", gameName);
        addPropertyLine(root, "KM", komi);
        // The first eight characters are split 4-2-2 with hyphens, for example "YYYYMMDD..."
        // becomes "YYYY-MM-DD". Shorter dates are stored as read.
        if (date.length() >= 8) {
            addPropertyLine(root, "DT", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8));
        } else {
            addPropertyLine(root, "DT", date);
        }
        // A handicap line that is not a number adds no handicap stones and does not stop the
        // import.
        try {
            int h = Integer.parseInt(handicap);
            addHandicap(root, h, 3, (boardSize + 1) / 2, boardSize - 4);
        } catch (NumberFormatException ignore) {
        }

        // Maps result text to SGF form: "White win by 3.5" gives "W+3.5", "Black wins by
        // resignation" gives "B+R", and "White wins by time" gives "W+t". Anything after the
        // matched part is ignored.
        String resw = "(white|black) win(?:s)?(?: by)? (time|resign(?:ation)?|[0-9]{0,3}\\.[05]|[0-9]{1,3}).*";
        Pattern patternw = Pattern.compile(resw, Pattern.CASE_INSENSITIVE);
        Matcher matcherw = patternw.matcher(result);

        if (matcherw.matches()) {
            StringBuilder sgfRes = new StringBuilder();
            if (matcherw.group(1).equalsIgnoreCase("White")) {
                sgfRes.append("W+");
            } else {
                sgfRes.append("B+");
            }
            String g2 = matcherw.group(2);
            if (g2 != null) {
                if (g2.equalsIgnoreCase("resignation") || g2.equalsIgnoreCase("resign")) {
                    sgfRes.append("R");
                } else if (g2.equalsIgnoreCase("time")) {
                    sgfRes.append("t");
                } else {
                    sgfRes.append(matcherw.group(2));
                }
            }
            addPropertyLine(root, "RE", sgfRes.toString());
        } else {
            // A loss on time goes to the other colour, so "White loses on time" gives "B+t". Text
            // matching neither pattern is stored unchanged.
            String resl = "(White|Black) loses on time";
            Pattern patternl = Pattern.compile(resl, Pattern.CASE_INSENSITIVE);
            Matcher matcherl = patternl.matcher(result);
            if (matcherl.matches()) {
                if (matcherl.group(1).equalsIgnoreCase("white")) {
                    addPropertyLine(root, "RE", "B+t");
                } else {
                    addPropertyLine(root, "RE", "W+t");
                }
            } else {
                addPropertyLine(root, "RE", result);
            }
        }

        // Reading stops only at end of input, and the root is returned then. Trimmed lines shorter
        // than 9 characters or not starting with "PM" are skipped.
        while (true) {
            String line = tt.readLine();
            if (line == null) {
                return root;
            }
            line = line.trim();
            if (line.length() < 9 || !line.startsWith("PM")) {
                continue;
            }
            // The colour is at index 4 and the coordinate at 5–6. A node is appended for every
            // qualifying line, but only 'B' or 'W' gives it a move property.
            char color = line.charAt(4);
            String pos = line.substring(5, 7);
            BoardPosition bpos = getPos(pos);
            NodeDataContainer moveCont = new NodeDataContainer(0);
            last.setNextContainer(moveCont);
            last = moveCont;
            switch (color) {
                case 'B':
                case 'W':
                    addPropertyPos(last, Character.toString(color), bpos);
                default:
            }
        }
    }
}
