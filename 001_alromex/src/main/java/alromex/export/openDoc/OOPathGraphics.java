package alromex.export.openDoc;

import alromex.gui.view.GraphicsSimple;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Graphics2D implementation that draws OpenDocument drawing elements through an OOExportConvert.
 * Fills become draw:path elements, circles draw:circle, solid lines draw:line, and text
 * draw:frame text boxes (printAligned). OpenDocument drawings have no clip and no transparency
 * here: the clip is only handed to the converter, fully transparent colors are not painted and
 * all others are painted opaque.
 */
public class OOPathGraphics extends GraphicsSimple {

	/** Transform parts under which circles stay circles and lines keep their width */
	private static final int NON_UNIFORM = AffineTransform.TYPE_GENERAL_SCALE
			| AffineTransform.TYPE_GENERAL_ROTATION | AffineTransform.TYPE_GENERAL_TRANSFORM;

	private final OOExportConvert conv;

	/**
	 * @param conv the writer of the OpenDocument content
	 * @param context the media context this graphics paints for
	 */
	public OOPathGraphics(OOExportConvert conv, OOMediaContext context) {
		super();
		this.conv = conv;
	}

	/**
	 * Selects the color for painting, false if it is not painted at all.
	 */
	private boolean useColor(Color c) {
		if (c == null || c.getAlpha() == 0)
			return false;
		// new Color(int) ignores the alpha bits, so a partly transparent 0x80ff0000 is painted as
		// opaque 0xff0000.
		conv.setColor((c.getAlpha() == 255) ? c : new Color(c.getRGB() & 0xffffff));
		return true;
	}

	@Override
	protected void deviceFill(PathIterator pathIter, Color color) {
		if (!useColor(color))
			return;
		// The path is copied first because its bounds are needed before the first point goes to
		// the converter.
		Path2D.Double path = new Path2D.Double(pathIter.getWindingRule());
		path.append(pathIter, false);
		Rectangle2D bounds = path.getBounds2D();
		// A shape without area paints nothing, and would give an empty view box.
		if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0)
			return;
		// Only even-odd keeps its rule; every other winding rule is written as nonzero.
		conv.setFillMode((path.getWindingRule() == PathIterator.WIND_EVEN_ODD) ? OOBase.FILL_EVEN_ODD
				: OOBase.FILL_NONZERO);
		conv.beginPath(bounds);
		// The path points are relative to the top left corner of the bounds, the origin of the
		// path's view box.
		float bx = (float) bounds.getX();
		float by = (float) bounds.getY();
		float[] c = new float[6];
		for (PathIterator iter = path.getPathIterator(null); !iter.isDone(); iter.next()) {
			switch (iter.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				conv.moveTo(c[0] - bx, c[1] - by);
				break;
			case PathIterator.SEG_LINETO:
				conv.lineTo(c[0] - bx, c[1] - by);
				break;
			case PathIterator.SEG_QUADTO: {
				// The quadratic curve as the cubic one with the same shape.
				float x0 = conv.getPenX();
				float y0 = conv.getPenY();
				float qx = c[0] - bx;
				float qy = c[1] - by;
				float x1 = c[2] - bx;
				float y1 = c[3] - by;
				conv.bezierTo(x0 + 2f / 3f * (qx - x0), y0 + 2f / 3f * (qy - y0),
						x1 + 2f / 3f * (qx - x1), y1 + 2f / 3f * (qy - y1), x1, y1);
				break;
			}
			case PathIterator.SEG_CUBICTO:
				conv.bezierTo(c[0] - bx, c[1] - by, c[2] - bx, c[3] - by, c[4] - bx, c[5] - by);
				break;
			case PathIterator.SEG_CLOSE:
				conv.closeSubpath();
				break;
			}
		}
		conv.fillPath();
	}

	@Override
	protected void deviceClip(PathIterator pathIter) {
		// A null iterator gives a null clip, which removes the clip.
		Shape clip = null;
		if (pathIter != null) {
			Path2D.Double path = new Path2D.Double(pathIter.getWindingRule());
			path.append(pathIter, false);
			clip = path;
		}
		conv.setClip(clip);
		conv.selectClipPath();
	}

	/**
	 * The bounds of the shape in device coordinates if it is a circle there, otherwise null.
	 */
	private Rectangle2D deviceCircle(Shape s) {
		AffineTransform t = getTransform();
		// Only an Ellipse2D under translation, uniform scale, flips or quarter turns can stay a
		// circle in device space.
		if (!(s instanceof Ellipse2D) || (t.getType() & NON_UNIFORM) != 0)
			return null;
		Rectangle2D r = t.createTransformedShape(s).getBounds2D();
		// Width and height may differ by 0.1 percent of the width, so that rounding in the
		// transform still gives a circle. A zero width gives null, and the shape is then filled as
		// a path.
		if (r.getWidth() <= 0 || Math.abs(r.getWidth() - r.getHeight()) > 0.001 * r.getWidth())
			return null;
		return r;
	}

	/**
	 * Circles are written as circle elements, all other shapes as paths.
	 */
	@Override
	public void fill(Shape s, Color c) {
		Rectangle2D r = deviceCircle(s);
		if (r == null) {
			super.fill(s, c);
			return;
		}
		validateClip();
		if (useColor(c))
			conv.circle((float) r.getCenterX(), (float) r.getCenterY(), (float) (r.getWidth() / 2), true);
	}

	/**
	 * Solid lines without round caps and circles drawn with a BasicStroke are written as line and
	 * circle elements; everything else is filled as outline.
	 */
	@Override
	public void draw(Shape s) {
		Stroke stroke = getStroke();
		AffineTransform t = getTransform();
		if (stroke instanceof BasicStroke && (t.getType() & NON_UNIFORM) == 0) {
			BasicStroke bs = (BasicStroke) stroke;
			float[] da = bs.getDashArray();
			// Under a uniform scale the determinant is the square of the scale. A scale of 2 gives
			// determinant 4 and doubles the width; abs keeps flipped transforms positive.
			double scale = Math.sqrt(Math.abs(t.getDeterminant()));
			float width = (float) (bs.getLineWidth() * scale);
			// A dash array with fewer than two entries is treated as a solid line.
			if (da == null || da.length < 2) {
				Rectangle2D r = deviceCircle(s);
				if (r != null) {
					validateClip();
					if (useColor(getDrawColor())) {
						conv.setLineWidth(width);
						conv.circle((float) r.getCenterX(), (float) r.getCenterY(),
								(float) (r.getWidth() / 2), false);
					}
					// This also returns when the color paints nothing, so a transparent circle is
					// not drawn as an outline either.
					return;
				}
				// Round caps are left to the outline fill of super.draw.
				if (s instanceof Line2D && bs.getEndCap() != BasicStroke.CAP_ROUND) {
					Line2D ln = (Line2D) s;
					Point2D p1 = t.transform(ln.getP1(), null);
					Point2D p2 = t.transform(ln.getP2(), null);
					double len = p1.distance(p2);
					// A zero-length line goes on to super.draw, which keeps its caps.
					if (len > 0) {
						// A square cap is a butt cap that reaches half the width further.
						double ext = (bs.getEndCap() == BasicStroke.CAP_SQUARE) ? width / 2 / len : 0;
						double dx = (p2.getX() - p1.getX()) * ext;
						double dy = (p2.getY() - p1.getY()) * ext;
						validateClip();
						if (useColor(getDrawColor())) {
							conv.setLineWidth(width);
							conv.line((float) (p1.getX() - dx), (float) (p1.getY() - dy),
									(float) (p2.getX() + dx), (float) (p2.getY() + dy));
						}
						return;
					}
				}
			}
		}
		super.draw(s);
	}

	/**
	 * Writes the text as a text frame in the current font. The alignment is that of
	 * MediaContext.printAligned: fx and fy place the text box relative to (x, y), and a negative
	 * fx or fy puts the start or the baseline at x or y.
	 * 
	 * @return false if the transform rotates, shears or stretches, or the font cannot show a
	 *         character; the caller then draws the text itself
	 */
	public boolean printAligned(double x, double y, double fx, double fy, String str) {
		AffineTransform t = getTransform();
		// Only translation and uniform scaling are accepted here.
		if ((t.getType() & (NON_UNIFORM | AffineTransform.TYPE_FLIP
				| AffineTransform.TYPE_QUADRANT_ROTATION)) != 0)
			return false;
		// An empty string counts as drawn.
		if (str.length() == 0)
			return true;
		Font f = getFont();
		// The text is placed in device coordinates, so the font gets the size it has there.
		Font df = (t.getScaleX() == 1) ? f : f.deriveFont((float) (f.getSize2D() * t.getScaleX()));
		conv.setFont(df);
		if (!conv.canOutputString(str))
			return false;
		double posY = y;
		if (fy >= 0) {
			// The layout uses the user-space font f, since posY is still in user coordinates
			// before the transform.
			Rectangle2D bounds = new TextLayout(str, f, getFontRenderContext()).getOutline(null)
					.getBounds2D();
			// bounds.getY() is negative above the baseline. With fy 0 the top of the outline lands
			// at y; with fy 1 its bottom does.
			posY = y - bounds.getY() - fy * bounds.getHeight();
		}
		validateClip();
		// True tells the caller the text is handled, so nothing is drawn for a transparent color.
		if (!useColor(getDrawColor()))
			return true;
		Point2D pos = t.transform(new Point2D.Double(x, posY), null);
		// The baseline position is passed with a negative vertical alignment, which the converter
		// takes as it is.
		return conv.textOut(this, getFontRenderContext(), str, (float) pos.getX(), (float) pos.getY(),
				(float) ((fx < 0) ? -1 : fx), -1f);
	}
}
