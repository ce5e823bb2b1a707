package net.alromex.sgf.search.postproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.alromex.protocols.json.search.SearchResultGameinfo;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.search.MatchDiagramSource;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;
import net.alromex.util.ObjectIntHashMap;

/**
 * Class <code>ResultRowImpl</code> represents an instance of 
 * {@link ResultRow} interface.
 *
 */
public class ResultRowImpl extends MatchDiagramSource implements ResultRow {

	protected final int diff;
	private final SearchResultGameinfo gameinfo;
	private final String sortKeyValue;
	protected int found = 0;
	
	/**
	 * Collects the row fields; create() may cut the deviation and turn its last move into a
	 * continuation.
	 */
	static class Builder {
		private AbstractBoard board;
		private SearchDeviation dev; 
		private int diff;
		private SearchResultGameinfo gameinfo;
		private String sortKeyValue;
		private int found = 0;
		private int minLen;
		
		public Builder setStartBoard(AbstractBoard board) {
			this.board = board;
			return this;
		}
		
		public Builder setDiff(int diff) {
			this.diff = diff;
			return this;
		}
		
		public Builder setSortKeyValue(String sortKeyValue) {
			this.sortKeyValue = sortKeyValue;
			return this;
		}
		
		public Builder setGameData(SearchResultGameinfo info) {
			gameinfo = info;
			return this;
		}
		
		public Builder setFound(int found) {
			this.found = found;
			return this;
		}
		
		public Builder setDeviation(SearchDeviation dev) {
			this.dev = dev;
			return this;
		}
		
		public Builder setMinLen(int minLen) {
			this.minLen = minLen;
			return this;
		}		
		
		public ResultRowImpl create() {
			int contColor = 0;
			BoardPosition contPos = null;
			// Only a deviation longer than minLen moves beyond setup is cut; with 3 setup entries,
			// 6 in total and minLen 2, the 6th entry becomes a continuation and 5 remain.
			if (dev != null && dev.getLength() - dev.getSetupLen() > minLen) {
				int end = dev.getLength() - 1;
				contColor = dev.getColor(end);
				contPos = dev.getPosition(end);
				dev = dev.getPart(end);
			}
			ResultRowImpl row = new ResultRowImpl(board, gameinfo, diff, dev,
				sortKeyValue);
			if (contColor != 0) {
				// A color of 0 means no continuation was split off.
				row.addContinuations(contColor, contPos, found);
			}
			row.addFound(found);
			return row;
		}
	}
	
	/**
	 * Creates an instance of the <code>ResultRowImpl</code> class.
	 * @param b Start board for continuations
	 * @param d difference as number of stones
	 */
	public ResultRowImpl(AbstractBoard b, int d) {
		this(b, null, d, null, null);
	}
   	
	/**
	 * Creates an instance of the <code>ResultRowImpl</code> class.
	 * @param b Start board for continuations
	 * @param d difference as number of stones
	 * @param dd search deviation
	 */
	public ResultRowImpl(AbstractBoard b, int d, SearchDeviation dd) {
		this(b, null, d, dd, null);
	}

	/**
	 * A most generic constructor.
	 * @param b initial board position
	 * @param gd optional game data, null if not present
	 * @param d difference as number of stones
	 * @param dd search deviation
	 * @param key sort key value
	 */
	public ResultRowImpl(AbstractBoard b, SearchResultGameinfo gd, int d,
		SearchDeviation dd, String key
	) {
		super(b, dd);
		diff = d;
		gameinfo = gd;
		sortKeyValue = key;
	}
	
	/**
	 * Gets difference.
	 * @return difference as number of stones
	 */
	public int getDiff() {
		return diff;
	}
	
	/**
	 * Gets number of found games.
	 * @return number of found games
	 */
	public int size() {
		return found;
	}
	
	/**
	 * Gets row title.
	 * @return row title
	 */
	@Override
	public String getTitle() {
		return "found " + found + ":";
	}

    /**
     * Creates and gets diagram of the row.
     * @param color player color
     * @return diagram representing the row
     */
	@Override
	public synchronized Diagram getDiagram(int color) {
		Diagram d = GameCursor.neutral.createEmptyDiagram();
		AbstractBoard mpos = getScreenBoard();
		mpos.getAsDiagram(d);
		List<BoardSetup> posList = getMoveList();
		BoardItem[][] b = d.getBoard();
		if (posList != null) {
			for (int ct = 0; ct < posList.size(); ct++) {
				BoardSetup pp = posList.get(ct);
				// Only moves with a positive cached number get a label; labels already set on the
				// point are kept.
				if (pp.getCachedNumber() > 0) {
					BoardPosition pos = pp.getPosition();
					BoardItem item = b[pos.getX()][pos.getY()];
					if (item.getAutoLabel() == null) {
						item.setAutoLabel(Integer.toString(
							pp.getCachedNumber()));
					}
				}
			}
		}
		// Continuation counts label the remaining free points; the sorted value list is not used
		// afterwards.
		ObjectIntHashMap<BoardPosition> marks = getFollowupCounts(color);
		if (marks != null) {
			Set<BoardPosition> pos = marks.keySet();
			ArrayList<Integer> vals =
				new ArrayList<Integer>(marks.valueSet());
			Collections.sort(vals);
			for (BoardPosition pp : pos) {
				BoardItem item = b[pp.getX()][pp.getY()];
				if (item.getAutoLabel() == null) {
					int val = marks.get(pp);
					item.setAutoLabel(Integer.toString(val));
				}
			}
		}
		return d;
	}

	/**
	 * Creates and gets diagram of the row.
	 * @return diagram representing the row
	 */
	@Override
	public synchronized Diagram getDiagram() {
		// Cached diagram for color 0; getDiagram(int) is always rebuilt.
		if (diag == null) {
			diag = getDiagram(0);
		}
		return diag;
	}

	/**
	 * Increments number of found games.
	 * @param count number to be added to the current number
	 */
	@Override
	public void addFound(int count) {
		found += count;
	}

	/**
	 * Gets game data.
	 * @return game data if present, null otherwise
	 */
	@Override
	public SearchResultGameinfo getGameinfo() {
		return gameinfo;
	}

	/**
	 * Gets sort key value string.
	 * @return value string if present, null otherwise
	 */
	@Override
	public String getSortKeyValue() {
		return sortKeyValue;
	}

	/**
	 * Merges result rows.
	 * @param row row to be merged.
	 */
	@Override
	public synchronized void mergeRow(ResultRow row) {
		mergeRow(row.size(), row.getSearchDeviation(),
			row.getFollowupCounts(1), row.getFollowupCounts(2)
		);
	}

	/**
	 * Merges a deviation and its continuation counts into this row.
	 * @param size number of found games to add
	 * @param newDev deviation to merge
	 * @param bCont black continuation counts
	 * @param wCont white continuation counts
	 */
	@Override
	public synchronized void mergeRow(int size, SearchDeviation newDev,
		ObjectIntHashMap<BoardPosition> bCont, 
		ObjectIntHashMap<BoardPosition> wCont
	) {
		SearchDeviation oldDev = getSearchDeviation();
		int resultLen = 0;
		// resultLen is the shared prefix of both deviations, 0 when either is missing.
		if (oldDev != null && newDev != null) {
			resultLen = oldDev.getEqualStartLen(newDev);
		}
		// The old deviation is cut back to the shared prefix, and its next move becomes a
		// continuation carrying all games found so far.
		if (oldDev != null && oldDev.getLength() > resultLen) {
			clearContinuation();
			addContinuations(oldDev.getColor(resultLen),
				oldDev.getPosition(resultLen), found
			);
			setSearchDeviation(oldDev.getPart(resultLen));
		}
		// A new deviation longer than the prefix adds its next move as a continuation for size
		// games; otherwise the caller's follow-up counts are merged instead.
		if (newDev != null && newDev.getLength() > resultLen) {
			addContinuations(newDev.getColor(resultLen),
				newDev.getPosition(resultLen), size
			);
		} else {
			addFollowups(1, bCont);
			addFollowups(2, wCont);
		}
		// addFound comes after the old continuation was added, so that one carries only the
		// previous count.
		addFound(size);
		continuationChanged();
    }

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

}
