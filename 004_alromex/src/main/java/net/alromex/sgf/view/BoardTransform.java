/*
 * Maps board coordinates with an affine step: each axis is multiplied by 1 or -1 and shifted by an
 * offset, then the axes are optionally swapped and stone colors optionally exchanged. Instances
 * are immutable. They are built from flag bits and a board size, from a plain shift, by composing
 * two transforms, or by inverting one. The rotate methods apply the mapping to a byte array, to a
 * position with a check against the board size, or to a position without that check.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

public class BoardTransform {
	public static final int TYPE_TRANS_MIRROR_X = 0;
	public static final int TYPE_TRANS_MIRROR_Y = 1;
	public static final int TYPE_TRANS_ROTATE_90 = 2;
	public static final int TYPE_TRANS_ROTATE_180 = 3;
	public static final int TYPE_TRANS_ROTATE_270 = 4;
	/**
	 * Indexed by the TYPE_TRANS_ codes; for example, the 90 degree entry is a y flip followed by
	 * an axis swap. The later constants can be used here through qualified names because they are
	 * compile-time constants.
	 */
	public static final int[] ROTATION_TYPES = {
		BoardTransform.ROTATE_X,
		BoardTransform.ROTATE_Y,
		BoardTransform.ROTATE_Y+BoardTransform.ROTATE_XY,
		BoardTransform.ROTATE_X+BoardTransform.ROTATE_Y,
		BoardTransform.ROTATE_X+BoardTransform.ROTATE_XY,
	};
	/**
	 * Flag bits combined in the int passed to the flag constructor. ROTATE_AFFINE_MAX and
	 * ROTATE_ALL_MAX are each one past the largest combination without and with the color bit.
	 */
	public static final int ROTATE_X = 0x01;
	public static final int ROTATE_Y = 0x02;
	public static final int ROTATE_XY = 0x04;
	public static final int ROTATE_COLOR = 0x08;
	public static final int ROTATE_AFFINE_MAX = ROTATE_COLOR;
	public static final int ROTATE_ALL_MAX = ROTATE_COLOR*2;
	/**
	 * Swaps the x and y axes; needs no board size.
	 */
	public static final BoardTransform TRANS_ROTATEXY = new BoardTransform(ROTATE_XY, null);

	public final byte mX;
	public final byte mY;
	public final byte offsetX;
	public final byte offsetY;
	public final boolean invertXY;
	public final boolean invertColor;

	/**
	 * Pure shift, with no flip, swap or color change.
	 */
	public BoardTransform(int dx, int dy) {
		mX = 1;
		mY = 1;
		this.offsetX = (byte) dx;
		this.offsetY = (byte) dy;
		invertXY = false;
		invertColor = false;
	}
	/**
	 * A flip maps x to size-1-x, so on a 19 by 19 board 0 becomes 18. size is read only when a
	 * flip bit is set, which is why TRANS_ROTATEXY can pass null. With ROTATE_Y plus ROTATE_XY on
	 * a 19 by 19 board, (0,0) becomes (0,18) and then (18,0).
	 */
	public BoardTransform(int r, GameConf size) {
		if((r & ROTATE_X) != 0) {
			offsetX = (byte) (size.getXSize()-1);
			mX = (byte) -1;
		} else {
			offsetX = 0;
			mX = 1;
		}
		if((r & ROTATE_Y) != 0) {
			offsetY = (byte)(size.getYSize()-1);
			mY = (byte) -1;
		} else {
			offsetY = 0;
			mY = 1;
		}
		invertXY = (r & ROTATE_XY) != 0;
		invertColor = (r & ROTATE_COLOR) != 0;
	}
	/**
	 * The multipliers multiply, crossed over when r1 swaps axes. The swap and color flags combine
	 * by exclusive or, so two swaps or two color exchanges cancel.
	 */
	public BoardTransform(BoardTransform r1, BoardTransform r2) {
		if(r1.invertXY) {
			mX = (byte) (r1.mX*r2.mY);
			mY = (byte) (r1.mY*r2.mX);
			offsetX = (byte) (r1.offsetX+r1.mX*r2.offsetY);
			offsetY = (byte) (r1.offsetY+r1.mY*r2.offsetX);
		} else {
			mX = (byte) (r1.mX*r2.mX);
			mY = (byte) (r1.mY*r2.mY);
			offsetX = (byte) (r1.offsetX+r1.mX*r2.offsetX);
			offsetY = (byte) (r1.offsetY+r1.mY*r2.offsetY);
		}
		invertXY = r1.invertXY ^ r2.invertXY;
		invertColor = r1.invertColor ^ r2.invertColor;
	}
	private BoardTransform(BoardTransform r) {
		// Inverse of x' = mX*x + offsetX is x = mX*x' - mX*offsetX (mX is 1 or -1)
		invertXY = r.invertXY;
		// With a swap, the multipliers and offsets trade axes. A flip with offset 18 is its own
		// inverse, since -(-1)*18 = 18.
		if(invertXY) {
			mX = r.mY;
			mY = r.mX;
			offsetX = (byte) (-r.mY*r.offsetY);
			offsetY = (byte) (-r.mX*r.offsetX);
		} else {
			mX = r.mX;
			mY = r.mY;
			offsetX = (byte)(-r.mX*r.offsetX);
			offsetY = (byte)(-r.mY*r.offsetY);
		}
		invertColor = r.invertColor;
	}
	
	/**
	 * The BoardTransform r2 which is the inverse of this will also have
	 * 		identity.rotate(p) = r2.rotate(this.rotate(p)) 
	 */
	public BoardTransform inverse() {
		BoardTransform r = new BoardTransform(this);
		return r;
	}
	
	/**
	 * Changes the array in place. A third element, when present, is treated as a color and
	 * exchanged when invertColor is set.
	 */
	public void rotate(byte[] c) {
		c[0] = (byte) (mX*c[0] + offsetX);
		c[1] = (byte) (mY*c[1] + offsetY);
		if(invertXY) {
			byte tmp = c[0];
			c[0] = c[1];
			c[1] = tmp;
		}
		if(invertColor && c.length > 2) {
			c[2] = (byte) AbstractBoard.getAlterColor(c[2]);
		}
	}
	/**
	 * A pass comes back unchanged; a point that lands outside the board returns null.
	 */
	public BoardPosition rotate(BoardPosition pos,GameConf conf) {
		if(pos.isPass())
			return pos;
		byte c0 = (byte) (mX*pos.getX() + offsetX);
		byte c1 = (byte) (mY*pos.getY() + offsetY);
		if(invertXY) {
			byte tmp = c0;
			c0 = c1;
			c1 = tmp;
		}
		if(c0 < 0 || c0 >= conf.getXSize() 
				|| c1 < 0 || c1 >= conf.getYSize() ) 
			return null;
		return BoardPosition.getPosition(c0, c1);
	}

	/**
	 * Same as rotate, but the point is not checked against a board size.
	 */
	public BoardPosition rotateNolimit(BoardPosition pos) {
		if(pos.isPass())
			return pos;
		int c0 = mX*pos.getX() + offsetX;
		int c1 = mY*pos.getY() + offsetY;
		return invertXY ? BoardPosition.getPosition(c1, c0) : BoardPosition.getPosition(c0, c1);
	}

	public int rotateColor(int c) {
		if(invertColor)
			return AbstractBoard.getAlterColor(c);
		return c;
	}

	/**
	 * Unlike rotate, this treats a pass as not rotatable.
	 */
	public boolean canRotate(BoardPosition pos,GameConf conf) {
		if(pos.isPass())
			return false;
		return rotate(pos, conf) != null;
	}
	@Override
	public String toString() {
		return "BoardTransform:mX="+mX+",mY="+mY+",offsetX="+offsetX+",offsetY="+offsetY+",invertXY="+invertXY+",invertColor="+invertColor;
	}
	@Override
	public boolean equals(Object object) {
		if(!(object instanceof BoardTransform))
			return false;
		BoardTransform t = (BoardTransform)object;
		return t.mX == mX && t.mY==mY && t.offsetX == offsetX && t.offsetY==offsetY && t.invertColor == invertColor && t.invertXY==invertXY;
	}
	/**
	 * Equal transforms give equal hashes, because every field compared in equals feeds into the
	 * value.
	 */
	@Override
	public int hashCode() {
		int c = 4*(mX+2*(mY+64*(offsetX+64*offsetY)));
		if(invertColor) c++;
		if(invertXY) c+=2;
		return c;
	}
	
}
