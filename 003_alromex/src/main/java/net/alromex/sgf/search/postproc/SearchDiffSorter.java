/*
 * Groups pattern-search matches into result rows, keyed by the starting position (up to rotation)
 * and by the first few continuation moves. For each match position and each of its deviations,
 * `addRow` finds the shared continuation data through the rotation-minimal move hash. It turns the
 * deviation into a preferred orientation and then either creates a row or merges one found game
 * into an existing row. `combineResultRows` merges already built rows using the same keys. Both
 * write into the inherited `result` list.
 */
package net.alromex.sgf.search.postproc;

import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.alromex.protocols.json.search.SearchParams;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.search.MatchDeviation;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchDeviation;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.util.LongToObjectMap;

public class SearchDiffSorter extends SearchSorter {
	
	private final AbstractBoard pat;
	private final int minDepth;
	
	/**
	 * Caches data per start board; boards that differ only by rotation share one ContinuationData
	 * through continuationMap.
	 */
	private final HashMap<AbstractBoard, StartBoardData> startBoardMap =
			new HashMap<AbstractBoard, StartBoardData>();
	
	/**
	 * Keyed by the start board's rotation-minimal move hash.
	 */
	private final LongToObjectMap<ContinuationData> continuationMap =
			new LongToObjectMap<ContinuationData>();

	static class StartBoardData {
		ContinuationData cdata;
		/**
		 * Bit indices of the transforms that map this board onto its class's reference hash.
		 */
		BitSet freeRotations;
		HashMap<SearchDeviation, SearchDeviation> rotatedDevs =
			new HashMap<SearchDeviation, SearchDeviation>();
	}
	
	static class ContinuationData {
		long startPosHash;
		/**
		 * Rows keyed by the deviation truncated to minDepth moves past its setup.
		 */
		HashMap<SearchDeviation, ResultRow> cont =
			new HashMap<SearchDeviation, ResultRow>();
	}
	
	/**
	 * Orders rows by ascending diff, then larger size first, then board shape, then hash code;
	 * unlike ResultRowComparator, it ignores the sort key.
	 */
	public static final Comparator<ResultRow> patternComparator = 
		new Comparator<ResultRow>() {
		
		@Override
		public int compare(ResultRow lhs, ResultRow rhs) {
			if (lhs.getDiff() > rhs.getDiff()) {
				return 1;
			}
			if (lhs.getDiff() < rhs.getDiff()) {
				return -1;
			}
			if (lhs.size() < rhs.size()) {
				return 1;
			}
			if (lhs.size() > rhs.size()) {
				return -1;
			}
			AbstractBoard b1 = lhs.getStartBoard();
			AbstractBoard b2 = rhs.getStartBoard();
			int s1 = b1.getXSize() == b1.getYSize() ? 
				100 * b1.getXSize() : b1.getXSize();
			int s2 = b2.getXSize() == b2.getYSize() ? 
			100 * b2.getXSize() : b2.getXSize();
			if (s1 > s2) {
				return 1;
			} else if (s1 < s2) {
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
	};

	public SearchDiffSorter(AbstractBoard p, SearchParams params) {
		super(patternComparator);
		pat = p;
		// Number of moves past the setup that distinguish one row from another.
		minDepth = params.getContinuationDepth();
	}

	public SearchDiffSorter(SearchPatternBoard b, SearchParams params) {
		this(b != null ? b.getPattern() : null, params);
	}
	
	/**
	 * Keeps the candidate transforms that give the smallest weight for one stone. The weight packs
	 * 64-x into high bits, y shifted by 2, and the rotated color in the low bits, so a larger x
	 * wins first. Example: (3,4) gives 61<<10 plus 16 plus color, and (15,4) gives 49<<10 plus 16
	 * plus color, so (15,4) wins. Ties are all kept, and transforms whose rotate returns null are
	 * dropped.
	 */
	private BitSet freeRotations(GameConf conf, BitSet rot,
		BoardPosition pos, int color
	) {
		BitSet optRot = new BitSet(16);
		int w = 0;
		boolean wSet = false;
		for (int ct = -1; (ct = rot.nextSetBit(ct + 1)) >= 0; ) {
			BoardTransform trans = new BoardTransform(ct, conf);
			BoardPosition rpos = trans.rotate(pos, conf);
			if (rpos != null) {
				int rcolor = trans.rotateColor(color);
				int ww =
					((64 - rpos.getX()) << 10) +
					(rpos.getY() << 2) +
					rcolor;
				if (wSet && ww > w) {
					continue;
				}
				if (!wSet || ww < w) {
					w = ww;
					optRot.clear();
				}
				optRot.set(ct);
				wSet = true;
			}
		}
		return optRot;
	}
	
	private BitSet freeMoveRotations(AbstractBoard pos, BitSet rots,
		SearchDeviation sdev
	) {
		// A single remaining rotation is already unique.
		if (rots.cardinality() == 1) {
			return rots;
		}
		// Moves after the setup are applied one at a time, narrowing the set until a single
		// rotation remains.
		for (int ct = sdev.getSetupLen(); ct < sdev.getLength(); ct++) {
			rots = freeRotations(pos, rots, sdev.getPosition(ct),
				sdev.getColor(ct)
			);
			if (rots.cardinality() == 1) {
				break;
			}
		}
		return rots;
	}
	
	private BitSet freeSetupRotations(GameConf conf, BitSet rot,
		SearchDeviation sdev
	) {
		// Scores each rotation by summing a weight per setup stone and keeps the lowest scores.
		// The upper 16 bits hold 63-x, y, and color, as for moves; the lower part adds the stone's
		// distance from the board centre in y and x.
		int setupLen = sdev.getSetupLen();
		if (rot.cardinality() == 1) {
			return rot;
		}
		if (setupLen == 0) {
			return rot;
		}
		BitSet optRot = new BitSet(16);
		int ct = -1;
		boolean wSet = false;
		int w = 0;
		while ((ct = rot.nextSetBit(ct + 1)) >= 0) {
			int ww = 0;
			BoardTransform trans = new BoardTransform(ct, conf);
			for (int cp = 0; cp < setupLen; cp++) {
				int color = sdev.getColor(cp);
				BoardPosition pos = sdev.getPosition(cp);
				BoardPosition rpos = trans.rotate(pos, conf);
				if (rpos != null) {
					int rcolor = trans.rotateColor(color);
					int inc = ((63 - rpos.getX()) << 8) +
						(rpos.getY() << 2) +
						rcolor;
					inc <<= 16;
					inc += (Math.abs((conf.getYSize()+1)/2 - rpos.getY()) << 8)
						+ Math.abs((conf.getXSize()+1)/2 - rpos.getX());
					ww += inc;
				}
			}
			if (wSet && ww > w) {
				continue;
			}
			if (ww < w) {
				optRot.clear();
			}
			w = ww;
			optRot.set(ct);
			wSet = true;
		}			
		return optRot;
	}
	
	private int preferredRotation(AbstractBoard pos, BitSet rots,
		SearchDeviation sdev
	) {
		// Setup stones decide first, moves break any remaining ties, and the lowest remaining
		// index is returned.
		rots = freeSetupRotations(pos, rots, sdev);
		rots = freeMoveRotations(pos, rots, sdev);
		return rots.nextSetBit(0);
	}
	
	private StartBoardData getStartData(AbstractBoard pos) {
		StartBoardData startData = startBoardMap.get(pos);
		if (startData == null) {
			startData = new StartBoardData();
			// Boards equal up to rotation share minHash and so get the same ContinuationData; its
			// startPosHash is the move hash of the first such board seen.
			long minHash = pos.moveHashRotatedMin();
			startData.cdata = continuationMap.get(minHash);
			if (startData.cdata == null) {
				startData.cdata = new ContinuationData();
				startData.cdata.startPosHash = pos.moveHashLong();
				continuationMap.put(minHash, startData.cdata);
			}
			startData.freeRotations = pos.moveHashRotationsTo(
				startData.cdata.startPosHash);
			startBoardMap.put(pos, startData);
		}
		return startData;
	}
	
	private SearchDeviation getContKey(SearchDeviation sdev) {
		// Example: minDepth 2, setup length 3, and deviation length 7 give a key made of the first
		// 5 entries.
		int len = minDepth + sdev.getSetupLen();
		if (sdev.getLength() > len) {
			return sdev.getPart(len);
		}
		return sdev;
	}
	
	private void addRow(AbstractBoard pos, int diff,
		SearchDeviation sdev, BoardArea d
	) {
		StartBoardData startData = getStartData(pos);
		ContinuationData contData = startData.cdata;
		// The rotated form of each deviation is computed once per start board and cached.
		SearchDeviation rotatedDev = startData.rotatedDevs.get(sdev);
		if (rotatedDev == null) {
			int devRot = preferredRotation(pos, startData.freeRotations, sdev);
			rotatedDev = sdev.getRotated(new BoardTransform(devRot, pos));
			startData.rotatedDevs.put(sdev, rotatedDev);
		}
		SearchDeviation key = getContKey(rotatedDev);
		ResultRow row = contData.cont.get(key);
		if (row == null) {
			// The new row's start board is turned by the lowest free rotation so it matches the
			// class's reference orientation.
			int posRot = startData.freeRotations.nextSetBit(0);
			AbstractBoard rotBoard = posRot == 0 ? pos :
				pos.rotatedBoard(new BoardTransform(posRot, pos));
			ResultRowImpl.Builder builder = new ResultRowImpl.Builder();
			// If the deviation goes beyond setup plus minDepth, the builder moves its last entry
			// into the continuations.
			builder.setStartBoard(rotBoard).setDiff(diff).setFound(1).
				setMinLen(minDepth);
			builder.setDeviation(rotatedDev);
			row = builder.create();
			contData.cont.put(key, row);
			result.add(row);
		} else {
			// An existing row absorbs this single match, adding its next move as a continuation.
			row.mergeRow(1, rotatedDev, null, null);
		}
	}

	@Override
	protected boolean combineResults(List<SearchMatchPosition> res) {
		for (SearchMatchPosition pos : res) {
			AbstractBoard mpos = pos.getMatchingPosition();
			List<MatchDeviation> devs = pos.getDeviation();
			BoardArea diff = mpos.calculateDiff(pat);
			// Matches without deviations use SearchDeviation.EMPTY so they are still grouped by
			// start board.
			if (devs.isEmpty()) {
				addRow(mpos, pos.getDiff(), SearchDeviation.EMPTY, diff);
			} else {
				for (MatchDeviation dev : devs) {
					addRow(mpos, pos.getDiff(), dev, diff);
				}
			}			
		}
		return true;
	}

	@Override
	protected boolean combineResultRows(List<ResultRow> res) {
		for (ResultRow row : res) {
			// Incoming rows are keyed by their own deviation as given, without rotating it.
			StartBoardData startData = getStartData(row.getStartBoard());
			ContinuationData contData = startData.cdata;
			SearchDeviation dev = row.getSearchDeviation();
			if (dev == null) {
				dev = SearchDeviation.EMPTY;
			}
			SearchDeviation key = getContKey(dev);
			ResultRow oldRow = contData.cont.get(key);
			if (oldRow == null) {
				// The incoming row object itself becomes the stored row for this key.
				result.add(row);
				contData.cont.put(key, row);
			} else {
				oldRow.mergeRow(row);
			}
		}
		return true;
	}

}
