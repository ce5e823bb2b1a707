/*
 * Builds a copy of the search pattern, mirrored along x and/or y as the fixed-side bits from
 * initFixed demand, keeping each cell's colour and active status in plain arrays. It also totals,
 * per colour, the status weights of the cells whose status exceeds 1.
 */
package net.alromex.sgf.search.algo;

import net.alromex.engine.board.PartialBoard;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.BoardTransform;

/**
 * Class tracks and handle pattern rotation changes.
 */
class SearchRotatedPattern extends AbstractBoard {

	private final BoardTransform transform;
	private final int rotation;

	int[][] state;
	int[][] active;
	int[] initialMatch;

	SearchRotatedPattern(SearchPatternBoard sb) {
		PartialBoard b = sb.getPattern();

		sizeX = b.getXSize();
		sizeY = b.getYSize();

		state = new int[sizeX][sizeY];
		active = new int[sizeX][sizeY];
		initialMatch = new int[3];
		
		int fixed = sb.initFixed(b,sb.getFixedSides());
		boolean invX=false,   invY=false;
		// X is mirrored only when bit 4 is set and bit 1 is not: fixed=4 mirrors, fixed=5 does
		// not. Y uses bits 8 and 2 the same way.
		if( (fixed & 1) ==0) {
			invX= (fixed & 4) !=0;
		}
		if( (fixed & 2) ==0) {
			invY= (fixed & 8) !=0;
		}
		// 1 marks the x mirror, 2 the y mirror; both give 3.
		rotation = (invX?1:0)+(invY ? 2:0);
		transform = new BoardTransform(rotation, this);
		
		for(int cx=0;cx<sizeX;cx++) for(int cy=0;cy<sizeY;cy++) {
			int x = ( invX ? sizeX-1-cx : cx);
			int y = ( invY ? sizeY-1-cy : cy);
			int act = b.getActiveStatus(cx, cy);
			active[x][y]= act;
				if(act>0) {
					int s = b.getMoveColor(cx, cy);
					state[x][y] = s;
					// Cells with status 1 are active but add nothing to the colour totals.
					if(act>1)
						initialMatch[s]+=act;				
				}
		}
	}
	
	public BoardTransform getPatternRotation() {
		return this.transform;
	}

	public BoardTransform getPatternRotation(GameConf b) {
		return new BoardTransform(rotation, b);
	
	}


	@Override
	public int getMoveColor(int x, int y) {
		return state[x][y];
	}

	@Override
	public int getActiveStatus(int x, int y) {
		return active[x][y];
	}
	
}
