package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsed player rank: a number, a unit (kyu, dan or pro) and any trailing free text kept as the
 * comment.
 */
public class PlayerRank extends SGFValue {
    private final int rank;
    private final int unit;

    public static final int RANK_KYU = 0;
    public static final int RANK_DAN = 1;
    public static final int RANK_PRO = 2;

    /**
     * Creates a new PlayerRank object
     *
     * @param val the value to parse, as the SGF text
     */
    public PlayerRank(String val) {
        super();

        int r = 0;
        int u = RANK_KYU;

        val = val.trim();

        // lookingAt anchors at the start but not the end, so "5d (EGF)" parses as 5 dan with
        // "(EGF)" as the comment. Input that does not start with digits keeps rank 0, kyu, and the
        // whole text as comment.
        Matcher m=RANK_PATTERN.matcher(val);
        if (m.lookingAt()) {
            this.comment=val.substring(m.end());
            // The digits group is required by the pattern, so it is never null on a match; a digit
            // run too long for an int makes parseInt throw.
            if (m.group(1)!=null) r=Integer.parseInt(m.group(1));
            if (m.group(2)!=null) {
                String ud=m.group(2).toLowerCase();

                // Matching is case-insensitive, so the unit is lowered first; anything not
                // starting with k and holding no p can only be a d form.
                if (ud.startsWith("k")) u=RANK_KYU;
                else if (ud.contains("p")) u=RANK_PRO;
                else u=RANK_DAN;
            }

            this.comment=val.substring(m.end());
        } else {
            this.comment=val;
        }
        // Trimming strips the space the pattern allows between unit and comment, e.g. "3k weak"
        // gives comment "weak".
        if (this.comment != null) {
            this.comment = this.comment.trim();
        } else {
            this.comment = "";
        }


        rank = r;
        unit = u;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * Returns the unit of the rank
     *
     * @param u the unit to convert
     * @return the unit of the rank
     */
    private static String getUnitString(int u) {
        switch (u) {
            case RANK_KYU:
                return "kyu";

            case RANK_DAN:
                return "dan";

            case RANK_PRO:
                return "pro";

            default:
                return "";
        }
    }

    /**
     * Returns a string to add the comment if any
     *
     * @return the comment to include
     */
    private String addComment() {
        if (comment.length() == 0) return "";

        return " " + comment;
    }

    /**
     * Returns the SGF representation of this rank.
     */
    @Override
    public String getSgfString() {
        // Output is normalized, e.g. "5d" is written back as "5 dan".
        return rank + " " + getUnitString(unit) + addComment();
    }

    /**
     * Returns a string representing this rank.
     */
    @Override
    public String toString() {
        return rank + " " + getUnitString(unit) + addComment();
    }

    private static final String RANK_REGEX="([0-9]+) *(k(?:yu)?|d(?:an)?|p(?:ro)?)";

    private static final Pattern RANK_PATTERN;

    static {
        RANK_PATTERN = Pattern.compile(RANK_REGEX,Pattern.CASE_INSENSITIVE);
    }
}
