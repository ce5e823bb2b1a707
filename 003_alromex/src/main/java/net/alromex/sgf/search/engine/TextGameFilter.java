/*
 * Builds a yes/no test for games from a list of text search terms. The constructor reads the terms
 * once and stores their values: player and event values become arrays of lowercase words, and
 * handicap and start-date terms become bounds. `match` then checks a packed game's info against
 * each stored constraint in turn and stops at the first one that fails. An empty term list makes
 * every game match.
 */
package net.alromex.sgf.search.engine;

import java.util.List;
import java.util.Locale;

import net.alromex.protocols.json.search.TextSearchCondition;
import net.alromex.protocols.json.search.TextSearchTerm;
import net.alromex.sgf.util.GameIdentity;

/**
 * The <code>TextGameFilter</code> class implements the game filters
 * for simple json search requests.
 *
 */
public class TextGameFilter<R extends GameIdentity> {
	
	private final TextSearchCondition cond;
	private final boolean active;
	private final String[] wname;
	private final String[] bname;
	private final boolean fixedColor;
	private final int minHc;
	private final int maxHc;
	private final String minDate;
	private final String maxDate;
	private final String[] eventName;
	
	private static final Locale loc = Locale.ENGLISH;

    /**
     * Creates a filter from the search conditions.
     * @param c search conditions
     */
	public TextGameFilter(TextSearchCondition c) {
		cond = c;
		List<TextSearchTerm> terms = cond.getConditions();
		// Any non-empty term list makes the filter active, even when no key is recognized; the
		// later `act = true` assignments only confirm this.
		boolean act = !terms.isEmpty();
		String wn = null;
		String bn = null;
		int minH = 0;
		// If no upper handicap bound is given, it defaults to Short.MAX_VALUE, so an open range
		// accepts every handicap up to that value.
		int maxH = Short.MAX_VALUE;
		String minD = null;
		String maxD = null;
		String event = null;
		for (TextSearchTerm t : terms) {
			String key = t.getKey();
			if (key.equals("PB")) {
				bn = t.getValue().toString().toLowerCase(loc);
				act = true;
			} else if (key.equals("PW")) {
				wn = t.getValue().toString().toLowerCase(loc);
				act = true;
			} else if (key.equals("HC")) {
				int hc = ((Number)t.getValue()).intValue();
				// The relation is tested by substring in the order ">", "<", "=", so ">=" sets
				// only the lower bound and "<=" only the upper bound. Both bounds are inclusive in
				// `match`; for example, ">" with 2 gives minHc 2, which still accepts handicap 2.
				if (t.getRelation().contains(">")) {
					act = true;
					minH = hc;
				} else if (t.getRelation().contains("<")) {
					maxH = hc;
					act = true;
				} else if (t.getRelation().contains("=")) {
					minH = hc;
					maxH = hc;
					act = true;
				}
			} else if (key.equals("DT")) {
				// Dates stay as strings, and `match` orders them with String.compareTo.
				String dateStr = t.getValue().toString();
				if (t.getRelation().contains(">")) {
					act = true;
					minD = dateStr;
				} else if (t.getRelation().contains("<")) {
					maxD = dateStr;
					act = true;
				} else if (t.getRelation().contains("=")) {
					minD = dateStr;
					maxD = dateStr;
					act = true;
				}
			} else if (key.equals("EV")) {
				event = t.getValue().toString().toLowerCase(loc);
			}
		}
		active = act;
		// Values are split on single whitespace characters, so consecutive spaces produce empty
		// words, which `contains` ignores.
		bname = bn != null ? bn.split("\\s") : null;
		wname = wn != null ? wn.split("\\s") : null;
		minHc = minH;
		maxHc = maxH;
		minDate = minD;
		maxDate = maxD;
		eventName = event != null ? event.split("\\s") : null;
		fixedColor = c.isFixColor();
	}	
	
	/**
	 * Returns true only when every non-empty word occurs as a substring of the lowercased value. A
	 * null value fails unless all words are empty. For example, {"lee","sedol"} matches "Lee
	 * Sedol" but not "Lee".
	 */
	private boolean contains(String[] term, String value) {
		value = value != null ? value.toLowerCase(loc) : null;
		for (String t : term) {
			if (t.length() > 0 && (value == null || !value.contains(t))) {
				return false;
			}
		}
		return true;
	}

    /**
     * Selects matching games, i.e. the games that satisfy the filter.
     * @param   game the game to be matched
     * @return true if the <code>game</code> matches the filter.
     */	
	public boolean match(PackedGame<R> game) {
		PackedGameInfo pi = game.getInfo();
		if (!active) {
			return true;
		} 
		if (pi == null) {
			return false;
		}
		// Without a fixed color, the white-name words may match either player; the game is
		// rejected only when neither player contains them.
		if (wname != null && !contains(wname, pi.getWhite()) &&
			(fixedColor || !contains(wname, pi.getBlack()))
		) {
			return false;
		}
		if (bname != null && !contains(bname, pi.getBlack()) &&
			(fixedColor || !contains(bname, pi.getWhite()))
		) {
			return false;
		}
		Integer hc = pi.getHandicap();
		// A missing handicap counts as 0.
		int h = hc != null ? hc :  0;
		if (h < minHc || h > maxHc) {
			return false;
		}
		String d = pi.getStartDate();
		
		// When either date bound is set, games with no start date are rejected.
		if (minDate != null && (d == null || d.compareTo(minDate) < 0)) {
			return false;
		}
		if (maxDate != null && (d == null || d.compareTo(maxDate) > 0)) {
			return false;
		}
		if (eventName != null && !contains(eventName, pi.getEvent())) {
			return false;
		}
		return true;
	}
}
