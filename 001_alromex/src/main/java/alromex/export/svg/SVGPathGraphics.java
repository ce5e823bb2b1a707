package alromex.export.svg;

import alromex.gui.view.GraphicsSimple;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Graphics2D implementation that writes SVG through an SVGExportConvert. Fills and clips become
 * SVG paths, strokes of a BasicStroke are stroked by the viewer, and text can be written as SVG
 * text (printAligned).
 */
public class SVGPathGraphics extends GraphicsSimple {

	private final SVGExportConvert conv;

	/**
	 * @param conv the writer of the SVG document
	 * @param context the media context this graphics paints for
	 */
	public SVGPathGraphics(SVGExportConvert conv, SVGMediaContext context) {
		super();
		this.conv = conv;
	}

	/**
	 * A null color writes a shape that is not painted; fully transparent colors write nothing.
	 */
	@Override
	protected void deviceFill(PathIterator pathIter, Color color) {
		// A null color still goes through, because it writes an unpainted shape that takes pointer
		// events.
		if (color != null && color.getAlpha() == 0)
			return;
		conv.fill(pathIter, color);
	}

	@Override
	protected void deviceClip(PathIterator pathIter) {
		conv.clip(pathIter);
	}

	/**
	 * A BasicStroke is stroked by the viewer under the current transform; other strokes are
	 * filled as outlines.
	 */
	@Override
	public void draw(Shape s) {
		Stroke stroke = getStroke();
		if (!(stroke instanceof BasicStroke)) {
			super.draw(s);
			return;
		}
		// The clip has to be written before the stroke so that the stroke lands inside the clip
		// group.
		validateClip();
		Color c = getDrawColor();
		if (c.getAlpha() == 0)
			return;
		// With the null transform the path stays in user coordinates, and the current transform is
		// written as an attribute instead.
		conv.stroke(getTransform(), (BasicStroke) stroke, s.getPathIterator(null), c);
	}

	/**
	 * Writes the text as SVG text in the current font. The alignment is that of
	 * MediaContext.printAligned: fx and fy place the text box relative to (x, y), trailing spaces
	 * are not counted, and a negative fx or fy puts the start or the baseline at x or y.
	 * 
	 * @return false if the font cannot show a character; the caller then draws the text itself
	 */
	public boolean printAligned(double x, double y, double fx, double fy, String str) {
		Font f = getFont();
		// canDisplayUpTo returns -1 only if the font can show every character.
		if (f.canDisplayUpTo(str) >= 0)
			return false;
		int end = str.length();
		// Trailing spaces are dropped, so an all-whitespace string draws nothing and still counts
		// as done.
		while (end > 0 && Character.isWhitespace(str.charAt(end - 1)))
			end--;
		if (end == 0)
			return true;
		String text = str.substring(0, end);
		TextLayout layout = new TextLayout(text, f, getFontRenderContext());
		double posY = y;
		if (fy >= 0) {
			Rectangle2D bounds = layout.getOutline(null).getBounds2D();
			// bounds.getY() is the top relative to the baseline and is negative. For y = 100, top
			// -8, height 10 and fy = 0.5, posY is 103, which places the text from 95 to 105.
			posY = y - bounds.getY() - fy * bounds.getHeight();
		}
		// The viewer anchors the text at its start, middle or end with its own font; the nearest
		// anchor is taken and x moved by the rest of fx, measured with the Java font.
		double anchor = 0;
		double posX = x;
		if (fx >= 0) {
			if (fx < 0.2)
				anchor = 0;
			else if (fx < 0.8)
				anchor = 0.5;
			else
				anchor = 1;
			// For fx = 0.3 the anchor is 0.5, and with an advance of 50 posX is x + 10. The start
			// then lies at x - 15 = x - fx * advance.
			posX = x - (fx - anchor) * layout.getVisibleAdvance();
		}
		// As in draw, the clip comes first.
		validateClip();
		Color c = getDrawColor();
		if (c.getAlpha() == 0)
			return true;
		conv.text(getTransform(), f, posX, posY, anchor, text, c);
		return true;
	}
}
