package alromex.gui.view;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;

/**
 * A Graphics2D that reduces everything drawn to filled paths in device coordinates: strokes
 * become their outlines, text its glyph outlines and images rows of pixel rectangles. A device
 * only has to fill a path with a solid color (deviceFill) and to clip to a path (deviceClip).
 * Subclasses may draw some shapes or text natively and leave the rest to these methods.
 */
public abstract class GraphicsSimple extends GraphicsBase {

	/**
	 * Font render context for text outlines and measuring; subclasses may set one that matches
	 * their device.
	 */
	protected FontRenderContext fontContext = neutralVectorFRC;

	public GraphicsSimple() {
	}

	/**
	 * Fills a path with a color.
	 * 
	 * @param p the path in device coordinates, with its winding rule
	 * @param c the fill color, with its alpha; may be null for a shape that is not painted
	 */
	protected abstract void deviceFill(PathIterator p, Color c);

	/**
	 * Replaces the device clip.
	 * 
	 * @param p the clip path in device coordinates, null to remove the clip
	 */
	protected abstract void deviceClip(PathIterator p);

	@Override
	protected void clipChanged(Shape deviceShape) {
		// The device shape is already in device coordinates, so its path is taken without a
		// transform; a null shape removes the device clip.
		deviceClip((deviceShape == null) ? null : deviceShape.getPathIterator(null));
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return fontContext;
	}

	/**
	 * The color drawing uses: the current color, with the extra alpha of an AlphaComposite.
	 */
	protected Color getDrawColor() {
		return applyComposite(getColor());
	}

	private Color applyComposite(Color c) {
		Composite comp = getComposite();
		// Only an AlphaComposite changes the color; any other composite leaves it as it is, and a
		// null color passes through unchanged. Example: alpha 200 under a composite alpha of 0.5
		// becomes 100.
		if (c != null && comp instanceof AlphaComposite) {
			float a = ((AlphaComposite) comp).getAlpha();
			if (a < 1f)
				return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(c.getAlpha() * a));
		}
		return c;
	}

	// ******************** shapes ***********************************************

	/**
	 * Fills the outline of the current stroke around s.
	 */
	@Override
	public void draw(Shape s) {
		// The stroke outline is built in user coordinates and transformed only when filled, so
		// line widths scale with the current transform.
		fill(getStroke().createStrokedShape(s));
	}

	@Override
	public void fill(Shape s) {
		fill(s, getDrawColor());
	}

	/**
	 * Fills s, given in user coordinates, with the color c.
	 */
	public void fill(Shape s, Color c) {
		// Text, strokes and image pixels all end up here, so this clip check comes before every
		// deviceFill.
		validateClip();
		deviceFill(s.getPathIterator(getTransform()), c);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		draw(new Line2D.Float(x1, y1, x2, y2));
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		draw(new Rectangle(x, y, width, height));
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		fill(new Rectangle(x, y, width, height));
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		// The background is used as it is, without the extra alpha of the composite.
		fill(new Rectangle(x, y, width, height), getBackground());
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		draw(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		fill(new Ellipse2D.Float(x, y, width, height));
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		// No points draw nothing; a single point gives a path with only a moveTo.
		if (nPoints <= 0)
			return;
		Path2D.Float p = new Path2D.Float();
		p.moveTo(xPoints[0], yPoints[0]);
		for (int ct = 1; ct < nPoints; ct++)
			p.lineTo(xPoints[ct], yPoints[ct]);
		draw(p);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(new Polygon(xPoints, yPoints, nPoints));
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(new Polygon(xPoints, yPoints, nPoints));
	}

	// ******************** text ***********************************************

	@Override
	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	/**
	 * Fills the outline of the text in the current font, with the baseline at y.
	 */
	@Override
	public void drawString(String str, float x, float y) {
		// TextLayout rejects an empty string, so empty text returns before a layout is built.
		if (str.length() == 0)
			return;
		TextLayout layout = new TextLayout(str, getFont(), getFontRenderContext());
		fill(layout.getOutline(AffineTransform.getTranslateInstance(x, y)));
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	/**
	 * The text layout draws its parts back into this graphics as glyph vectors and shapes.
	 */
	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		// An empty iterator would make the TextLayout constructor fail, so it returns first.
		if (iterator.getBeginIndex() == iterator.getEndIndex())
			return;
		// The layout paints back into this graphics, so its runs come through drawGlyphVector and
		// fill.
		new TextLayout(iterator, getFontRenderContext()).draw(this, x, y);
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		fill(g.getOutline(x, y));
	}

	// ******************** images ***********************************************

	/**
	 * The image as a BufferedImage, or null while it is not loaded yet.
	 */
	private static BufferedImage toBufferedImage(Image img, ImageObserver observer) {
		if (img instanceof BufferedImage)
			return (BufferedImage) img;
		// Width or height is negative while the image is not yet loaded; the observer is told
		// later and the caller returns false.
		int w = img.getWidth(observer);
		int h = img.getHeight(observer);
		if (w < 0 || h < 0)
			return null;
		// A zero size is raised to 1 because BufferedImage needs positive dimensions.
		BufferedImage bi = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		boolean complete = g.drawImage(img, 0, 0, observer);
		g.dispose();
		// An incompletely drawn copy is dropped, so drawImage reports false instead of painting
		// part of an image.
		return complete ? bi : null;
	}

	/**
	 * Fills each row of the image as rectangles of equal color, one image pixel being one unit
	 * under the transform at; fully transparent pixels are left out.
	 */
	private void fillPixels(BufferedImage bi, AffineTransform at) {
		// The image transform is added to the current one and the old one restored afterwards. A
		// row of A A B B B gives two rectangles, 2 and 3 pixels wide. Pixels with alpha 0 are
		// skipped, and the rest get the composite alpha.
		AffineTransform old = getTransform();
		transform(at);
		int w = bi.getWidth();
		for (int y = 0; y < bi.getHeight(); y++) {
			int x = 0;
			while (x < w) {
				int argb = bi.getRGB(x, y);
				int end = x + 1;
				while (end < w && bi.getRGB(end, y) == argb)
					end++;
				if ((argb >>> 24) != 0)
					fill(new Rectangle(x, y, end - x, 1), applyComposite(new Color(argb, true)));
				x = end;
			}
		}
		setTransform(old);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		BufferedImage bi = toBufferedImage(img, obs);
		if (bi == null)
			return false;
		// A null transform draws the image at its own pixel coordinates.
		fillPixels(bi, (xform == null) ? new AffineTransform() : xform);
		return true;
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		BufferedImage bi = (op == null) ? img : op.filter(img, null);
		fillPixels(bi, AffineTransform.getTranslateInstance(x, y));
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		BufferedImage bi;
		if (img instanceof BufferedImage) {
			bi = (BufferedImage) img;
		} else {
			ColorModel cm = img.getColorModel();
			WritableRaster r = cm.createCompatibleWritableRaster(img.getWidth(), img.getHeight());
			// The translated child lets copyData fill from the image's own origin (minX, minY)
			// while the raster starts at 0,0.
			img.copyData(r.createWritableTranslatedChild(img.getMinX(), img.getMinY()));
			bi = new BufferedImage(cm, r, cm.isAlphaPremultiplied(), null);
		}
		AffineTransform at = new AffineTransform(xform);
		// Moves the pixels back so image pixel (minX, minY) lands at that point under xform.
		at.translate(img.getMinX(), img.getMinY());
		fillPixels(bi, at);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, AffineTransform.getTranslateInstance(x, y), observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		BufferedImage bi = toBufferedImage(img, observer);
		if (bi == null)
			return false;
		if (bgcolor != null)
			fill(new Rectangle(x, y, bi.getWidth(), bi.getHeight()), applyComposite(bgcolor));
		fillPixels(bi, AffineTransform.getTranslateInstance(x, y));
		return true;
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
			ImageObserver observer) {
		BufferedImage bi = toBufferedImage(img, observer);
		if (bi == null)
			return false;
		if (bgcolor != null)
			fill(new Rectangle(x, y, width, height), applyComposite(bgcolor));
		AffineTransform at = AffineTransform.getTranslateInstance(x, y);
		// Example: a 100 pixel wide image drawn 50 wide gives a scale of 0.5.
		at.scale((double) width / bi.getWidth(), (double) height / bi.getHeight());
		fillPixels(bi, at);
		return true;
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
			int sx2, int sy2, ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	/**
	 * Maps the source rectangle onto the destination rectangle; swapped corners mirror the image.
	 */
	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
			int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		// An empty source or destination paints nothing, yet counts as done.
		if (dx1 == dx2 || dy1 == dy2 || sx1 == sx2 || sy1 == sy2)
			return true;
		BufferedImage bi = toBufferedImage(img, observer);
		if (bi == null)
			return false;
		if (bgcolor != null) {
			fill(new Rectangle(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1),
					Math.abs(dy2 - dy1)), applyComposite(bgcolor));
		}
		// The source rectangle is limited to the image, and its part is drawn from its own
		// origin.
		int lx = Math.max(0, Math.min(sx1, sx2));
		int ly = Math.max(0, Math.min(sy1, sy2));
		int hx = Math.min(bi.getWidth(), Math.max(sx1, sx2));
		int hy = Math.min(bi.getHeight(), Math.max(sy1, sy2));
		if (lx >= hx || ly >= hy)
			return true;
		AffineTransform at = AffineTransform.getTranslateInstance(dx1, dy1);
		// Swapped corners give a negative scale. Example: dx1=100, dx2=0, sx1=0, sx2=50 gives -2,
		// which mirrors the image.
		at.scale((double) (dx2 - dx1) / (sx2 - sx1), (double) (dy2 - dy1) / (sy2 - sy1));
		// The sub-image starts at lx rather than sx1. Example: sx1=-10 is clamped to lx=0, so the
		// part is shifted by 10 source pixels.
		at.translate(lx - sx1, ly - sy1);
		fillPixels(bi.getSubimage(lx, ly, hx - lx, hy - ly), at);
		return true;
	}
}
