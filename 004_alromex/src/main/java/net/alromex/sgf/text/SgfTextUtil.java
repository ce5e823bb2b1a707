/*
 * Turns SGF game data into display text: board coordinates as letters, numbers or Chinese
 * numerals, diagram titles with counters and move ranges, game summaries, time, overtime and
 * result strings, property labels and values, color names and variation characters. Localized
 * wording comes from the PlatformInterfaces object read from SGFUtil when the class initializes,
 * and methods pass it one of the SGF_TXT_ ids plus an argument array. All state is static and
 * shared: a lazily filled numeral cache, the main-variation index and the variation character
 * sequence.
 */
package net.alromex.sgf.text;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.PlatformInterfaces;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.GameOverTime;
import net.alromex.sgf.property.GameResult;
import net.alromex.sgf.property.GameTime;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.BoardCharSequence;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramCounters;

public class SgfTextUtil {
    // --- SGF TO ASCII REPRESENTATION:
    // column letters skip 'I' and 'i'; positions are counted from 1
    private static final String coord = "ABCDEFGHJKLMNOPQRSTUVWXYZabcdefghjklmnopqrstuvwxyz12";

    // --- SGF TO JAPANESE REPRESENTATION
    private static final char[] japDigits = { '?', '\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d',
            '\u4e03', '\u516b', '\u4e5d', '\u5341' }; // Chinese digits 1-10
    /**
     * Created on first use with 52 slots indexed by position minus one, and each slot is filled
     * the first time that position is requested.
     */
    private static String[] japNum = null;

    /**
     * Index in varSeq of the character that labels the main line; it starts at 0 and turns
     * negative when setMainVariationChar gets a character below 'A'.
     */
    private static int mainVarPos = 0;

    // Texts requesting from the environment

    public final static int SGF_TXT_GAMEINFO_LINE = 1; // size, players, result
    /**
     * Ids handed to pi.getSgfText; the multiline summary id gets six arguments (adding the date),
     * the single-line id gets five.
     */
    public final static int SGF_TXT_GAMEINFO_MULTILINE = 2; // size, players, result, date
    public final static int SGF_TXT_TIME_FORMAT = 3; // hours, minutes, seconds texts
    public final static int SGF_TXT_TIME_FORMAT_H = 4; // hours
    public final static int SGF_TXT_TIME_FORMAT_M = 5; // minutes
    public final static int SGF_TXT_TIME_FORMAT_S = 6; // seconds
    public final static int SGF_TXT_TIME_FORMAT_SS = 7; // seconds
    public final static int SGF_TXT_COLOR_BLACK = 8;
    public final static int SGF_TXT_COLOR_WHITE = 9;
    public final static int SGF_TXT_NRO_BLACK = 10; // move number
    public final static int SGF_TXT_NRO_WHITE = 11; // move number
    public final static int SGF_TXT_COLOR_BLACK_SHORT = 12;
    public final static int SGF_TXT_COLOR_WHITE_SHORT = 13;
    public final static int SGF_TXT_NRO_BLACK_SHORT = 14; // move number
    public final static int SGF_TXT_NRO_WHITE_SHORT = 15; // move number

    // game info properties shown together with their pair
    private final static Map<String, String> playerInfos = new HashMap<String, String>();
    static {
        playerInfos.put("PW", "WR");
        playerInfos.put("PB", "BR");
        playerInfos.put("WR", "PW");
        playerInfos.put("BR", "PB");
        playerInfos.put("TM", "OT");
        playerInfos.put("OT", "TM");
        playerInfos.put("EV", "RO");
        playerInfos.put("RO", "EV");
    }

    /**
     * Read once at class initialization and kept; every localized string in this class goes
     * through it.
     */
    private static PlatformInterfaces pi = SGFUtil.getUiCallbacks();

    /**
     * Converts the 1-based position to an index into coord, so 1 gives "A", 52 gives "2", and
     * anything outside 1 to 52 gives "?".
     */
    public static String getCoord2ASCII(int pos) {
        pos = pos - 1;
        if (pos < 0 || pos >= coord.length())
            return "?";
        return coord.substring(pos, pos + 1);
    }

    public static String getCoord2Number(int pos) {
        return String.valueOf(pos);
    }

    // two byte characters, only digits 1-52 supported
    public static String getCoord2Japanese(int pos) {
        // Splits the position into tens and units: a tens digit of 1 writes only the ten sign,
        // higher tens write the digit and then ten, and a zero unit adds nothing; 23 gives two,
        // ten, three and 10 gives ten alone.
        if (pos < 1 || pos > 52)
            return "?";
        if (japNum == null)
            japNum = new String[52];
        String res = japNum[pos - 1];
        if (res != null)
            return res;
        int high = pos / 10;
        int low = pos - high * 10;
        StringBuilder resBuf = new StringBuilder();
        if (high > 0) {
            if (high > 1)
                resBuf.append(japDigits[high]);
            resBuf.append(japDigits[10]); // ten
        }
        if (low > 0)
            resBuf.append(japDigits[low]);

        res = resBuf.toString();
        // Caching means the string for a position is built only once, after which later calls
        // return the stored copy.
        japNum[pos - 1] = res;
        return res;
    }

    public static String getAnnotationText(int annotation) {
        return pi.getSgfAnnotationText(annotation);
    }

    public static String formatTitle(Game g, Node n, String title, DiagramCounters counts) {
        // Counts earlier diagrams of each kind through headSet, then counts the current one in its
        // own kind, so the third main diagram gets mainNro 3.
        int mainNro = g == null ? 0 : g.getDiagramMainNodes().headSet(n).size();
        int varNro = g == null ? 0 : g.getDiagramVarNodes().headSet(n).size();
        // With a game present, n must not be null because its parent decides whether this is a
        // main-line diagram; without a game every count starts at 0 and the diagram counts as
        // main.
        boolean mainDia = (g == null || g.getRoot() == n.getParent());
        if (mainDia)
            mainNro++;
        else
            varNro++;

        int mainStart = 0, varStart = 0, gameNro = 0, fileNro = 0, nextToPlay = 0;
        boolean combine = false;

        if (counts != null) {
            mainStart = counts.getMainStart();
            varStart = counts.getVarStart();
            gameNro = counts.getGameNro();
            fileNro = counts.getFileNro();
            combine = counts.isCombineCounts();
        }

        ValueSetup setup = (n != null ? n.getValueSetup() : null);
        if (setup != null)
            nextToPlay = setup.getNextToPlay();

        // With both braces present the title is a MessageFormat pattern whose arguments are {0}
        // main, {1} variation, {2} their sum, {3} to {5} the same plus start offsets, {6} game
        // number, {7} file number (both 1-based) and {8} next to play; "Diagram {0}" for the third
        // main diagram gives "Diagram 3".
        if ((title.indexOf('{') >= 0) && (title.indexOf('}') >= 0)) {
            // use Java's message format for more number formatting options
            try {
                int mainCombined = mainNro + mainStart;
                int varCombined = varNro + varStart;
                title = MessageFormat.format(title, //
                        mainNro, // counts within this game
                        varNro, //
                        (mainNro + varNro), //
                        mainCombined, // counts including start offsets
                        varCombined, //
                        (mainCombined + varCombined), //
                        gameNro + 1, //
                        fileNro + 1, //
                        nextToPlay //
                );
            } catch (IllegalArgumentException e) {
                // A malformed pattern is logged and the title is returned unformatted.
                SGFUtil.printLog("Title format error", e);
            }
        } else {
            // Without braces each '#' becomes the count of the diagram's own kind, or the sum when
            // counts are combined; after 2 main diagrams and 1 variation, a new variation gets 2,
            // or 4 combined.
            int nro = mainDia ? mainNro : varNro;
            if (combine)
                nro = mainNro + varNro;
            title = title.replaceAll("#", String.valueOf(nro));
        }
        return title;
    }

    public static String mergeDiagramRangeTitle(Diagram d) {
        return mergeDiagramRangeTitle(d, null);
    }

    public static String mergeDiagramRangeTitle(Diagram d, DiagramCounters counts) {
        // merge (first move - last move) to the title
        String t = "";
        // The title is used only when the diagram's elements enable it, and a configuration that
        // is not a Game leaves formatTitle with zero counts.
        if (d.getElements().isTitle()) {
            t = d.getDiagramTitle();
            if (t == null)
                t = "";
            t = t.trim();
            GameConf gc = d.getGameConf();
            Node n = d.getFigureNode();
            t = formatTitle((gc instanceof Game ? (Game) gc : null), n, t, counts);
        }
        // Appends the move range when enabled, so "Figure 1" with moves 21 to 40 becomes "Figure 1
        // (21-40)", or just "(21-40)" when there is no title.
        if (d.isMoveNumberSet() && d.getElements().isAddMoveRange()) {
            StringBuilder sb = new StringBuilder();
            if (t != null && t.length() > 0) {
                sb.append(t);
                sb.append(" ");
            }
            sb.append("(");
            sb.append(d.getFirstMoveNumber());
            sb.append("-");
            sb.append(d.getLastMoveNumber());
            sb.append(")");
            return sb.toString();
        }
        return t;
    }

    public static String getGroupName(int group) {
        // Bits are tested in priority order, so a group with both 8 and 0x10 set reports "Root"; a
        // value with none of these bits gives null.
        if ((group & 8) != 0)
            return "Root";
        if ((group & 0x10) != 0)
            return "Game info";
        if ((group & 2) != 0)
            return "Setup";
        if ((group & 4) != 0)
            return "Move";
        return null;
    }

    public static String getGameSummary(Game g, boolean multiline) {
        // Argument order for the platform text: x size, y size, white player, black player, result
        // and, for multiline only, the date; absent values stay empty strings.
        Object[] arg = new Object[multiline ? 6 : 5];
        arg[0] = g.getXSize();
        arg[1] = g.getYSize();
        arg[2] = "";
        arg[3] = "";
        arg[4] = "";
        if (multiline)
            arg[5] = "";

        ValueInfo val = g.getFirstGameinfo();
        if (val != null) {
            arg[2] = val.getWhitePlayer();
            arg[3] = val.getBlackPlayer();
            GameResult res = val.getResult();
            if (res != null)
                arg[4] = multiline ? SgfTextUtil.getResultString(res) : res.toString();
            if (multiline) {
                GameDate dat = val.getDate();
                if (dat != null)
                    arg[5] = dat.getDatesString();
            }
        }

        return pi.getSgfText(multiline ? SGF_TXT_GAMEINFO_MULTILINE : SGF_TXT_GAMEINFO_LINE, arg);
    }

    private static String formatTime(double time) {
        // Splits seconds into hours, minutes and whole seconds, dropping fractions; 3725 gives 1
        // hour, 2 minutes and 5 seconds.
        int h = (int) ((time / 60) / 60);
        time = time % (60 * 60);
        int m = (int) (time / 60);
        time = time % 60;
        int s = (int) (time);
        // Hours appear only when nonzero, minutes once either hours or minutes are nonzero, and
        // seconds when nonzero or when the time is under a minute, so 3600 shows hours and "0"
        // minutes but no seconds.
        String hh = (h == 0 ? "" : pi.getSgfText(SGF_TXT_TIME_FORMAT_H, new Object[] { h }));
        String mm = (h == 0 && m == 0 ? "" : pi.getSgfText(SGF_TXT_TIME_FORMAT_M, new Object[] { m }));
        String ss;
        if (Math.abs(s - Math.round(s)) < 0.01) {
            ss = (h == 0 && m == 0 || s != 0 ? pi.getSgfText(SGF_TXT_TIME_FORMAT_S, new Object[] { s })
                    : "");
        } else {
            ss = (h == 0 && m == 0 || s != 0 ? pi.getSgfText(SGF_TXT_TIME_FORMAT_SS, new Object[] { s })
                    : "");
        }
        // The platform pattern joins the three pieces; empty pieces are passed as empty strings.
        return pi.getSgfText(SGF_TXT_TIME_FORMAT, new Object[] { hh, mm, ss });
    }

    public static String getGameTimeString(GameTime tm) {
        if (tm == null)
            return "";

        StringBuilder txt = new StringBuilder();
        txt.append(formatTime(tm.getGameTime()));
        String c = tm.getComment();
        // The time comment follows the formatted time, separated by a space when there is text
        // before it.
        if (c != null && c.length() > 0) {
            if (txt.length() > 0)
                txt.append(" ");
            txt.append(tm.getComment());
        }

        return txt.toString();
    }

    public static String getGameOverTimeString(GameOverTime tm) {
        if (tm == null)
            return "";

        StringBuilder sb = new StringBuilder();
        int type = tm.getType();
        // Type 2 renders as repetitions "/" time plus " Canadian" and type 1 as repetitions "x"
        // time plus " byo-yomi"; 5 periods of 30 seconds under type 1 give "5x" followed by the
        // formatted 30 seconds and " byo-yomi"; other types keep only the comment.
        if (type == 2) {
            sb.append(tm.getRepetition());
            sb.append("/");
            sb.append(formatTime(tm.getTime()));
            sb.append(" Canadian");
        } else if (type == 1) {
            sb.append(tm.getRepetition());
            sb.append("x");
            sb.append(formatTime(tm.getTime()));
            sb.append(" byo-yomi");
        }

        String c = tm.getComment();
        if (c != null && c.length() > 0) {
            if (sb.length() > 0)
                sb.append(" ");
            sb.append(c);
        }

        return sb.toString();
    }

    public static String getResultString(GameResult res) {
        if (res == null)
            return "";

        StringBuilder txt = new StringBuilder();
        // Result type 0 contributes no text; other types get a platform pattern filled with {0}
        // winner and {1} points, and a pattern MessageFormat rejects is appended as it stands.
        if (res.getType() != 0) {
            String ff = pi.getSgfResultText(res.getType());
            try {
                txt.append(MessageFormat.format(ff, res.getWinner(), res.getWinPoints()));
            } catch (IllegalArgumentException e) {
                txt.append(ff);
            }
        }

        String c = res.getComment();
        if (c != null && c.length() > 0) {
            if (txt.length() > 0)
                txt.append(" ");
            txt.append(res.getComment());
        }
        return txt.toString();
    }

    public static String getPropertyLabel(String id) {
        // Falls back to the raw property id when the platform has no name for it.
        String msg = pi.getSgfPropertyName(id);
        if (msg == null)
            msg = id;
        return msg;
    }

    /**
     * Returns the display text for one property, given all property values of the node, or null
     * when the property should not be shown.
     */
    public static String getPropertyValue(String id, Map<String, String> others) {
        String value = others.get(id);
        if (value == null)
            return null;
        if (playerInfos.containsKey(id)) {
            String rep = playerInfos.get(id);
            if (others.containsKey(rep)) {
                // The second member of each pair is hidden here because its partner's text already
                // includes it.
                if (id.equals("WR") || id.equals("BR") || id.equals("OT")
                        || id.equals("RO"))
                    return null;
                String oval = others.get(rep);
                // TM and OT merge into one trimmed time string, and EV with RO "3" becomes the
                // event followed by ", round 3".
                if (id.equals("TM"))
                    return (getGameTimeString(new GameTime(value)) + " " + getGameOverTimeString(new GameOverTime(oval)))
                            .trim();
                else if (id.equals("EV"))
                    return value.trim() + ", round " + oval;
                // For PW and PB a non-blank rank is added in parentheses, as "name (5d)"; a blank
                // rank falls through and the name is returned untrimmed.
                if (oval != null) {
                    oval = oval.trim();
                    if (oval.length() > 0)
                        return value.trim() + " (" + oval + ")";
                }
            }
        }
        if (id.equals("RE")) {
            return getResultString(new GameResult(value));
        } else if (id.equals("TM")) {
            return getGameTimeString(new GameTime(value));
        } else if (id.equals("OT")) {
            return getGameOverTimeString(new GameOverTime(value));
        } else if (id.equals("HA") && value != null) {
            if (value.equals("0"))
                return null;
        }
        return value;
    }

    public static String getXCoord2Text(boolean japanese, int sx, int pos) {
        // Japanese notation writes columns as 1-based numbers; otherwise columns are letters from
        // coord.
        if (japanese)
            return getCoord2Number(pos + 1);
        else
            return getCoord2ASCII(pos + 1);
    }

    public static String getYCoord2Text(boolean japanese, int sy, int pos) {
        // Japanese rows are Chinese numerals counted from the top; otherwise rows are numbers
        // counted from the bottom, so row index 0 on a 19-line board is "19".
        if (japanese)
            return getCoord2Japanese(pos + 1);
        else
            return getCoord2Number(sy - pos);
    }

    public static String getLocationText(GameConf g, BoardPosition pos, boolean japanese) {
        // Column text followed by row text; on a 19-line board x 3 and y 15 give "D4".
        return getXCoord2Text(japanese, g.getXSize(), pos.getX()) + getYCoord2Text(japanese, g.getYSize(), pos.getY());
    }

    public static String getColorName(int color) {
        // Color 1 is black and 2 is white; any other value gives "?".
        if (color == 1)
            return pi.getSgfText(SGF_TXT_COLOR_BLACK, null);
        else if (color == 2)
            return pi.getSgfText(SGF_TXT_COLOR_WHITE, null);
        else
            return "?";
    }

    public static String getShortColorName(int color) {
        if (color == 1)
            return pi.getSgfText(SGF_TXT_COLOR_BLACK_SHORT, null);
        else if (color == 2)
            return pi.getSgfText(SGF_TXT_COLOR_WHITE_SHORT, null);
        else
            return "?";
    }

    public static String getMoveReference(int color, int nro) {
        // Short move reference text; colors other than 1 and 2 give "<?>", as in
        // getMoveReferenceLong.
        if (color == 1)
            return pi.getSgfText(SGF_TXT_NRO_BLACK_SHORT, new Object[] { nro });
        else if (color == 2)
            return pi.getSgfText(SGF_TXT_NRO_WHITE_SHORT, new Object[] { nro });
        else
            return "<?>";
    }

    public static String getMoveReferenceLong(int color, int nro) {
        if (color == 1)
            return pi.getSgfText(SGF_TXT_NRO_BLACK, new Object[] { nro });
        else if (color == 2)
            return pi.getSgfText(SGF_TXT_NRO_WHITE, new Object[] { nro });
        else
            return "<?>";
    }

    // caller fills in the parameters
    public static String getExceptionFormat(int ex, Object[] args) {
        return pi.getSgfExceptionText(ex, args);
    }

    public static void setMainVariationChar(char ch) {
        // Stores the character's offset from 'A', so 'A' gives 0 and 'B' gives 1; this changes how
        // later variation2Char and char2Variation calls number variations.
        mainVarPos = ch - 'A';
    }

    /**
     * Variation 0 takes the character at mainVarPos and the others fill the remaining slots in
     * order; with mainVarPos 1, variation 0 maps to index 1, 1 to index 0 and 2 to index 2, and
     * with a negative mainVarPos the main line gets null.
     */
    public static String variation2Char(int varNro) {
        if (varNro == 0)
            return mainVarPos >= 0 ? varSeq.getPresentation(mainVarPos) : null;
        else if (varNro <= mainVarPos || mainVarPos < 0)
            varNro--;
        return varSeq.getPresentation(varNro);
    }

    public static int char2Variation(String varChar) {
        // Inverse of variation2Char: the main character gives 0 and indexes below mainVarPos shift
        // up by one, so with mainVarPos 1 index 0 gives 1 and index 2 gives 2.
        int inx = varSeq.getIndex(varChar);
        if (inx == mainVarPos)
            return 0;
        if (inx < mainVarPos || mainVarPos < 0)
            inx++;
        return inx;
    }

    public static final int VARIATION_MAX = 26;
    /**
     * Converts variation indexes to display strings and back, shared by both conversion methods.
     */
    static BoardCharSequence varSeq = BoardCharSequence.characterSequenceFactory(3);

}
