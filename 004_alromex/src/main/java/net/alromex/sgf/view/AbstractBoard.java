/*
 * Base for board views that reads stones, active statuses and selections through getMoveColor,
 * getActiveStatus and isSelected, plus line readers that fetch a whole row or column at once.
 * Hashes, equality, bounds, diagram and game export and text printing are all built on those
 * readers, so subclasses need only supply getMoveColor. The inner RotatedBoard wraps the enclosing
 * board and maps each coordinate and line request through a BoardTransform, optionally taking
 * active statuses from a mask board. The static tables give each colour and cell a fixed random
 * long, and the hashes add these up per stone.
 */
package net.alromex.sgf.view;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.ValueSetup;

/**
 * Base class for Diagrams and any other board representations.
 */
public abstract class AbstractBoard implements GameConf {
	/**
	 * Board dimensions read by the default line readers and printers; subclasses must set them
	 * before those methods are called.
	 */
	protected int sizeX;
	protected int sizeY;
	
	/**
	 * View of the enclosing board through a transform, optionally
	 * using the active statuses of a mask board.
	 */
	class RotatedBoard extends AbstractBoard {
		private BoardTransform rot;
		private AbstractBoard mask;
		/**
		 * Scratch lines used only by the masked getSelectedLine, which is synchronized because it
		 * shares them between calls.
		 */
		private byte[] moveline;
		private byte[] maskActiveline;
		private byte[] maskline;
		
		RotatedBoard(BoardTransform r) {
			this(null, r);
		}
		RotatedBoard(AbstractBoard m, BoardTransform r) {
			mask = m;
			rot = r;
			// With invertXY the view's width is the outer height and vice versa, so the checks
			// against sizeX and sizeY below apply to the mapped coordinate before the swap.
			if (rot.invertXY) {
				sizeX = AbstractBoard.this.getYSize();
				sizeY = AbstractBoard.this.getXSize();
			} else {
				sizeX = AbstractBoard.this.getXSize();
				sizeY = AbstractBoard.this.getYSize();
			}
			if (mask != null) {
				moveline = new byte[Math.max(sizeY, sizeX)];
				maskActiveline = new byte[Math.max(mask.getYSize(), mask.getXSize())];
				maskline = new byte[maskActiveline.length];
			}
		}
		/**
		 * hashCode and equals both look only at active cells and their stones, so boards that
		 * compare equal also hash equally.
		 */
		@Override
		public int hashCode() {
			return activeMoveHash();
		}
		@Override
		public boolean equals(Object object) {
			return activeMovesEqual(object);
		}
		
		public int getMoveColor(BoardPosition pos) {
			return getMoveColor(pos.getX(), pos.getY());
		}
		@Override
		public int getMoveColor(int x, int y) {
			// Example: with mX = -1 and offsetX = 18, view column 0 reads outer column 18 and view
			// column 18 reads outer column 0.
			x = rot.mX*x + rot.offsetX;
			y = rot.mY*y + rot.offsetY;
			if (x < 0 || y < 0 || x >= sizeX || y >= sizeY) {
				return 0;
			}
			int c;
			if (rot.invertXY) {
				c = AbstractBoard.this.getMoveColor(y, x);
			} else {
				c = AbstractBoard.this.getMoveColor(x, y);
			}
			// Only colours 1 and 2 are swapped; getAlterColor turns any other value, including 0,
			// into 0.
			if (rot.invertColor) return getAlterColor(c);
			return c;
		}
		@Override
		public boolean isSelected(int x, int y) {
			if (mask != null) {
				if (getActiveStatus(x, y) == 0) return false;
				// Both colours are read at the same view coordinates; the mask is not transformed.
				return getMoveColor(x, y) != mask.getMoveColor(x, y);
			}
			x = rot.mX*x + rot.offsetX;
			y = rot.mY*y + rot.offsetY;
			if (x < 0 || y < 0 || x >= sizeX || y >= sizeY)
				return false;
			if (rot.invertXY) {
				return AbstractBoard.this.isSelected(y, x);
			} else {
				return AbstractBoard.this.isSelected(x, y);
			}
		}
		@Override
		public int getActiveStatus(int x, int y) {
			if (mask != null) {
				// Cells outside the mask's size count as inactive.
				if (x >= mask.getXSize() || y >= mask.getYSize()) return 0;
				return mask.getActiveStatus(x, y);
			}
			x = rot.mX*x + rot.offsetX;
			y = rot.mY*y + rot.offsetY;
			if (x < 0 || y < 0 || x >= sizeX || y >= sizeY)
				return 0;
			if (rot.invertXY) {
				return AbstractBoard.this.getActiveStatus(y, x);
			} else {
				return AbstractBoard.this.getActiveStatus(x, y);
			}
		}
		@Override
		public BoardArea getActiveBounds() {
			if (mask != null) {
				return mask.getActiveBounds();
			}
			
			BoardArea a = AbstractBoard.this.getActiveBounds();
			if (a == null) return null;
			// The two corners are mapped separately, so after a flip x1 may exceed x2;
			// BoardArea.getArea receives them in whatever order results.
			int x1 = rot.mX*a.getLowX() + rot.offsetX;
			int y1 = rot.mY*a.getLowY() + rot.offsetY;
			int x2 = rot.mX*a.getHighX() + rot.offsetX;
			int y2 = rot.mY*a.getHighY() + rot.offsetY;
			if (rot.invertXY) {
				int tmp = x1;
				x1 = y1;
				y1 = tmp;
				tmp = x2;
				x2 = y2;
				y2 = tmp;
			}
			// should never happen:
			assert(Math.min(x1, x2) >= 0 && Math.min(y1, y2) >= 0 && Math.max(x1, x2) < sizeX && Math.max(y1, y2) < sizeY);
			return BoardArea.getArea(x1, y1, x2, y2);
		}
		@Override
		public void getMoveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol) {
			// The line number maps through the fixed axis and the start through the walking axis.
			// Walking is reversed when that axis's multiplier is negative, and the axis flag flips
			// with invertXY so the outer board walks the matching direction.
			if (xLine) {
				AbstractBoard.this.getMoveLine(res, xLine ^ rot.invertXY, rot.mX*lineNro + rot.offsetX, invert ^ (rot.mY < 0), rot.offsetY+rot.mY*startCol);
			} else {
				AbstractBoard.this.getMoveLine(res, xLine ^ rot.invertXY, rot.mY*lineNro + rot.offsetY, invert ^ (rot.mX < 0), rot.offsetX+rot.mX*startCol);
			}
			if (rot.invertColor) {
				for (int ct = 0; ct < res.length; ++ct) {
					int c = res[ct];
					// Zeros are left alone so empty and off-board cells stay empty after colour
					// inversion.
					if (c > 0) {
						res[ct] = (byte)getAlterColor(c);
					}
				}
			}
		}
		@Override
		public void getActiveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int startCol) {
			if (mask != null) {
				mask.getActiveLine(res, xLine, lineNro, invert, startCol);
				return;
			}
			if (xLine) {
				AbstractBoard.this.getActiveLine(res, xLine ^ rot.invertXY, rot.mX*lineNro + rot.offsetX, invert ^ (rot.mY < 0), rot.offsetY+rot.mY*startCol);
			} else {
				AbstractBoard.this.getActiveLine(res, xLine ^ rot.invertXY, rot.mY*lineNro + rot.offsetY, invert ^ (rot.mX < 0), rot.offsetX+rot.mX*startCol);
			}
		}
		@Override
		public synchronized void getSelectedLine(boolean[] res, boolean xLine, int lineNro, boolean invert, int startCol) {
			if (mask != null) {
				getMoveLine(moveline, xLine, lineNro, invert, startCol);
				mask.getMoveLine(maskline, xLine, lineNro, invert, startCol);
				mask.getActiveLine(maskActiveline, xLine, lineNro, invert, startCol);
				// Positions past the mask line length are reported as not selected.
				for (int ct = 0; ct < res.length; ++ct) {
					res[ct] = ct < maskline.length && maskActiveline[ct] != 0 && moveline[ct] != maskline[ct];
				}
				return;
			}
			if (xLine) {
				AbstractBoard.this.getSelectedLine(res, xLine ^ rot.invertXY, rot.mX*lineNro + rot.offsetX, invert ^ (rot.mY < 0), rot.offsetY+rot.mY*startCol);
			} else {
				AbstractBoard.this.getSelectedLine(res, xLine ^ rot.invertXY, rot.mY*lineNro + rot.offsetY, invert ^ (rot.mX < 0), rot.offsetX+rot.mX*startCol);
			}
		}
	}

	/**
	 * One fixed random long per colour and cell, indexed [x][y], so coordinates passed to the hash
	 * methods must stay below 52.
	 */
	protected static final long[][] bHashTable;
	protected static final long[][] wHashTable;
	protected static final long	   initHash;
	protected static final long[]  colorTurnHash;
	
	static {
		Random r = null;
		try {
			r = SecureRandom.getInstance("SHA1PRNG");
			// Both seeds are fixed and set before any value is drawn, with the intent that every
			// run builds the same tables and hashes stay comparable.
			r.setSeed(10);
		} catch (NoSuchAlgorithmException ex) {}
		initHash = r.nextLong();
		colorTurnHash = new long[2];
		colorTurnHash[0] = r.nextLong();
		colorTurnHash[1] = r.nextLong();
		bHashTable = new long[52][52];
		wHashTable = new long[52][52];
		r.setSeed(2);
		for (int cx = 0; cx < 52; ++cx) {
			for (int cy = 0; cy < 52; ++cy) {
				bHashTable[cx][cy] = r.nextLong();
				wHashTable[cx][cy] = r.nextLong();
			}
		}
	}

	protected AbstractBoard() {}

	/**
	 * Hash code for combination of board moves and active statuses.
	 * You may use
	 * moveHashRotated() or moveHashLong() or activeMoveHashLong()
	 * for the result directly as long value.
	 * Full long values are used by getTurnHash, moveHashRotated etc.
	 * @return 32-bit combined hash value of move and active locations.
	 */
	public int activeMoveHash() {
		// Truncates the long hash to its low 32 bits.
		return (int)activeMoveHashLong();
	}

	public long initHash() {
		// Folds the size into the start value, so boards of different sizes start apart; a 19x19
		// board starts at (19 + 52*19) = 1007 times initHash.
		return (getXSize() + 52*getYSize())*initHash;
	}
	
	public long playTurnHash(int color) {
		// Colour 1 or 2 selects its entry, while 0 or a negative colour adds nothing; colours
		// above 2 are outside the two-entry table.
		if (color > 0) {
			return colorTurnHash[color-1];
		}
		return 0;
	}
	/**
	 * Hash code for combination of board moves and active statuses.
	 * @return full long value as hash result.
	 */
	public long activeMoveHashLong() {
		// Table entries are added rather than combined by order, so the result depends only on
		// which active cells hold which colour. Inactive cells and colours other than 1 and 2
		// contribute nothing.
		long h = initHash(); // initial
		int sx = getXSize();
		int sy = getYSize();
		byte[] m = new byte[sy];
		byte[] act = new byte[sy];
		for (int cx = 0; cx < sx; ++cx) {
			getActiveLine(act, true, cx, false, 0);
			getMoveLine(m, true, cx, false, 0);
			for (int cy = 0; cy < sy; ++cy) {
				if (act[cy] > 0) {
					int c = m[cy];
					if (c == 1) {
						h += bHashTable[cx][cy];
					} else if (c == 2) {
						h += wHashTable[cx][cy];
					}
				}
			}
		}
		return h;
	}

	/**
	 * Same sum as activeMoveHashLong, but every cell counts whatever its active status.
	 */
	public long moveHashLong() {
		long h = initHash(); // initial
		int sx = getXSize();
		int sy = getYSize();
		byte[] m = new byte[sy];
		for (int cx = 0; cx < sx; ++cx) {
			getMoveLine(m, true, cx, false, 0);
			for (int cy = 0; cy < sy; ++cy) {
				int c = m[cy];
				if (c == 1) {
					h += bHashTable[cx][cy];
				} else if (c == 2) {
					h += wHashTable[cx][cy];
				}
			}
		}
		return h;
	}
	
	/**
	 * Index 0 reuses the plain hash; other indices hash a RotatedBoard built from
	 * BoardTransform(r, this).
	 */
	public long moveHashRotated(int r) {
		if (r == 0) return moveHashLong();
		return rotatedBoard(new BoardTransform(r, this))
			.moveHashLong();
	}
	
	/**
	 * Tries indices 0 to 7 and keeps the largest hash, since it replaces the kept value only when
	 * a later one is greater. The rotation holder, when given, receives the index of that hash,
	 * with the first index winning on ties.
	 */
	public long moveHashRotatedMin(AtomicInteger rotation) {
		long hash = moveHashLong();
		if (rotation != null) rotation.set(0);
		for (int ct = 1; ct < 8; ++ct) {
			long h = moveHashRotated(ct);
			if (hash < h) {
				hash = h;
				if (rotation != null) rotation.set(ct);
			}
		}
		return hash;
	}
	
	public long moveHashRotatedMin() {
		return moveHashRotatedMin(null);		
	}
	
	/**
	 * Adds the turn entry for colour so the same position with different sides to play hashes
	 * differently.
	 */
	public long getTurnHash(int color) {
		return moveHashLong() + playTurnHash(color);
	}

	public long getTurnHashRotated(int color, int rotate) {
		return moveHashRotated(rotate) + playTurnHash(color);
	}
	
	public long getTurnHashRotatedMin(int color) {
		return moveHashRotatedMin() + playTurnHash(color);
	}
	
	public long getTurnHashRotatedMin(int color, AtomicInteger rotation) {
		return moveHashRotatedMin(rotation) + playTurnHash(color);
	}
	
	public boolean activeMovesEqual(Object object) {
		if (object == this) return true;
		// A non-board falls back to the inherited equals; an earlier check has already ruled out
		// this exact object.
		if (!(object instanceof AbstractBoard)) return super.equals(object);
		AbstractBoard b = (AbstractBoard) object;
		int sx = getXSize();
		int sy = getYSize();
		if (b.getXSize() != sx || b.getYSize() != sy) return false;
		int lowx = 0;
		int lowy = 0;
		int hix = sx;
		int hiy = sy;
		// When both boards report active bounds, those bounds must match and only cells inside
		// them are compared. If either has no active cells, the whole board is scanned.
		BoardArea a1 = getActiveBounds();
		if (a1 != null) {
			BoardArea a2 = b.getActiveBounds();
			if (a2 != null) {
				if (!a1.equals(a2)) return false;
				lowx = a1.getLowX();
				lowy = a1.getLowY();
				hix = a1.getHighX()+1;
				hiy = a1.getHighY()+1;
			}
		}
		byte[] m1 = new byte[sizeY];
		byte[] m2 = new byte[b.sizeY];
		byte[] act1 = new byte[sizeY];
		byte[] act2 = new byte[b.sizeY];
		for (int cx = lowx; cx < hix; ++cx) {
			getActiveLine(act1, true, cx, false, 0);
			b.getActiveLine(act2, true, cx, false, 0);
			getMoveLine(m1, true, cx, false, 0);
			b.getMoveLine(m2, true, cx, false, 0);
			for (int cy = lowy; cy < hiy; ++cy) {
				// Active status must match cell by cell, but stones are compared only where the
				// cell is active.
				boolean act = act1[cy] > 0;
				if (act != (act2[cy] > 0)) {
					return false;
				}
				if (act) {
					if (m1[cy] != m2[cy]) return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the smallest rectangle holding every active cell, or null when none is active
	 * because lx then stays above hx.
	 */
	public BoardArea getActiveBounds() {
		int lx = sizeX;
		int ly = sizeY;
		int hx = 0;
		int hy = 0;
		byte[] act = new byte[sizeY];
		for (int cx = 0; cx < sizeX; ++cx) {
			getActiveLine(act, true, cx, false, 0);
			for (int cy = 0; cy < sizeY; ++cy) {
				if (act[cy] > 0) {
					if (lx > cx) lx = cx;
					if (ly > cy) ly = cy;
					if (hx < cx) hx = cx;
					if (hy < cy) hy = cy;
				}
			}
		}
		if (lx > hx) return null;
		assert(Math.min(lx, hx) >= 0 && Math.min(ly, hy) >= 0 && Math.max(lx, hx) < sizeX && Math.max(ly, hy) < sizeY);
		return BoardArea.getArea(lx, ly, hx, hy);
	}
	
	public AbstractBoard rotatedBoard(BoardTransform r) {
		return new RotatedBoard(r);
	}

	public AbstractBoard rotatedMaskedBoard(AbstractBoard m, BoardTransform r) {
		return new RotatedBoard(m, r);
	}
	
	@Override
	public int getXSize() {
		return sizeX;
	}

	@Override
	public int getYSize() {
		return sizeY;
	}
	
	/**
	 * Swaps colour 1 and 2; every other value becomes 0.
	 */
	public static int getAlterColor(int color) {
		if (color == 1) return 2;
		if (color == 2) return 1;
		return 0;
	}
	
	public abstract int getMoveColor(int x, int y);
	
    /**
     * By default every cell is active and none is selected; subclasses override to narrow this.
     */
    public int getActiveStatus(int x, int y) {
    	return 1;
    }
    
    public boolean isSelected(int x, int y) {
    	return false;
    }

	/**
	 * Return whole line as array of byte color values.
	 * @param res - result array, must be properly allocated outside method.
	 * @param xLine - true for changing X, false for changing Y.
	 * @param lineNro - position in orthogonal dimension.
	 * @param invert - if lines should be inverted.
	 * @param pos - starting value in line-changing direction.
	 */
	public  void getMoveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int pos) {
		// With xLine true, x stays at lineNro while y walks from pos; otherwise y stays at lineNro
		// and x walks. Steps outside the board write 0, so res may be longer than the board.
		// Example: res of length 3, pos = -1, invert false gives 0 then cells 0 and 1.
		int step = invert? -1 : 1;
		if (xLine) {
			for (int ct = 0; ct < res.length; ++ct) {
				if (pos < 0 || pos >= sizeY) {
					res[ct] = 0;
				} else {
					res[ct] = (byte) getMoveColor(lineNro, pos);
				}
				pos += step;
			}
		} else {
			for (int ct = 0; ct < res.length; ++ct) {
				if (pos < 0 || pos >= sizeX) {
					res[ct] = 0;
				} else {
					res[ct] = (byte) getMoveColor(pos, lineNro);
				}
				pos += step;
			}
		}
	}
	
	/**
	 * Return whole line as array of byte active status values.
	 * @param res - result array, must be properly allocated outside method.
	 * @param xLine - true for changing X, false for changing Y.
	 * @param lineNro - position in orthogonal dimension.
	 * @param invert - if lines should be inverted.
	 * @param pos - starting value in line-changing direction.
	 */
	public void getActiveLine(byte[] res, boolean xLine, int lineNro, boolean invert, int pos) {
		// Walks the same way as getMoveLine, writing active statuses and 0 off the board.
		int step = invert? -1 : 1;
		if (xLine) {
			for (int ct = 0; ct < res.length; ++ct) {
				if (pos < 0 || pos >= sizeY) {
					res[ct] = 0;
				} else {
					res[ct] = (byte) getActiveStatus(lineNro, pos);
				}
				pos += step;
			}
		} else {
			for (int ct = 0; ct < res.length; ++ct) {
				if (pos < 0 || pos >= sizeX) {
					res[ct] = 0;
				} else {
					res[ct] = (byte) getActiveStatus(pos, lineNro);
				}
				pos += step;
			}
		}
	}
	
	/**
	 * Return whole line as array of boolean selection values.
	 * @param res - result array, must be properly allocated outside method.
	 * @param xLine - true for changing X, false for changing Y.
	 * @param lineNro - position in orthogonal dimension.
	 * @param invert - if lines should be inverted.
	 * @param pos - starting value in line-changing direction.
	 */
	public void getSelectedLine(boolean[] res, boolean xLine, int lineNro, boolean invert, int pos) {
		// Walks the same way as getMoveLine, writing false off the board.
		int step = invert? -1 : 1;
		if (xLine) {
			for (int ct = 0; ct < res.length; ++ct) {
				if (pos < 0 || pos >= sizeY) {
					res[ct] = false;
				} else {
					res[ct] = isSelected(lineNro, pos);
				}
				pos += step;
			}
		} else {
			for (int ct = 0; ct < res.length; ++ct) {
				if (pos < 0 || pos >= sizeX) {
					res[ct] = false;
				} else {
					res[ct] = isSelected(pos, lineNro);
				}
				pos += step;
			}
		}
	}
	
	/**
	 * Transform current content into given diagram.
	 * sets game conditions and configuration.
	 * @param diag to update.
	 */
	public void getAsDiagram(Diagram diag) {
		// Stones are placed for colours above 0. Each cell gets attribute 2 if active and 0
		// otherwise. The print bounds are the active bounds, which are null when no cell is
		// active.
		diag.setGameConf(this);
		diag.clearContent();
		BoardItem[][] item = diag.getBoard();

		int sx = diag.getXSize();
		int sy = diag.getYSize();

		for (int cx = 0; cx < sx; ++cx) {
			for (int cy = 0; cy < sy; ++cy) {
				int c = getMoveColor(cx, cy);
				if (c > 0) {
					BoardSetup stone = new BoardSetup();
					stone.setColor(c);
					item[cx][cy].setStone(stone);
				}
				if (getActiveStatus(cx, cy) > 0) {
					item[cx][cy].setAttributes((short)2);
				} else {
					item[cx][cy].setAttributes((short)0);
				}
			}
		}

		diag.setPrintBounds(getActiveBounds());
		diag.setPrintAreaApplied(true);
	}
	
	/**
	 * Collects selected cells in x then y order; with none selected an empty ComplexArea is
	 * returned.
	 */
	public BoardArea getActiveArea() {
		ArrayList<BoardPosition> s = null;
		for (int cx = 0; cx < getXSize(); ++cx) {
			for (int cy = 0; cy < getYSize(); ++cy) {
				if (isSelected(cx, cy)) {
					if (s == null) s = new ArrayList<BoardPosition>();
					s.add(BoardPosition.getPosition(cx, cy));
				}
			}
		}
		if (s == null) return new ComplexArea();
		return ComplexArea.createArea(s);
	}
	
	/**
	 * All stones go into one setup property on the root node, which is added only when the board
	 * holds a stone. The editor is committed in finally so it is closed even if building throws.
	 */
	public Game getAsGame() {
		Game g = new Game(sizeX, sizeY);
		GameEditor edit = g.getBackgroundEditor();
		try {
			Node n = g.getRootNode();
			BoardObjectArray<BoardSetup> moves = new BoardObjectArray<BoardSetup>();
			for (int cx = 0; cx < sizeX; ++cx) {
				for (int cy = 0; cy < sizeY; ++cy) {
					int c = getMoveColor(cx, cy);
					if (c > 0) {
						BoardSetup stone = new BoardSetup(c, BoardPosition.getPosition(cx, cy));
						moves.add(stone);
					}
				}
			}
			if (!moves.isEmpty()) {
				ValueSetup vs = new ValueSetup();
				vs.setMove(moves);
				edit.editPropertyChange(n, vs);
			}
		} finally {
			edit.commit();
		}
		return g;
	}
	
	/**
	 * Print text view of board to PrintStream.
	 * @param ps where to print.
	 */
	public void printBoard(PrintStream ps) {
		// Rows are y values. Active cells use upper-case X and O and ',' for empty; inactive cells
		// use lower case and '.'. Any other colour prints '?'. Each cell ends with '!' when
		// selected, each row ends with '*', and the dashed rules are two characters per column.
		ps.println("board:" + sizeX + " " + sizeY + " " + this.getClass().getName());
		for (int cx = 0; cx < sizeX; ++cx) {
			ps.print("--");
		}
		ps.println();
		for (int cy = 0; cy < sizeY; ++cy) {
			for (int cx = 0; cx < sizeX; ++cx) {
				int s = getMoveColor(cx, cy);
				if (getActiveStatus(cx, cy) > 0) {
					if (s == 0) {
						ps.print(",");
					} else if (s == 2) {
						ps.print("O");
					} else if (s == 1) {
						ps.print("X");
					} else {
						ps.print("?");
					}
				} else {
					if (s == 0) {
						ps.print(".");
					} else if (s == 2) {
						ps.print("o");
					} else if (s == 1) {
						ps.print("x");
					} else {
						ps.print("?");
					}
				}
				if (isSelected(cx, cy)) {
					ps.print("!");
				} else {
					ps.print(" ");
				}
			}
			ps.println("*");
		}
		for (int cx = 0; cx < sizeX; ++cx) {
			ps.print("--");
		}
		ps.println();
	}
	
	/**
	 * Print text view of board to PrintStream,
	 * marking the given position.
	 * @param ps where to print.
	 * @param pos position to mark.
	 */
	public void printBoard(PrintStream ps, BoardPosition pos) {
		printBoard(ps, pos.getX(), pos.getY());
	}
	
	/**
	 * Same layout as printBoard, but upper case marks only the given cell, and active status and
	 * selection are not shown.
	 */
	public void printBoard(PrintStream ps, int x, int y) {
		ps.println("board:" + sizeX + " " + sizeY + " " + this.getClass().getName());
		for (int cx = 0; cx < sizeX; ++cx) {
			ps.print("--");
		}
		ps.println();
		for (int cy = 0; cy < sizeY; ++cy) {
			for (int cx = 0; cx < sizeX; ++cx) {
				int s = getMoveColor(cx, cy);
				if (cx == x && cy == y) {
					if (s == 0) {
						ps.print(", ");
					} else if (s == 2) {
						ps.print("O ");
					} else if (s == 1) {
						ps.print("X ");
					} else {
						ps.print("? ");
					}					
				} else {
					if (s == 0) {
						ps.print(". ");
					} else if (s == 2) {
						ps.print("o ");
					} else if (s == 1) {
						ps.print("x ");
					} else {
						ps.print("? ");
					}
				}
			}
			ps.println();
		}
		for (int cx = 0; cx < sizeX; ++cx) {
			ps.print("--");
		}
		ps.println();
	}
}
