/*
 * Static helpers that turn SGF game data into display text. They cover board coordinates in
 * letter, number or Japanese numeral form, diagram titles with counters, game summaries, time and
 * result strings, property labels and values, move references and variation letters. Wording comes
 * from the platform callbacks held in pi, which are selected by the SGF_TXT_* ids. The Japanese
 * numeral cache and the main variation position are mutable statics shared by all callers without
 * synchronization.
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

    /**
     * Holds 52 column labels: 25 upper-case letters without 'I', 25 lower-case letters without
     * 'i', then '1' and '2'.
     */
    private static final String coord = "ABCDEFGHJKLMNOPQRSTUVWXYZabcdefghjklmnopqrstuvwxyz12";
    /**
     * Indexed by digit value, with entry 10 used as the tens marker in getCoord2Japanese. Entry 0
     * is never appended there.
     */
    private static final char[] japDigits = new char[]{
        '?',
        '\u4e00', '\u4e8c', '\u4e09', '\u56db', '\u4e94', '\u516d', '\u4e03', '\u516b', '\u4e5d',
        '\u5341'
    };
    /**
     * A lazily created cache holding one string per position 1..52, each filled on first request.
     */
    private static String[] japNum;
    /**
     * The index in varSeq of the letter shown for the main line. It is set by setMainVariationChar
     * and may be negative.
     */
    private static int mainVarPos = 0;
    public final static int SGF_TXT_GAMEINFO_LINE = 1;
    public final static int SGF_TXT_GAMEINFO_MULTILINE = 2;
    public final static int SGF_TXT_GAMEINFO_NOPLAYER_LINE = 3;
    public final static int SGF_TXT_GAMEINFO_NOPLAYER_MULTILINE = 4;
    public final static int SGF_TXT_TIME_FORMAT = 5;
    public final static int SGF_TXT_TIME_FORMAT_H = 6;
    public final static int SGF_TXT_TIME_FORMAT_M = 7;
    public final static int SGF_TXT_TIME_FORMAT_S = 8;
    public final static int SGF_TXT_TIME_FORMAT_SS = 9;
    public final static int SGF_TXT_COLOR_BLACK = 10;
    public final static int SGF_TXT_COLOR_WHITE = 11;
    public final static int SGF_TXT_NRO_BLACK = 12;
    public final static int SGF_TXT_NRO_WHITE = 13;
    public final static int SGF_TXT_COLOR_BLACK_SHORT = 14;
    public final static int SGF_TXT_COLOR_WHITE_SHORT = 15;
    public final static int SGF_TXT_NRO_BLACK_SHORT = 16;
    public final static int SGF_TXT_NRO_WHITE_SHORT = 17;
    /**
     * Pairs properties that are shown merged. getPropertyValue folds each secondary one into its
     * partner.
     */
    private static final Map<String, String> playerInfos =
            new HashMap<String, String>();
    /**
     * Captured once at class initialisation, and every localised lookup below goes through this
     * reference.
     */
    private static PlatformInterfaces pi = SGFUtil.getUiCallbacks();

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
     * pos is 1-based. For example 9 becomes index 8, which is 'J' because 'I' is skipped. Values
     * outside 1..52 give "?".
     */
    public static String getCoord2ASCII(int pos) {
        if (--pos < 0 || pos >= coord.length()) {
            return "?";
        }
        return coord.substring(pos, pos + 1);
    }

    public static String getCoord2Number(int pos) {
        return String.valueOf(pos);
    }

    /**
     * Builds tens and units from the numerals. 13 gives the ten marker plus three, 20 gives two
     * plus the ten marker, and 10 gives the ten marker alone.
     */
    public static String getCoord2Japanese(int pos) {
        if (pos <= 0 || pos > 52) {
            return "?";
        }
        if (japNum == null) {
            japNum = new String[52];
        }
        String res = japNum[pos - 1];
        if (res == null) {
            int high = (pos / 10);
            int low = pos - (high * 10);
            StringBuilder resBuf = new StringBuilder();
            if (high > 0) {
                if (high > 1) {
                    resBuf.append(japDigits[high]);
                }
                resBuf.append(japDigits[10]);
            }
            if (low > 0) {
                resBuf.append(japDigits[low]);
            }
            res = resBuf.toString();
            japNum[pos - 1] = res;
        }

        return res;
    }

    public static String getAnnotationText(int annotation) {
        return pi.getSgfAnnotationText(annotation);
    }

    /**
     * Numbers a diagram by counting the diagram nodes that sort before n, then adding one to the
     * main or variation count for n itself. A title containing both braces is a MessageFormat
     * pattern. Its arguments are {0} main, {1} variation, {2} their sum, {3}–{5} the same offset
     * by the counter starts, {6} game and {7} file (both 1-based), and {8} next to play. Otherwise
     * each '#' is replaced. For example, with two main diagrams before n, "Diagram #" becomes
     * "Diagram 3".
     */
    public static String formatTitle(Game g, Node n, String title, DiagramCounters counts) {
        
        int mainNro = g == null ? 0 : g.getDiagramMainNodes().headSet(n).size();
        int varNro = g == null ? 0 : g.getDiagramVarNodes().headSet(n).size();
        
        // Without a game, the diagram counts as a main diagram. Otherwise it is main when n hangs
        // directly under the root.
        boolean mainDia = g == null || g.getRoot() == n.getParent();
        if (mainDia) {
            mainNro++;
        } else {
            varNro++;
        }

        int mainStart = 0;
        int varStart = 0;
        int gameNro = 0;
        int fileNro = 0;
        int nextToPlay = 0;
        boolean combine = false;
        if (counts != null) {
            mainStart = counts.getMainStart();
            varStart = counts.getVarStart();
            gameNro = counts.getGameNro();
            fileNro = counts.getFileNro();
            combine = counts.isCombineCounts();
        }
        ValueSetup setup = n != null ? n.getValueSetup() : null;
        if (setup != null) {
            nextToPlay = setup.getNextToPlay();
        }

        if (title.indexOf('{') >= 0 && title.indexOf('}') >= 0) {
            try {
                int mainCombined = mainNro + mainStart;
                int varCombined = varNro + varStart;
                title = MessageFormat.format(title, mainNro, varNro, mainNro + varNro,
                        mainCombined, varCombined, mainCombined + varCombined, gameNro + 1, fileNro + 1, nextToPlay);
            } catch (IllegalArgumentException e) {
                // On a bad pattern the error is logged and the title is returned unformatted.
                SGFUtil.printLog("Title format error", e);
            }
        } else {
            int nro = mainDia ? mainNro : varNro;
            // Combined counting replaces the single count with main plus variation diagrams.
            if (combine) {
                nro = mainNro + varNro;
            }
            title = title.replaceAll("#", String.valueOf(nro));
        }
        return title;
    }
    
    public static String mergeDiagramRangeTitle(Diagram d) {

        return mergeDiagramRangeTitle(d, null);
    }

    /**
     * The title is used only when the diagram's elements allow it. When a move range is also
     * wanted, it is appended as "(first-last)", giving for example "Diagram 3 (51-100)", or the
     * range alone if the title is empty.
     */
    public static String mergeDiagramRangeTitle(Diagram d, DiagramCounters counts) {

        String t = "";
        if (d.getElements().isTitle()) {
            t = d.getDiagramTitle();
            if (t == null) {
                t = "";
            }
            t = t.trim();
            GameConf gc = d.getGameConf();
            Node n = d.getFigureNode();
            t = formatTitle(gc instanceof Game ? (Game) gc : null, n, t, counts);
        }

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

    /**
     * Bits are tested in the order 0x8, 0x10, 0x2, 0x4, so a value with several bits set gets the
     * first matching name. A value with none of them gives null.
     */
    public static String getGroupName(int group) {
        if ((group & 0x8) != 0) {
            return "Root";
        }
        if ((group & 0x10) != 0) {
            return "Game info";
        }
        if ((group & 0x2) != 0) {
            return "Setup";
        }
        if ((group & 0x4) != 0) {
            return "Move";
        }
        return null;
    }

    /**
     * Trims both parts. " Lee " with "5d" gives "Lee (5d)", and a blank rank is left out entirely.
     */
    public static String getPlayerInfo(String name, String rank) {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            sb.append(name.trim());
        }
        if (rank != null) {
            rank = rank.trim();
            if (rank.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append("(").append(rank).append(")");
            }
        }
        return sb.toString();
    }

    public static String getGameSummary(Game g, boolean multiline) {
        return getGameSummary(g, multiline, true);
    }

    /**
     * The message arguments are {0} and {1} board size, {2} white player, {3} black player, {4}
     * result and, for multiline only, {5} date. Missing game info leaves them empty. Multiline
     * shows the localised result, and a single line shows the result's raw string.
     */
    public static String getGameSummary(Game g, boolean multiline, boolean includePlayers) {
        Object[] arg = new Object[multiline ? 6 : 5];
        arg[0] = g.getXSize();
        arg[1] = g.getYSize();
        arg[2] = "";
        arg[3] = "";
        arg[4] = "";
        if (multiline) {
            arg[5] = "";
        }
        ValueInfo val = g.getFirstGameinfo();
        if (val != null) {
            arg[2] = getPlayerInfo(val.getWhitePlayer(), val.getWhiteRank());
            arg[3] = getPlayerInfo(val.getBlackPlayer(), val.getBlackRank());
            GameResult res = val.getResult();
            if (res != null) {
                arg[4] = multiline ? getResultString(res) : res.toString();
            }
            if (multiline) {
                GameDate dat = val.getDate();
                if (dat != null) {
                    arg[5] = dat.getDatesString();
                }
            }
        }
        if (includePlayers) {
            return pi.getSgfText(multiline ? SGF_TXT_GAMEINFO_MULTILINE : SGF_TXT_GAMEINFO_LINE, arg);
        } else {
            return pi.getSgfText(multiline ? SGF_TXT_GAMEINFO_NOPLAYER_MULTILINE : SGF_TXT_GAMEINFO_NOPLAYER_LINE, arg);
        }
    }

    /**
     * Splits seconds into whole hours, minutes and seconds, so 3725 gives 1, 2 and 5. Hours appear
     * only when nonzero. Minutes appear once either hours or minutes are nonzero, so 3600 shows 1
     * h 0 m. Seconds appear when nonzero or when the time is under a minute, so 0 still shows as 0
     * s.
     */
    private static String formatTime(double time) {
        int h = (int) (time / 60 / 60);
        time = time % 3600;
        int m = (int) (time / 60);
        time = time % 60;
        int s = (int) time;
        String hh = h == 0 ? "" : pi.getSgfText(SGF_TXT_TIME_FORMAT_H, new Object[]{h});
        String mm = h == 0 && m == 0 ? "" : pi.getSgfText(SGF_TXT_TIME_FORMAT_M, new Object[]{m});
        String ss;
        if (Math.abs(s - Math.round(s)) < .01) {
            ss = h == 0 && m == 0 || s != 0
                    ? pi.getSgfText(SGF_TXT_TIME_FORMAT_S, new Object[]{s})
                    : "";
        } else {
            ss = h == 0 && m == 0 || s != 0
                    ? pi.getSgfText(SGF_TXT_TIME_FORMAT_SS, new Object[]{s})
                    : "";
        }
        return pi.getSgfText(SGF_TXT_TIME_FORMAT, new Object[]{hh, mm, ss});
    }

    public static String getGameTimeString(GameTime tm) {
        if (tm == null) {
            return "";
        }
        StringBuilder txt = new StringBuilder();
        txt.append(formatTime(tm.getGameTime()));
        String c = tm.getComment();
        if (c != null && c.length() > 0) {
            if (txt.length() > 0) {
                txt.append(" ");
            }
            txt.append(tm.getComment());
        }
        return txt.toString();
    }

    /**
     * Type 2 gives "repetition/time Canadian" and type 1 gives "repetition x time byo-yomi", for
     * example 5, "x", the formatted 30 s, then " byo-yomi". Other types show only the comment.
     */
    public static String getGameOverTimeString(GameOverTime tm) {
        if (tm == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int type = tm.getType();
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
        String comment = tm.getComment();
        if (comment != null && comment.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(comment);
        }
        return sb.toString();
    }

    /**
     * Type 0 shows only the comment. Otherwise the platform pattern is filled with winner and
     * points, and if the pattern is malformed it is shown as is.
     */
    public static String getResultString(GameResult res) {
        if (res == null) {
            return "";
        }
        StringBuilder txt = new StringBuilder();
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
            if (txt.length() > 0) {
                txt.append(" ");
            }
            txt.append(res.getComment());
        }
        return txt.toString();
    }

    /**
     * Falls back to the raw property id when the platform has no label.
     */
    public static String getPropertyLabel(String id) {
        String msg = pi.getSgfPropertyName(id);
        if (msg == null) {
            msg = id;
        }
        return msg;
    }

    /**
     * Reads raw values from others by id. For a paired property whose partner is also present, WR,
     * BR, OT and RO return null because their partner shows them: TM combines time and overtime,
     * EV adds ", round" and the round, and PW/PB give "name (rank)". With PW "Lee" and WR "5d", PW
     * yields "Lee (5d)" and WR yields null. A missing or blank partner falls through to the
     * single-property formatting, and a handicap of "0" is hidden.
     */
    public static String getPropertyValue(String id, Map<String, String> others) {
        String value = others.get(id);
        if (value == null) {
            return null;
        }
        if (playerInfos.containsKey(id)) {
            String rep = playerInfos.get(id);
            if (others.containsKey(rep)) {
                if (id.equals("WR") || id.equals("BR") || id.equals("OT") || id.equals("RO")) {
                    return null;
                }
                String oval = others.get(rep);
                if (id.equals("TM")) {
                    return (getGameTimeString(new GameTime(value)) + " " + getGameOverTimeString(new GameOverTime(oval))).trim();
                }
                if (id.equals("EV")) {
                    return value.trim() + ", round " + oval;
                }
                if (oval != null) {
                    oval = oval.trim();
                    if (oval.length() > 0) {
                        return value.trim() + " (" + oval + ")";
                    }
                }
            }
        }
        if (id.equals("RE")) {
            return getResultString(new GameResult(value));
        }
        if (id.equals("TM")) {
            return getGameTimeString(new GameTime(value));
        }
        if (id.equals("OT")) {
            return getGameOverTimeString(new GameOverTime(value));
        }
        if (id.equals("HA") && value != null && value.equals("0")) {
            return null;
        }
        return value;
    }

    /**
     * pos is 0-based. Japanese style numbers columns from 1, and the other style uses the letter
     * table.
     */
    public static String getXCoord2Text(boolean japanese, int sx, int pos) {
        if (japanese) {
            return getCoord2Number(pos + 1);
        }
        return getCoord2ASCII(pos + 1);
    }

    /**
     * Japanese style counts rows from the top in numerals, and the other style counts from the
     * bottom. On a 19-line board, row 0 gives "19", so getLocationText for (3,3) gives "D16".
     */
    public static String getYCoord2Text(boolean japanese, int sy, int pos) {
        if (japanese) {
            return getCoord2Japanese(pos + 1);
        }
        return getCoord2Number(sy - pos);
    }

    public static String getLocationText(GameConf g, BoardPosition pos, boolean japanese) {
        return getXCoord2Text(japanese, g.getXSize(), pos.getX())
                + getYCoord2Text(japanese, g.getYSize(), pos.getY());
    }

    /**
     * Colour 1 is black and 2 is white; any other value gives "?".
     */
    public static String getColorName(int color) {
        if (color == 1) {
            return pi.getSgfText(SGF_TXT_COLOR_BLACK, null);
        }
        if (color == 2) {
            return pi.getSgfText(SGF_TXT_COLOR_WHITE, null);
        }
        return "?";
    }
    
    public static String getShortColorName(int color) {
        if (color == 1) {
            return pi.getSgfText(SGF_TXT_COLOR_BLACK_SHORT, null);
        }
        if (color == 2) {
            return pi.getSgfText(SGF_TXT_COLOR_WHITE_SHORT, null);
        }
        return "?";
    }

    /**
     * Unknown colours give "<?>" instead of a localised reference.
     */
    public static String getMoveReference(int color, int nro) {
        if (color == 1) {
            return pi.getSgfText(SGF_TXT_NRO_BLACK_SHORT, new Object[]{nro});
        }
        if (color == 2) {
            return pi.getSgfText(SGF_TXT_NRO_WHITE_SHORT, new Object[]{nro});
        }
        return "<?>";
    }

    public static String getMoveReferenceLong(int color, int nro) {
        if (color == 1) {
            return pi.getSgfText(SGF_TXT_NRO_BLACK, new Object[]{nro});
        }
        if (color == 2) {
            return pi.getSgfText(SGF_TXT_NRO_WHITE, new Object[]{nro});
        }
        return "<?>";
    }

    public static String getExceptionFormat(int ex, Object[] args) {
        return pi.getSgfExceptionText(ex, args);
    }
    
    /**
     * 'A' gives 0 and 'C' gives 2. A character below 'A' makes the position negative, which leaves
     * the main line with no letter.
     */
    public static void setMainVariationChar(char ch) {
        mainVarPos = (ch - 'A');
    }
    
    /**
     * Variation 0 is the main line and gets the letter at mainVarPos. The others take the
     * remaining letters in order, skipping that one. With mainVarPos 2, variations 1, 2 and 3 map
     * to indices 0, 1 and 3. With a negative position, the main line gives null and every
     * variation shifts down by one.
     */
    public static String variation2Char(int varNro) {
        if (varNro == 0) {
            return mainVarPos >= 0 ? varSeq.getPresentation(mainVarPos) : null;
        }
        if (varNro <= mainVarPos || mainVarPos < 0) {
            varNro--;
        }    
        return varSeq.getPresentation(varNro);
    }

    /**
     * The inverse of variation2Char: the main letter gives 0, and indices below it, or all indices
     * when the position is negative, are raised by one. With mainVarPos 2, index 0 gives 1 and
     * index 3 gives 3.
     */
    public static int char2Variation(String varChar) {
        int inx = varSeq.getIndex(varChar);
        if (inx == mainVarPos) {
            return 0;
        }    
        if (inx < mainVarPos || mainVarPos < 0) {
            inx++;
        }
        return inx;
    }
    
    public static final int VARIATION_MAX = 26;
    
    /**
     * Maps variation indices to presentation strings and back for both conversions above.
     */
    static BoardCharSequence varSeq = BoardCharSequence.characterSequenceFactory(4);

}
