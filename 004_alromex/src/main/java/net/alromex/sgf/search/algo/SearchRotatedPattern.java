package net.alromex.sgf.search.algo;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Class to hold search pattern for one of 4 possible rotation
 */
 class SearchRotatedPattern extends AbstractBoard {
	protected boolean invX;
	protected boolean invY;
	protected int rotation;
	int[][] state;
	int[][] active;
	int[] initialMatch;
	BoardTransform transform;
	
	SearchRotatedPattern(PartialBoard partial) {
		this.sizeX = partial.getXSize();
		this.sizeY = partial.getYSize();
		state = new int[sizeX][sizeY];
		active = new int[sizeX][sizeY];
		initialMatch = new int[3];
		
		// check and get rotation to original pattern
		int limXlo = Integer.MAX_VALUE;
		int limYlo = Integer.MAX_VALUE;
		int limXhi = 0;
		int limYhi = 0;
		for (int cx=0; cx < sizeX; cx++) {
			for (int cy=0; cy < sizeY; cy++) {
				int act = partial.getActiveStatus(cx, cy);
				if (act > 0) {
					limXlo = Math.min(cx, limXlo);
					limYlo = Math.min(cy, limYlo);
					limXhi = Math.max(cx, limXhi);
					limYhi = Math.max(cy, limYhi);
				}
			}
		}
		// Each axis is mirrored when the active area lies closer to the far edge than to the near
		// one, so the stored pattern always hugs the low corner. Example: sizeX 19, active x from
		// 14 to 16 gives 14 > 2, so invX is set.
		invX = limXlo > sizeX - 1 - limXhi;
		invY = limYlo > sizeY - 1 - limYhi;
		// Bit 0 is the x mirror and bit 1 the y mirror, so the rotation runs 0..3. It is passed to
		// BoardTransform to map the pattern back to the original orientation.
		rotation = (invX ? 1 : 0) | (invY ? 2 : 0);
		
		// transfer pattern for rotation
		for (int cx=0; cx < sizeX; cx++) {
			for (int cy=0; cy < sizeY; cy++) {
				int x = invX ? sizeX - 1 - cx : cx;
				int y = invY ? sizeY - 1 - cy : cy;
				int act = partial.getActiveStatus(cx, cy);
				active[x][y] = act;
				if (act > 0) {
					int color = partial.getMoveColor(cx, cy);
					state[x][y] = color;
					// Sums the active weights per colour, so initialMatch needs an index for every
					// value getMoveColor can return (0..2).
					initialMatch[color] += act;
				}
			}
		}
		// Built last, because the transform reads this board and the arrays must be filled first.
		transform = new BoardTransform(rotation, this);
	}

	public BoardTransform getPatternRotation() {
		return transform;
	}
	
	/**
	 * Uses the same rotation as the pattern but is bound to another board.
	 */
	public BoardTransform getPatternRotation(AbstractBoard board) {
		return new BoardTransform(rotation, board);
	}

	/**
	 * @return Reports a color for board position.
	 */
	@Override
	public int getMoveColor(int x, int y) {
		return state[x][y];
	}

	/**
	 * Returns the active status of a position of the rotated pattern.
	 * 
	 * @param x
	 *            - position x
	 * @param y
	 *            - position y
	 */
	@Override
	public int getActiveStatus(int x, int y) {
		return active[x][y];
	}

	
}
