/*
 * Search pattern exchanged as a diagram: the board cells come from DiagramMsg, and this class adds
 * a prefix, color alteration, match limit, must-fit flag and fixed sides. setSearchPattern copies
 * a SearchPatternBoard into these fields. getSearchPattern rebuilds a board of the diagram's size
 * and passes it, with the extra fields, to SearchPatternBoard.Builder.
 */
package net.alromex.protocols.json.search;

import net.alromex.engine.board.PartialBoard;
import net.alromex.protocols.json.basic.BoardObjectMsg;
import net.alromex.protocols.json.basic.DiagramMsg;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.SearchPatternBoard;

/**
 * Search pattern: board diagram with prefix, color alteration, match limit,
 * must-fit and fixed sides attributes.
 */
public class SearchPattern extends DiagramMsg {

	/**
	 * Set only through setPrefix or setSearchPattern; this class has no getter, and it is read
	 * back only in getSearchPattern.
	 */
	private BoardObjectMsg[] prefix;

	private boolean altCol;

	private int matchLim;

	private boolean mustFit;

	private int fixed;

	public void setSearchPattern(SearchPatternBoard pat) {
		// The board is set even for a null pattern, but the other fields are then left untouched
		// and keep any earlier values.
		setBoard(pat != null ? pat.getPattern() : null, true);
		if (pat != null) {
			SearchDeviation dev = pat.getPrefix();
			// With no deviation the prefix becomes null, replacing any earlier prefix.
			setPrefix(dev != null ? dev.getBoardObject() : null);
			setAltCol(pat.isAlterColors());
			setMatchLim(pat.getMatchLimit());
			setMustFit(pat.isPatternMustFit());
			setFixedSides(pat.getFixedSides());
		}
	}

	public SearchPatternBoard getSearchPattern() {
		// The board is sized from the diagram's own dimensions, so getBoard fills a board that
		// matches them.
		PartialBoard b = new PartialBoard(getSizeX(), getSizeY());
		getBoard(b, true);
		SearchPatternBoard.Builder builder = new SearchPatternBoard.Builder();
		builder.setBoard(b).setPrefix(prefix).setAlterColors(altCol).setMatchLimit(matchLim);
		builder.setPatternMustFit(mustFit).setFixedSides(fixed);
		return builder.create();
	}

	public boolean isAltCol() {
		return altCol;
	}

	public void setAltCol(boolean pAltCol) {
		this.altCol = pAltCol;
	}

	public int getMatchLim() {
		return matchLim;
	}

	public void setMatchLim(int pMatchLim) {
		this.matchLim = pMatchLim;
	}

	public boolean getMustFit() {
		return mustFit;
	}

	public void setMustFit(boolean mustFit) {
		this.mustFit = mustFit;
	}

	public int getFixedSides() {
		return fixed;
	}

	public void setFixedSides(int fixed) {
		this.fixed = fixed;
	}

	public void setPrefix(BoardObjectMsg[] prefix) {
		this.prefix = prefix;
	}

	@Override
	public String toString() {
		// The prefix array prints by object identity, not by contents.
		return "SearchResult[altCol=" + altCol + ",matchLim=" + matchLim + ",prefix=" + prefix
				+ "," + super.toString() + "]";
	}
}
