package net.alromex.protocols.json;

/**
 * Per-level record; the short fields i and s are the JSON keys behind icon and score.
 */
public class LevelInfoMsg {
// ************** Instance Variables **************
	private String coll;
	/**
	 * A missing level number reads as 0.
	 */
	private int lvl;
	private String i;
	private String s;

// ************** Methods **************
	/**
	 * @return the coll
	 */
	public String getColl() {
		return coll;
	}

	/**
	 * @param pColl the coll to set
	 */
	public void setColl(String pColl) {
		this.coll = pColl;
	}

	/**
	 * @return the lvl
	 */
	public int getLevel() {
		return lvl;
	}

	/**
	 * @param pLevel the lvl to set
	 */
	public void setLevel(int pLevel) {
		this.lvl = pLevel;
	}

	/**
	 * @return the i
	 */
	public String getIcon() {
		return i;
	}

	/**
	 * @param pIcon the i to set
	 */
	public void setIcon(String pIcon) {
		this.i = pIcon;
	}

	/**
	 * @return the s
	 */
	public String getScore() {
		return s;
	}

	/**
	 * @param pScore the s to set
	 */
	public void setScore(String pScore) {
		this.s = pScore;
	}

	/**
	 * Labels use the accessor names, which differ from the JSON keys i and s.
	 */
	@Override
	public String toString() {
		String str = "LevelInfo[";
		str+= "coll=" +coll;
		str+= ",level=" +lvl;
		str+= ",icon=" +i;
		str+= ",score=" + s;
		str+= "]";
		return str;
	}
	
}
