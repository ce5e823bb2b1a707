package net.alromex.sgf.search.engine;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.property.GameResult;

/**
 * Selected game data stored in a fast packed game.
 */
public class PackedGameInfo {

    private GameResult result;
    private String startDate;
    private String black;
    private String white;
    /** Black rank where kyu ranks are negative. */
    private Integer blackRankInt;
    /** White rank where kyu ranks are negative. */
    private Integer whiteRankInt;
    private String blackRank;
    private String whiteRank;
    private Float komi;
    private Integer handicap;
    private Float time;
    private Map<String, String> misc;
    private String event;
    private String source;

    /**
     * Matches a number, an optional single space and a rank letter; the letter is matched only in
     * lower case, so input is lower-cased first.
     */
    private final static Pattern pRank = Pattern.compile("([0-9]+) ?([kdp])");

    /**
     * Retrieves the sort key for sorting a list. Handles even if keys are null.
     *
     * @param sortKey
     *            sort key
     * @param asc
     *            ascending order of sort key: 1 or -1
     * @param info1
     *            info 1
     * @param info2
     *            info 2
     * @return comparison value
     */
    public static int compare(String sortKey, int asc, PackedGameInfo info1, PackedGameInfo info2) {
        String sk1 = info1 != null ? info1.getKey(sortKey) : null;
        String sk2 = info2 != null ? info2.getKey(sortKey) : null;
        return compare(asc, sk1, sk2);
    }

    /**
     * Compares keys and returns comparison of values. Handles even if keys are
     * null. Null keys go to the end (immaterial of asc parameter).
     *
     * @param asc
     *            >0 for ascending order or <0 for descending
     * @param sk1
     *            key 1
     * @param sk2
     *            key 2
     * @return comparison value
     */
    public static int compare(int asc, String sk1, String sk2) {
        // Two null keys are equal; a single null key sorts last regardless of asc.
        if (sk1 != null || sk2 != null) {
            if (sk1 == null)
                return 1;
            if (sk2 == null)
                return -1;
            // asc is used as a multiplier, so passing 0 makes every pair of non-null keys compare
            // equal.
            int ord = asc * sk1.compareTo(sk2);
            if (ord != 0)
                return ord;
        }
        return 0;
    }

    /**
     * Returns key for a sort key string.
     *
     * @param key
     *            string with key code, for example: "DT"
     * @return string value for the key
     */
    public String getKey(String key) {
        if (key == null)
            return null;
        if (key.equals("DT")) {
            // Only the date key is supported; every other key yields null and so sorts last.
            return startDate != null ? startDate : null;
        }
        return null;
    }

    /**
     * Retrieves a quality measure of this object, a value between 0 and 1. This
     * is used for sorting different games reaching the same position.
     */
    public double getQuality() {
        // Player names weigh 100 each and the eight other fields 10 each, with up to 10 more for
        // misc entries, giving a maximum of 290; the result is capped at 1 after dividing by 270.
        int q = 0;
        q += black != null ? 100 : 0;
        q += white != null ? 100 : 0;
        q += blackRankInt != null ? 10 : 0;
        q += whiteRankInt != null ? 10 : 0;
        q += time != null ? 10 : 0;
        q += event != null ? 10 : 0;
        q += result != null ? 10 : 0;
        q += source != null ? 10 : 0;
        q += komi != null ? 10 : 0;
        q += startDate != null ? 10 : 0;
        // misc
        q += misc == null ? 0 : Math.min(misc.size(), 10);
        return Math.min(1, q / 270.0);
    }

    /**
     * Encode a rank string in a value. Negative kyu ranks, Positive dan ranks,
     * Also handles positive Pro ranks in order to be able to sort if necessary
     *
     * @param rank
     *            sgf rank value string
     * @return integer for the rank, null for invalid value
     */
    public Integer encodeRank(String rank) {
        Matcher m = pRank.matcher(rank.trim().toLowerCase());
        // lookingAt anchors the match only at the start, so trailing text such as "5d amateur"
        // still parses.
        if (!m.lookingAt())
            return null;
        try {
            int val = Integer.parseInt(m.group(1));
            if (val < 1 || val > 100)
                return null;
            switch (m.group(2).charAt(0)) {
            case 'p':
                // Pro ranks 1p to 10p map to 11 to 20, above all dan ranks 1 to 10; higher pro or
                // dan numbers are rejected.
                return val < 11 ? Integer.valueOf(val + 10) : null;
            case 'k':
                // Kyu ranks map to 0 down to -99: 1k becomes 0 and 30k becomes -29, so 1d (1) sits
                // just above 1k.
                return -val + 1;
            case 'd':
                return val < 11 ? Integer.valueOf(val) : null;
            default:
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setKomi(String k) {
        try {
            float val = Float.parseFloat(k);
            // Komi outside the open range -1000 to 1000, or unparsable text, leaves the previous
            // value unchanged.
            if (val > -1000 && val < 1000) {
                this.komi = val;
            }
        } catch (NumberFormatException e) {
        }
    }

    public void setTime(String k) {
        try {
            float val = Float.parseFloat(k);
            this.time = val;
        } catch (NumberFormatException e) {
        }
    }

    public void setHandicap(String k) {
        try {
            int val = Integer.parseInt(k);
            // Handicap must be between 0 and 99; otherwise the previous value is kept.
            if (val >= 0 && val < 100) {
                this.handicap = val;
            }
        } catch (NumberFormatException e) {
        }
    }

    public GameResult getResult() {
        return result;
    }

    public void setResult(GameResult result) {
        this.result = result;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getBlack() {
        return black;
    }

    public void setBlack(String black) {
        this.black = black;
    }

    public String getWhite() {
        return white;
    }

    public void setWhite(String white) {
        this.white = white;
    }

    public String getBlackRank() {
        return blackRank;
    }

    public void setBlackRank(String blackRank) {
        this.blackRank = blackRank;
    }

    public String getWhiteRank() {
        return whiteRank;
    }

    public void setWhiteRank(String whiteRank) {
        this.whiteRank = whiteRank;
    }

    public Integer getBlackRankInt() {
        return blackRankInt;
    }

    public void setBlackRankInt(Integer blackRank) {
        this.blackRankInt = blackRank;
    }

    public Integer getWhiteRankInt() {
        return whiteRankInt;
    }

    public void setWhiteRankInt(Integer whiteRank) {
        this.whiteRankInt = whiteRank;
    }

    public Float getKomi() {
        return komi;
    }

    public void setKomi(Float komi) {
        this.komi = komi;
    }

    public Integer getHandicap() {
        return handicap;
    }

    public void setHandicap(Integer handicap) {
        this.handicap = handicap;
    }

    public Float getTime() {
        return time;
    }

    public void setTime(Float time) {
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Map<String, String> getMisc() {
        return misc;
    }

    public void setMisc(Map<String, String> misc) {
        this.misc = misc;
    }
}
