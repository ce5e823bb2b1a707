/*
 * Orders result rows by ascending diff, then by sort key value in the requested direction, then by
 * board shape, then by larger found count first, and finally by hash code.
 */
package net.alromex.sgf.search.postproc;

import java.util.Comparator;

import net.alromex.protocols.json.search.SearchGameSortOrder;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.view.AbstractBoard;

public class ResultRowComparator implements Comparator<ResultRow> {
	
	private final int asc;
	
	public ResultRowComparator(boolean a) {
		// Stores +1 or -1 as the direction factor handed to PackedGameInfo.compare.
		asc = a ? 1 : -1;
	}

	public ResultRowComparator(SearchGameSortOrder s) {
		this(s.isAscending());
	}

	@Override
	public int compare(ResultRow lhs, ResultRow rhs) {
		if (lhs.getDiff() > rhs.getDiff()) {
			return 1;
		}
		if (lhs.getDiff() < rhs.getDiff()) {
			return -1;
		}
		int infoCmp = PackedGameInfo.compare(asc, lhs.getSortKeyValue(),
			rhs.getSortKeyValue()
		);
		if (infoCmp != 0) {
			return infoCmp;
		}
		AbstractBoard b1 = lhs.getStartBoard();
		AbstractBoard b2 = rhs.getStartBoard();
		// A square board's width is multiplied by 100, so a 19x19 board gives 1900 and sorts after
		// a 19x13 board, which gives 19.
		int s1 = b1.getXSize() == b1.getYSize() ? 
				100 * b1.getXSize() : b1.getXSize();
		int s2 = b2.getXSize() == b2.getYSize() ? 
				100 * b2.getXSize() : b2.getXSize();
		if (s1 > s2) {
			return 1;
		} else if (s1 < s2) {
			return -1;
		}
		// Rows with more found games come first.
		if (lhs.size() < rhs.size()) {
			return 1;
		}
		if (lhs.size() > rhs.size()) {
			return -1;
		}
		// to disambiguate
		if (lhs.hashCode() > rhs.hashCode()) {
			return 1;
		}
		if (lhs.hashCode() < rhs.hashCode()) {
			return -1;
		}
		return 0;
	}

}
