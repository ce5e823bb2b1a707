package alromex.gui.print;

import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.util.FontFallbackCharIterator;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.Graphics2DMedia;
import alromex.gui.view.PaintArea;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.OutputStream;

import net.alromex.export.DrawRect;
import net.alromex.export.DrawStatus;
import net.alromex.export.Header;
import net.alromex.export.NodeComments;
import net.alromex.export.Page;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

/**
 * Prints the collected diagrams and comments on pages: the content is divided into pages (and
 * columns) for the page format, and each page is drawn through the "Printing" graphics medium.
 * It is also the base of the text and document exports, which walk the same content node by node
 * with iterate instead of dividing it into pages.
 */
public class PrintContext extends ExportContext implements Printable {
	/**
	 * Comment text, the bold key labels and the smaller header and footer lines.
	 */
	protected Font textFont = new Font(Font.SERIF, Font.PLAIN, 10);
	/**
	 * deriveFont gives a new font, so a later change of textFont does not change keyFont.
	 */
	protected Font keyFont = textFont.deriveFont(Font.BOLD);
	protected Font headerFont = new Font(Font.SERIF, Font.ITALIC, 8);

	/**
	 * Width kept for the key labels of short values (e.g. "Black player"), in points.
	 */
	protected double keyIndent = 72;

	/**
	 * Gap between two columns, in points.
	 */
	protected double columnSpace = 18;

	/**
	 * Imageable area the current pages were divided for; null before the first division.
	 */
	private Rectangle2D pageArea;

	/**
	 * Measures diagrams and text while the pages are divided, before any Graphics exists.
	 */
	private MediaContext measureContext;

	/**
	 * One laid out line of text on a page; its area's y is the top of the line.
	 */
	static class TextLine {
		final String text;
		final Font font;
		final double ascent;

		TextLine(String text, Font font, double ascent) {
			this.text = text;
			this.font = font;
			this.ascent = ascent;
		}
	}

	public PrintContext() {
	}

	/**
	 * A printer is no export generation, so there is none.
	 */
	@Override
	public ExportGeneration getGeneration() {
		return null;
	}

	@Override
	public int getPageCount(PageFormat pageFormat) {
		paginate(pageFormat);
		// Pagination runs before counting, so the count matches the current content and page
		// format.
		return pages.size();
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pnro) throws PrinterException {
		paginate(pageFormat);
		// A page number outside 0 to pages.size() - 1 tells the job that printing is over.
		if (pnro < 0 || pnro >= pages.size())
			return Printable.NO_SUCH_PAGE;
		drawPage((Graphics2D) graphics, pages.get(pnro), pnro);
		return Printable.PAGE_EXISTS;
	}

	protected MediaContext getMeasureContext() {
		// Created once and kept, so every measurement uses the same print configuration.
		if (measureContext == null) {
			MediaFactory mf = MediaFactory.getFactory();
			measureContext = mf.getGraphicsMedia().createContext(mf.getPrintConfiguration());
		}
		return measureContext;
	}

	/**
	 * Divides the content into pages for the imageable area of the page format. The division is
	 * kept until the content changes or a page format with another imageable area is given.
	 */
	protected void paginate(PageFormat pf) {
		Rectangle2D area = new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(),
				pf.getImageableWidth(), pf.getImageableHeight());
		// Rectangle2D.equals compares coordinates, so a new PageFormat with the same imageable
		// area keeps the division.
		if (!paginationNeeded && area.equals(pageArea))
			return;
		clearPagination();
		pageArea = area;
		// A new division starts with no diagram to refer back to.
		lastDiagram = null;
		DrawStatus ds = new DrawStatus();
		ds.init(area.getMinX(), area.getMinY(), area.getMaxX(), area.getMaxY(), keyIndent,
				columns, columnSpace);
		// The header and footer take one line each and half a line of space towards the content.
		double lineHeight = getLineHeight(headerFont);
		// With a header line height of 10 points, the header takes 15 points; 0 leaves the full
		// height to the content.
		ds.setHeaderHeight(printHeader ? 1.5 * lineHeight : 0);
		ds.setFooterHeight(printFooter ? 1.5 * lineHeight : 0);
		dividePages(ds);
		paginationNeeded = false;
	}

	private double getLineHeight(Font font) {
		TextLayout layout = new TextLayout("Xg", font, getMeasureContext().getFontRenderContext());
		// The distance from one baseline to the next.
		return layout.getAscent() + layout.getDescent() + layout.getLeading();
	}

	/**
	 * Every diagram is measured for the page: its size is limited to one column and the height
	 * between header and footer.
	 */
	@Override
	protected BoardMetrics updateDiagramMetrics(DrawStatus ds, Diagram inp) {
		BoardMetrics met = diagramMetrics.get(inp);
		// A comment's diagram may have come without metrics of its own; it is measured like the
		// other diagrams.
		if (met == null && !diagramMetrics.isEmpty())
			met = diagramMetrics.values().iterator().next();
		if (met == null)
			met = new BoardMetrics();
		met.setDiagram(inp);
		// The width is that of one column between xStart and xEnd.
		met.setLimitXSize(ds.getxEnd() - ds.getxStart());
		met.setLimitYSize(ds.getyEnd() - ds.getyStart());
		met.updateDerived(getMeasureContext());
		return met;
	}

	/**
	 * Lays out the text line by line from the current position: beside a diagram or reference
	 * the lines start right of it, below it they use the whole column width again. A line that
	 * does not fit starts a new column or page.
	 * 
	 * @return true when the text went on to a new column or page, where the position of a key
	 *         label laid out before no longer applies
	 */
	@Override
	protected boolean layoutCommentText(DrawStatus ds, String key, String value, double indent) {
		// A null or empty value lays out nothing and reports no new page.
		if (value == null || value.length() == 0)
			return false;
		boolean newPage = false;
		FontRenderContext frc = getMeasureContext().getFontRenderContext();
		LineBreakMeasurer measurer = new LineBreakMeasurer(
				new FontFallbackCharIterator(value, textFont), frc);
		while (measurer.getPosition() < value.length()) {
			ds.checkLimitChange();
			double x = ds.getxLoLimit() + indent;
			int start = measurer.getPosition();
			// At least 1, even when the indent reaches past the right limit; nextLayout always
			// moves on by at least one character, so the loop ends.
			TextLayout layout = measurer.nextLayout((float) Math.max(1, ds.getxHiLimit() - x));
			double height = layout.getAscent() + layout.getDescent() + layout.getLeading();
			// A column that is still empty takes the line even if it is too high.
			if (ds.getyCurrent() + height > ds.getyEnd() && ds.getyCurrent() > ds.getyStart()) {
				newPage(ds);
				newPage = true;
				// The new column may be wider or narrower, so the line is measured again.
				measurer.setPosition(start);
				continue;
			}
			// The line runs from start up to the measurer's new position.
			String line = value.substring(start, measurer.getPosition());
			ds.getPage().add(new TextLine(line, textFont, layout.getAscent()),
					new DrawRect(x, ds.getyCurrent(), layout.getAdvance(), height));
			ds.addYCurrent(height);
		}
		return newPage;
	}

	/**
	 * Lays out a key label left of its value, from y down, without moving the current position;
	 * labels wider than the key indent are wrapped.
	 * 
	 * @return the y below the label
	 */
	@Override
	protected double layoutKeyText(DrawStatus ds, String text, double y) {
		FontRenderContext frc = getMeasureContext().getFontRenderContext();
		LineBreakMeasurer measurer = new LineBreakMeasurer(
				new FontFallbackCharIterator(text, keyFont), frc);
		// The label gets the key indent less the gap before the text, at least 1.
		float width = (float) Math.max(1, ds.getxIndent() - refToTextGap);
		while (measurer.getPosition() < text.length()) {
			int start = measurer.getPosition();
			TextLayout layout = measurer.nextLayout(width);
			double height = layout.getAscent() + layout.getDescent() + layout.getLeading();
			// After a new page the line is placed there, even if it is still too high, so the loop
			// cannot repeat.
			if (y + height > ds.getyEnd()) {
				newPage(ds);
				y = ds.getyCurrent();
			}
			String line = text.substring(start, measurer.getPosition());
			ds.getPage().add(new TextLine(line, keyFont, layout.getAscent()),
					new DrawRect(ds.getxLoLimit(), y, layout.getAdvance(), height));
			// Only y moves; the current position of ds is left as it was.
			y += height;
		}
		return y;
	}

	/**
	 * Draws everything on one page in the order it was laid out.
	 */
	protected void drawPage(Graphics2D g, Page page, int pnro) {
		g.setColor(Color.black);
		for (Object obj : page.getAll()) {
			DrawRect r = page.getObjectArea(obj);
			if (obj instanceof Diagram) {
				drawDiagram(g, (Diagram) obj, r);
			} else if (obj instanceof BoardItem) {
				drawReference(g, (BoardItem) obj, r);
			} else if (obj == page.getHeader() || obj == page.getFooter()) {
				drawHeader(g, page, (Header) obj, r, pnro);
			} else if (obj instanceof TextLine) {
				drawText(g, (TextLine) obj, r);
			}
		}
	}

	/**
	 * Creates a printing context whose origin is the top left corner of the area.
	 */
	private MediaContext createAreaContext(Graphics2D g, DrawRect r) {
		// A copy, so the translation stays off the page's Graphics; each caller disposes of it.
		Graphics2D gg = (Graphics2D) g.create();
		gg.translate(r.x, r.y);
		return Graphics2DMedia.createContext("Printing", gg);
	}

	protected void drawDiagram(Graphics2D g, Diagram d, DrawRect r) {
		MediaContext mc = createAreaContext(g, r);
		mc.outputBoard(d, diagramMetrics.get(d));
		mc.getGraphics2D().dispose();
	}

	/**
	 * Draws the stone of a move reference as it looks in its diagram.
	 */
	protected void drawReference(Graphics2D g, BoardItem item, DrawRect r) {
		// A reference item is drawn with the diagram it belongs to, and with that diagram's
		// metrics.
		Diagram d = boDiagrams.get(item);
		MediaContext mc = createAreaContext(g, r);
		mc.outputBoard(d, diagramMetrics.get(d), item);
		mc.getGraphics2D().dispose();
	}

	/**
	 * The header shows its left text (the players); the footer shows the page number at the
	 * right.
	 */
	protected void drawHeader(Graphics2D g, Page page, Header h, DrawRect r, int pnro) {
		MediaContext mc = createAreaContext(g, r);
		mc.setFont(0, headerFont);
		double ascent = new TextLayout("Xg", headerFont, mc.getFontRenderContext()).getAscent();
		// The header line sits at the top of its area, the footer line at the bottom.
		double base = (h == page.getHeader()) ? ascent : r.height - getLineHeight(headerFont)
				+ ascent;
		String left = h.getLeftText();
		if (left != null && left.length() > 0)
			mc.printAligned(0, base, 0, -1, left, 0);
		if (h == page.getFooter())
			mc.printAligned(r.width, base, 1, -1, Integer.toString(pnro + 1), 0);
		mc.getGraphics2D().dispose();
	}

	protected void drawText(Graphics2D g, TextLine line, DrawRect r) {
		MediaContext mc = createAreaContext(g, r);
		mc.setFont(0, line.font);
		mc.printAligned(0, line.ascent, 0, -1, line.text, 0);
		mc.getGraphics2D().dispose();
	}

	/**
	 * Returns the id of the diagram area (board, title, coordinates...) at the given page
	 * position, or null when no diagram is there.
	 */
	public String findAreaId(PageFormat pf, int pnro, double x, double y) {
		paginate(pf);
		if (pnro < 0 || pnro >= pages.size())
			return null;
		Page page = pages.get(pnro);
		for (Object obj : page.getAll()) {
			DrawRect r = page.getObjectArea(obj);
			// The right and bottom edges are left out, so a point on a shared edge hits only one
			// diagram.
			if (obj instanceof Diagram && x >= r.x && x < r.getMaxX() && y >= r.y
					&& y < r.getMaxY()) {
				Diagram d = (Diagram) obj;
				BoardMetrics met = diagramMetrics.get(d);
				// The metrics are shared by the diagrams, so they are laid out for this one first.
				met.setDiagram(d);
				met.updateDerived(getMeasureContext());
				// Hit testing works in coordinates relative to the diagram's top left corner.
				PaintArea pa = met.findHit(x - r.x, y - r.y);
				return (pa != null) ? pa.getId() : null;
			}
		}
		return null;
	}

	/**
	 * Walks the content node by node in reading order: iterateGameChange is called whenever the
	 * game changes (and once with a null game after the last node), iterateNode for every node.
	 * Diagrams are numbered from the one after diagramNro before their node is passed on.
	 */
	protected void iterate(MediaContext mc) throws IOException {
		Game gOld = null;
		// Starts at -1, so the first game gets number 0.
		int gnro = -1;
		lastDiagram = null;
		for (Node n : nodes) {
			NodeComments nc = nodeContent.get(n);
			// Nodes without content are skipped and never cause a game change.
			if (nc == null)
				continue;
			Game g = nc.getGame();
			if (g != gOld) {
				gnro++;
				iterateGameChange(mc, g, gnro, nc, gOld);
				gOld = g;
			}
			// Counted before iterateNode, so iterateNode sees the diagram's own number.
			if (nc.getDiagram() != null)
				diagramNro++;
			iterateNode(mc, nc);
		}
		// Only when a node was passed on; gnro + 1 is then the number of games.
		if (gOld != null)
			iterateGameChange(mc, null, gnro + 1, null, gOld);
	}

	/**
	 * Called by iterate when the game changes: g is the new game (null after the last node), gnro
	 * its number from 0, nc its first node and gOld the previous game (null before the first).
	 * Here a diagram of the previous game is no longer referred back to.
	 */
	protected void iterateGameChange(MediaContext mc, Game g, int gnro, NodeComments nc,
			Game gOld) throws IOException {
		lastDiagram = null;
	}

	/**
	 * Called by iterate for every node. Here the node's diagram, if any, is written as a media
	 * file of its own, named after the diagram: media writing to a stream get the file, text
	 * media have their text written to it as UTF-8.
	 */
	protected void iterateNode(MediaContext mc, NodeComments nc) throws IOException {
		Diagram d = nc.getDiagram();
		if (d == null)
			return;
		OutputStream out = getMediaOutputStream(mc, d, "");
		try {
			int outputs = mc.getOutputOptions();
			if ((outputs & Media.OUTPUT_STREAM) != 0)
				mc.setStream(out);
			mc.outputBoard(d, diagramMetrics.get(d));
			if ((outputs & Media.OUTPUT_STREAM) == 0 && (outputs & Media.OUTPUT_TEXT) != 0)
				out.write(mc.outputText().getBytes("UTF-8"));
			mc.deletePaint();
			out.flush();
		} finally {
			// The file is closed even when writing fails.
			out.close();
		}
	}
}
