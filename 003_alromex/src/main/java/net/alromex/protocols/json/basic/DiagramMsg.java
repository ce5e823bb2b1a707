/*
 * Turns a board into a compact diagram of packed cell values, optionally keeping only the cells
 * that differ from a reference board, and writes such a diagram back onto a PartialBoard. setBoard
 * scans each row left to right, groups consecutive differing cells into Row runs keyed by the SGF
 * position of the first cell, and getBoard replays each run from that position, advancing x once
 * per value.
 */
package net.alromex.protocols.json.basic;

import java.util.ArrayList;
import java.util.List;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.AbstractBoard;

public class DiagramMsg {
	private int sX;
	private int sY;
	public static class Row {
		private String p;
		private final List<Long> m = new ArrayList<Long>();
		public List<Long> getMoves() {
			return m;
		}
		public String getPos() {
			return p;
		}
		public void setPos(String pos) {
			this.p = pos;
		}
	}
	private List<Row> m;
	
	public int getSizeX() {
		return sX;
	}
	public void setSizeX(int pSizeX) {
		this.sX = pSizeX;
	}
	public int getSizeY() {
		return sY;
	}
	public void setSizeY(int pSizeY) {
		this.sY = pSizeY;
	}
	
	// bits 0-1: color, bit 2: selection, bits 3 and up: active status
	private long pack(AbstractBoard p, int x, int y, boolean useActive) {
		// Cells outside the board pack to 0, so a smaller reference board matches any cell of p
		// whose packed value is 0.
		if (x >= p.getXSize() || y >= p.getYSize()) {
			return 0;
		}
		int active = useActive ? p.getActiveStatus(x, y) : 0;
		int color = p.getMoveColor(x, y);
		int selected = p.isSelected(x, y) ? 1 : 0;
		// Example: color 2, selected, active 5 gives 2 | 4 | 40 = 46.
		return color | (selected << 2) | (((long)active) << 3);
	}
	
	private void unpack(PartialBoard b, int x, int y, long v, boolean useActive) {
		int color = (int)(v & 3);
		boolean sel = (v & 4) != 0;
		// Everything above bit 2 is taken as the active status.
		int active = (int)(v>>3);
		b.makeMoveNocapture(color, x, y, true);
		if (useActive) {
			b.setActiveStatus(x, y, active);
		}
		b.setSelected(x, y, sel);
	}
	
	public void setBoard(AbstractBoard p, AbstractBoard ref, boolean useActive) {
		setSizeX(p.getXSize());
		setSizeY(p.getYSize());
		ArrayList<Row> moves = new ArrayList<Row>();
		for (int cy = 0; cy < p.getYSize(); cy++) {
			Row coll = null;
			for (int cx = 0; cx < p.getXSize(); cx++) {
				long v = pack(p, cx, cy, useActive);
				// Without a reference, each cell is compared with 0, so only non-zero cells are
				// written.
				long rv = ref != null ? pack(ref, cx, cy, useActive) : 0;
				boolean emit = v != rv;
				if (emit) {
					if (coll == null) {
						coll = new Row();
						coll.setPos(BoardPosition.getPosition(cx, cy).toSGFPos());
					}
					coll.getMoves().add(v);
				}
				// A run closes at the first unchanged cell or at the last column, so no run spans
				// two rows. Example: columns 2 and 3 differ and column 4 matches, giving one Row
				// at column 2 with two values.
				if (coll != null && (!emit || cx == p.getXSize()-1)) {
					moves.add(coll);
					coll = null;
				}
			}
		}
		m = moves;
	}
	
	public void setBoard(AbstractBoard p, boolean useActive) {
		setBoard(p, null, useActive);
	}
	
	public void getBoard(PartialBoard b, boolean setActive) {
		if (m == null) {
			return;
		}
		// cy indexes runs, not board rows.
		for (int cy = 0; cy < m.size(); cy++) {
			Row row = m.get(cy);
			if (row == null) {
				continue;
			}
			BoardPosition pos = BoardPosition.getSGFPositionNew(row.getPos());
			int x = pos.getX();
			int y = pos.getY();
			List<Long> mm = row.getMoves();
			for (int ct = 0; ct < mm.size(); ct++) {
				long v = mm.get(ct);
				// With setActive false, color and selection are still applied.
				unpack(b, x, y, v, setActive);
				x++;
			}
		}
	}
}
