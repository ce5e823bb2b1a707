package net.alromex.sgf.search;

import java.util.List;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.view.AbstractBoard;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;

/**
 * Wrapper of a board, so that the positions of a search deviation are 
 * available as selected area and position list of the diagram.
 */
public abstract class MatchDiagramSource implements DiagramSource {
	
	protected AbstractBoard board;
	protected Diagram diag;
	protected ComplexArea selected;
	
	protected MatchDeviation dev;
	
	/**
	 * Create a source wrapping an abstract board.
	 * 
	 * @param b  Board to wrap 
	 */
	public MatchDiagramSource(AbstractBoard b) {
		board = b;
	}
	
	/**
	 * Create a source wrapping an abstract board with a specific search deviation.
	 * 
	 * @param b    Board to wrap 
	 * @param dev  Search deviation to show 
	 */
	public MatchDiagramSource(AbstractBoard b, MatchDeviation dev) {
		this(b);
		this.dev = dev;
	}
	

	@Override
	public ComplexArea getSelected() {
		// Without a deviation there is nothing to select, and callers get null rather than an
		// empty area.
		if (dev == null)
			return null;
		// The area is built once and cached, since the deviation of this source never changes
		// after construction.
		if (selected == null)
			selected = ComplexArea.createArea(dev.getPositions());
		return selected;
	}
	
	public List<BoardPosition> getPositions() {
		if (dev == null)
			return null;
		// Unlike the selected area, this list keeps move order and is rebuilt on every call.
		return dev.getPositionList();
	}
	
}
