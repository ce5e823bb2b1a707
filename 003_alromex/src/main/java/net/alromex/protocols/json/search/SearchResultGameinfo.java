/*
 * Holder for one game found by a search: the game's location string, mime type, game number, move
 * position, deviation position and a small map of player names and ranks. The constructor fills it
 * from a SearchMatchPosition, and getGameIdentity turns the location and number back into a
 * RemoteGameIdentity. Player data sits in the gi map under SGF property keys through one setter
 * helper that drops empty values.
 */
package net.alromex.protocols.json.search;

import java.util.HashMap;
import java.util.List;

import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.RemoteGameIdentity;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.engine.PackedGameInfo;

/**
 * Search result gameinfo json element.
 */
public class SearchResultGameinfo {
	private String h;

	private String m;

	private int n;

	private int p;

	private int dp;

	/**
	 * Holds at most four entries (PW, PB, WR, BR), and only non-empty values.
	 */
	private HashMap<String, String> gi = new HashMap<String, String>(4);

	public SearchResultGameinfo() {
	}

	/**
	 * The mime type is not set here and stays null until setMimetype is called.
	 */
	public SearchResultGameinfo(SearchMatchPosition pos) {
		h = pos.getGameData().getUriString();
		n = pos.getGameData().getGameNro();
		p = pos.getPos();
		List<MatchDeviation> dev = pos.getDeviation();
		// Only the first deviation is used. With no deviation, dp stays 0, which marks a main-line
		// position.
		if (dev != null && dev.size() > 0) {
			dp = dev.get(0).getPos();
		}
		PackedGameInfo info = pos.getGameinfo();
		// Without game info the map stays empty, and all four player getters return null.
		if (info != null) {
			setBlack(info.getBlack());
			setBlackRank(info.getBlackRank());
			setWhite(info.getWhite());
			setWhiteRank(info.getWhiteRank());
		}
	}

	public String getUri() {
		return h;
	}

	public void setUri(String pH) {
		this.h = pH;
	}

	public String getMimetype() {
		return m;
	}

	public void setMimetype(String pM) {
		this.m = pM;
	}

	public int getGamePosition() {
		return p;
	}

	public void setGamePosition(int gp) {
		this.p = gp;
	}

	/**
	 * Game position from which the given position was separated, 0 means it is
	 * main line position.
	 */
	public int getGameDeviationPosition() {
		return dp;
	}

	public void setGameDeviationPosition(int gp) {
		this.dp = gp;
	}

	public int getGameNro() {
		return n;
	}

	public void setGameNro(int gn) {
		this.n = gn;
	}

	private void setGi(String key, String val) {
		// Null and empty values both remove the key, so a getter never returns an empty string.
		if (val == null || val.length() == 0) {
			gi.remove(key);
		} else {
			gi.put(key, val);
		}
	}

	public String getWhite() {
		return gi.get("PW");
	}

	public void setWhite(String w) {
		setGi("PW", w);
	}

	public String getBlack() {
		return gi.get("PB");
	}

	public void setBlack(String b) {
		setGi("PB", b);
	}

	public String getWhiteRank() {
		return gi.get("WR");
	}

	public void setWhiteRank(String r) {
		setGi("WR", r);
	}

	public String getBlackRank() {
		return gi.get("BR");
	}

	public void setBlackRank(String r) {
		setGi("BR", r);
	}

	/**
	 * Builds a new identity from the location and game number on each call; the other fields play
	 * no part in it.
	 */
	public RemoteGameIdentity getGameIdentity() {
		return new RemoteGameIdentity(h, n);
	}
}
