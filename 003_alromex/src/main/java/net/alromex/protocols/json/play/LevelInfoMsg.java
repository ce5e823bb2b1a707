package net.alromex.protocols.json.play;

/**
 * Holder for one level entry made of a collection name, level number, icon and score. The getters
 * are named by meaning, while the fields keep short names: getLevel reads lvl, getIcon reads i,
 * getScore reads s.
 */
public class LevelInfoMsg {
    private String coll;

    private int lvl;

    private String i;

    private String s;

    public String getColl() {
        return coll;
    }

    public void setColl(String pColl) {
        this.coll = pColl;
    }

    public int getLevel() {
        return lvl;
    }

    public void setLevel(int pLevel) {
        this.lvl = pLevel;
    }

    public String getIcon() {
        return i;
    }

    public void setIcon(String pIcon) {
        this.i = pIcon;
    }

    public String getScore() {
        return s;
    }

    public void setScore(String pScore) {
        this.s = pScore;
    }

    @Override
    public String toString() {
        // Prints the accessor names (level, icon, score), not the short field names.
        return "LevelInfo[coll=" + coll + ",level=" + lvl + ",icon=" + i
                + ",score=" + s + "]";
    }
}
