/*
 * Builds a plain-text listing of one diagram's board for export and the clipboard. outputBoard
 * binds the diagram to the metrics, then on each output iteration refreshes the derived metrics
 * and calls outputMoveList. outputMoveList rebuilds the shared text buffer: the header, one line
 * per board row inside the print bounds, then the footer. outputText and addClipboardData read
 * that buffer afterwards. The graphics hooks do nothing or return null, because no drawing takes
 * place.
 */
package alromex.export.moveList;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.view.BoardMetrics;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;

/**
 * Output text file context that will dump board sequences on textual format.
 */
public class MoveListMediaContext extends MediaContext {
	/** Text buffer being output */
	private StringBuilder txt;
	
	/** Configuration of generation */
	private MoveListMediaConfiguration gconf;

	/** Create context with given configuration */
	MoveListMediaContext(MoveListMediaConfiguration c) {
		super(c);
		gconf = c;
	}

	/** {@inheritDoc} */
	@Override
	public Media getMedia() {
		return MoveListMedia.getMoveListMedia();
	}

	/** Generation of one text board. */
	private void outputMoveList(Diagram d, BoardMetrics met) {
		// A fresh buffer on each call means repeated iterations replace the text rather than
		// append to it, so only the last pass survives.
		txt = new StringBuilder();
		BoardItem bi[][] = d.getBoard();
		int fnum = d.getNumberOffset();
		int lx = 0;
		int ly = 0;
		int hx = d.getXSize();
		int hy = d.getYSize();
		boolean lxb = true;
		boolean lyb = true;
		boolean hxb = true;
		boolean hyb = true;
		// The print bounds are inclusive, so each high value gets +1 to become an exclusive loop
		// limit; bounds low 2, high 8 give columns 2..8 (lx=2, hx=9).
		BoardArea ba = d.getPrintBounds();
		if (ba != null) {
			lx = Math.max(lx, ba.getLowX());
			hx = Math.min(hx, ba.getHighX() + 1);
			ly = Math.max(ly, ba.getLowY());
			hy = Math.min(hy, ba.getHighY() + 1);
			lxb = (lx == 0);
			lyb = (ly == 0);
			hxb = (hx == d.getXSize());
			hyb = (hy == d.getYSize());
		}
		
		//Determine the color of the first numbered move on the board (1 = black, 2 = white).
		int firstColor = 1;
		// This scans the whole board, not just the print bounds. If no stone shows number 1 after
		// the offset, or its color is neither 1 nor 2, firstColor stays 1.
		for (int cy = 0; cy < d.getYSize(); cy++) {
			for (int cx = 0; cx < d.getXSize(); cx++) {
				BoardItem b = bi[cx][cy];
				if (b.isViewStoneNumber() && b.getStone().getCachedNumber() - d.getNumberOffset() == 1) {
					if (b.getStone().getColor() == 1) {
						firstColor = 1;
					} else if (b.getStone().getColor() == 2) {
						firstColor = 2;
					}
				}
			}
		}
		
		// Apply header
		Object hdrData[] = { SgfTextUtil.mergeDiagramRangeTitle(d), firstColor };
		// MessageFormat fills {0} with the range title and {1} with firstColor. Single quotes in
		// the configured header act as MessageFormat quoting, not literal text.
		txt.append(MessageFormat.format(gconf.getHeader(), hdrData));

		// Each board point
		for (int cy = ly; cy < hy; cy++) {
			for (int cx = lx; cx < hx; cx++) {
				// The point code, then the stone number and label, are appended to txt for each
				// point, followed by a space.
				StringBuilder pb = new StringBuilder();
				String stoneNro = null;
				String label = null;
				if (met.isHandicapPoint(cx, cy))
					pb.append("h");
				BoardItem b = bi[cx][cy];
				if (b.getStone() != null) {
					// Any stone color other than 1 is written as white.
					if (b.getStone().getColor() == 1) {
						pb.append("b");
					} else {
						pb.append("w");
					}
					if (b.isViewStoneNumber()) {
						int nro = b.getStone().getCachedNumber() - fnum;
						stoneNro = Integer.toString(nro);
						if (b.getStone().getColor() == 1) {
							pb.append("B");
						} else {
							pb.append("W");
						}
					}
				}
				if (b.getSymbol() != null) {
					// Symbol codes 1 to 5 each add one letter; any other code adds nothing.
					if (b.getSymbol().getSymbol() == 3) {
						pb.append("t");
					} else if (b.getSymbol().getSymbol() == 2) {
						pb.append("c");
					} else if (b.getSymbol().getSymbol() == 4) {
						pb.append("r");
					} else if (b.getSymbol().getSymbol() == 1) {
						pb.append("x");
					} else if (b.getSymbol().getSymbol() == 5) {
						pb.append("s");
					}
				}
				// An explicit one-character label takes precedence over the auto label, and labels
				// of any other length are not written.
				if (b.getLabel() != null && b.getLabel().getLabel() != null 
				         && b.getLabel().getLabel().length() == 1) {
					pb.append("L");
					label = b.getLabel().getLabel().toLowerCase();
				} else if (b.getAutoLabel() != null 
				         && b.getAutoLabel().length() == 1) {
					label = b.getAutoLabel().toLowerCase();
					pb.append("L");
				}
				txt.append(pb);
				if (stoneNro != null)
					txt.append(stoneNro);
				if (label != null)
					txt.append(label);
				txt.append(" ");
			}
			// Each row ends with a newline after the trailing space of its last point.
			txt.append("\n");
		}
		txt.append(gconf.getFooter());
	}

	/** {@inheritDoc} */
	@Override
	public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
		met.setDiagram(d);
		// endPaint is empty here, so each pass only rebuilds txt.
		for (int ct = 0; ct < outputIterations(); ct++) {
			setOutputIteration(ct);
			met.updateDerived(this);
			outputMoveList(d, met);
			endPaint();
		}
		// No drawn area exists for text output, so no bounds are returned.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void startPaint(double x, double y) {
	}

	/** {@inheritDoc} */
	@Override
	public Graphics2D getGraphics2D() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void endPaint() {
	}

	/** {@inheritDoc} */
	@Override
	public void addClipboardData(Selection sel) {
		// The clipboard gets exactly the text that outputText returns, including the error string
		// if no board was output.
		sel.addFlavor(DataFlavor.stringFlavor, outputText());
	}

	/** {@inheritDoc} */
	@Override
	public void deletePaint() {
	}

	/** {@inheritDoc} */
	@Override
	public String outputText() {
		// txt stays null until outputBoard has run at least once.
		if (txt == null) {
			return "<AlroMex 2 Internal Error>";
		} else {
			return txt.toString();
		}
	}

}
