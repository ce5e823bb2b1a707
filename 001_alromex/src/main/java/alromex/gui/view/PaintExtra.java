/*
 * Bundles the point and area board regions, selected objects and per-position labels that are
 * passed together when painting or changing a game or diagram.
 */
package alromex.gui.view;

import java.util.HashMap;
import java.util.Set;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

/**
 * Extra properties used when painting (or changing) game or diagram.
 */
class PaintExtra
	{
	final BoardArea points;
	final BoardArea areas;
	final Set<BoardObject> selected;
	final HashMap<BoardPosition, String> varLabels;

	/**
	 * Keeps the given references as they are, without copying, so later changes to the passed
	 * collections show through these fields.
	 */
	PaintExtra(BoardArea p, BoardArea a, Set<BoardObject> s, HashMap<BoardPosition, String> v)
		{
		points=p;
		areas=a;
		selected=s;
		varLabels=v;
		}
	}
