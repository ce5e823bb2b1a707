package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * Game info family value; all getters return text joined by combineSGFString from the stored
 * property values.
 */
public class ValueInfo extends ValueTextBase {

    public ValueInfo() {
        super(true);
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyInfo.getFamilyInfo();
    }

    /**
     * @return player with black stones from info node (PB)
     */
    public String getBlackPlayer() {
        return combineSGFString(getTextValues().get("PB"));
    }

    /**
     * @see #getBlackPlayer()
     */
    public void setBlackPlayer(String p) {
        getTextValues().put("PB", p);
    }

    /**
     * @return player with white stones from info node (PW)
     */
    public String getWhitePlayer() {
        return combineSGFString(getTextValues().get("PW"));
    }

    /**
     * @see #getWhitePlayer()
     */
    public void setWhitePlayer(String p) {
        getTextValues().put("PW", p);
    }

    /**
     * @return rank of the black player (BR)
     */
    public String getBlackRank() {
        return combineSGFString(getTextValues().get("BR"));
    }

    /**
     * @see #getBlackRank()
     */
    public void setBlackRank(String r) {
        getTextValues().put("BR", r);
    }

    /**
     * @return rank of the white player (WR)
     */
    public String getWhiteRank() {
        return combineSGFString(getTextValues().get("WR"));
    }

    /**
     * @see #getWhiteRank()
     */
    public void setWhiteRank(String r) {
        getTextValues().put("WR", r);
    }

    /**
     * @return raw game result text (RE)
     */
    public String getResultRaw() {
        return combineSGFString(getTextValues().get("RE"));
    }

    /**
     * @see #getResultRaw()
     */
    public void setResultRaw(String r) {
        getTextValues().put("RE", r);
    }

    /**
     * @return raw date text of the game (DT)
     */
    public String getDateRaw() {
        return combineSGFString(getTextValues().get("DT"));
    }

    /**
     * @see #getDateRaw()
     */
    public void setDateRaw(String d) {
        getTextValues().put("DT", d);
    }

    /**
     * @return raw handicap text (HA)
     */
    public String getHandicapRaw() {
        return combineSGFString(getTextValues().get("HA"));
    }

    /**
     * @see #getHandicapRaw()
     */
    public void setHandicapRaw(String hc) {
        getTextValues().put("HA", hc);
    }

    /**
     * Parse {@link #getHandicapRaw} value as an integer.
     * 
     * @return 0 if value isn't a number
     */
    public int getHandicap() {
        // Whitespace is trimmed before parsing; "abc" or an empty value gives 0.
        String txt = getHandicapRaw().trim();
        int hc = 0;
        try {
            hc = Integer.parseInt(txt);
        } catch (NumberFormatException e) {
        }
        return hc;
    }

    /**
     * @see #getHandicap()
     * @see #setHandicapRaw(String)
     */
    public void setHandicap(int hc) {
        setHandicapRaw(Integer.toString(hc));
    }

    /**
     * @return raw komi text (KM)
     */
    public String getKomiRaw() {
        return combineSGFString(getTextValues().get("KM"));
    }

    public void setKomiRaw(String k) {
        getTextValues().put("KM", k);
    }

    /**
     * @return komi value from {@link #getKomiRaw()} or 0 if parse fails
     */
    public double getKomi() {
        // Parse failure gives 0.0; setKomi writes Double.toString, so 6.5 is stored as "6.5".
        String txt = getKomiRaw().trim();
        double komi = 0.0;
        try {
            komi = Double.parseDouble(txt);
        } catch (NumberFormatException e) {
        }
        return komi;
    }

    /**
     * @see #getKomi()
     * @see #setKomiRaw(String)
     */
    public void setKomi(double k) {
        setKomiRaw(Double.toString(k));
    }

    /**
     * @return parsed {@link #getResultRaw()} or null if there is no value
     */
    public GameResult getResult() {
        String raw = getResultRaw();
        if (raw == null || raw.length() == 0)
            return null;
        return new GameResult(raw);
    }

    /**
     * @see #getResult()
     */
    public void setResult(GameResult res) {
        // A null result is stored as an empty string, which getResult reads back as null.
        setResultRaw((res == null) ? "" : res.toString());
    }

    /**
     * Parse date value as GameDate
     * 
     * @return the date property value as GameDate or null if no such property
     *         value.
     */
    public GameDate getDate() {
        String raw = getDateRaw();
        if (raw == null || raw.length() == 0)
            return null;
        return new GameDate(raw);
    }

    public void setDate(GameDate d) {
        // d must not be null, unlike setResult and setRules.
        setDateRaw(d.getSgfString());
    }

    /**
     * @return value of property TM from node. Returns null if property has no
     *         value.
     */
    public GameTime getTime() {
        String raw = combineSGFString(getTextValues().get("TM"));
        if (raw == null || raw.length() == 0)
            return null;
        return new GameTime(raw);
    }

    /**
     * @return parsed value of OT property from node or null if no such
     *         property.
     */
    public GameOverTime getOverTime() {
        String raw = combineSGFString(getTextValues().get("OT"));
        if (raw == null || raw.length() == 0)
            return null;
        return new GameOverTime(raw);
    }

    /**
     * @return raw rules text (RU)
     */
    public String getRulesRaw() {
        return combineSGFString(getTextValues().get("RU"));
    }

    public void setRulesRaw(String cap) {
        getTextValues().put("RU", cap);
    }

    /**
     * @return rules parsed from {@link #getRulesRaw()}
     */
    public GameRule getRules() {
        // Always builds a GameRule, even when no RU text exists.
        return new GameRule(getRulesRaw());
    }

    /**
     * @param rule
     *            game rule or null
     */
    public void setRules(GameRule rule) {
        if (rule == null) {
            setRulesRaw(null);
        } else {
            setRulesRaw(rule.toString());
        }
    }

    /**
     * Get pass count from the GWRIPC property of node. Method
     * {@link #getPassCountRaw()} will return raw string value of property.
     * 
     * @return the value of GWRIPC, or 2 if there is no valid value or it is
     *         below 2.
     */
    public int getPassCount() {
        String txt = getPassCountRaw().trim();
        int pc = 2;
        try {
            pc = Integer.parseInt(txt);
        } catch (NumberFormatException e) {
        }
        // Values below 2 are raised to 2: "1" gives 2, "5" gives 5, and unparsable text gives 2.
        return (pc > 2) ? pc : 2;
    }

    /**
     * @see #getPassCount()
     * @see #getPassCountRaw()
     */
    public void setPassCount(int pc) {
        setPassCountRaw(Integer.toString(pc));
    }

    /**
     * Get raw value of GWRIPC property @see #getPassCount()
     */
    public String getPassCountRaw() {
        return combineSGFString(getTextValues().get("GWRIPC"));
    }

    /**
     * Set raw value of GWRIPC property @see #getPassCount()
     */
    public void setPassCountRaw(String pc) {
        getTextValues().put("GWRIPC", pc);
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        // The info node is recorded even when comments are not collected.
        d.setGameInfoNode(node);
        if (d.getState().isCollectComment()) {
            d.addComment(new TextComment(d, node, this));
        }
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {
    }
}
