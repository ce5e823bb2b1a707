/*
 * Holds parsed game-info values, turning rank, komi, handicap and time text into numbers. The text
 * setters for komi, handicap and time leave the field unchanged when the text does not parse or is
 * out of range, while encodeRank yields null.
 */
package net.alromex.sgf.search.engine;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.property.GameResult;

public class PackedGameInfo {
	private GameResult result;
	private Date startDate;
	private String black;
	private String white;
	private Integer blackRank;
	private Integer whiteRank;
	private Float komi;
	private Integer handicap;
	private Float time;
	private Map<String, String> misc;

	/**
	 * Digits, an optional space and k, d or p; matched only at the start of the trimmed,
	 * lower-cased text, so trailing text is ignored.
	 */
	private static Pattern pRank=Pattern.compile("([0-9]+) ?([kdp])");

	/**
	 * Maps ranks to one scale: 5k gives -4, 1k gives 0, 3d gives 3, 9p gives 19; numbers outside
	 * 1-100, dan or pro above 10, and numbers too large for int give null.
	 */
	public Integer encodeRank(String rank) {
		Matcher m=pRank.matcher(rank.trim().toLowerCase());
		if (!m.lookingAt())
			return null;
		try {
			int val=Integer.parseInt(m.group(1));
			if (val<1 || val>100) return null;
			switch (m.group(2).charAt(0)) {
			case 'k': return -val+1;
			case 'd': return val<11 ? val : null;
			case 'p': return val<11 ? val+10 : null;
			}
		} catch (NumberFormatException fe) {
		}
		return null;
	}
	
	/**
	 * Keeps only values strictly between -1000 and 1000; NaN fails the comparison and is dropped.
	 */
	public void setKomi(String k) {
		try {
			float val=Float.parseFloat(k);
			if (!(val>-1000 && val<1000))
				return;
			komi=new Float(val);
		} catch (NumberFormatException nfe) {
		}
	}

	/**
	 * Any parsable float is kept, with no range check.
	 */
	public void setTime(String k) {
		try {
			float val=Float.parseFloat(k);
			time=new Float(val);
		} catch (NumberFormatException nfe) {
		}
	}

	/**
	 * Accepts 0 to 99.
	 */
	public void setHandicap(String k) {
		try {
			int val=Integer.parseInt(k);
			if (val<0 || val>=100)
				return;
			handicap=val;
		} catch (NumberFormatException nfe) {
		}
	}

	public GameResult getResult() {
		return result;
	}

	public void setResult(GameResult result) {
		this.result=result;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate=startDate;
	}

	public String getBlack() {
		return black;
	}

	public void setBlack(String black) {
		this.black=black;
	}

	public String getWhite() {
		return white;
	}

	public void setWhite(String white) {
		this.white=white;
	}

	public Integer getBlackRank() {
		return blackRank;
	}

	public void setBlackRank(Integer blackRank) {
		this.blackRank=blackRank;
	}

	public Integer getWhiteRank() {
		return whiteRank;
	}

	public void setWhiteRank(Integer whiteRank) {
		this.whiteRank=whiteRank;
	}

	public Float getKomi() {
		return komi;
	}

	public void setKomi(Float komi) {
		this.komi=komi;
	}

	public Integer getHandicap() {
		return handicap;
	}

	public void setHandicap(Integer handicap) {
		this.handicap=handicap;
	}

	public Float getTime() {
		return time;
	}

	public void setTime(Float time) {
		this.time=time;
	}

	public Map<String, String> getMisc() {
		return misc;
	}

	public void setMisc(Map<String, String> misc) {
		this.misc=misc;
	}
}
