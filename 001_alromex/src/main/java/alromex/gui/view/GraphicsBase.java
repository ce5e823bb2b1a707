package alromex.gui.view;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * State part of the custom vector Graphics2D implementations: transform, clip, paint and colors,
 * stroke, font, composite and rendering hints. Drawing is left to the subclasses; the clip is
 * handed to the device through clipChanged.
 * <p>
 * The clip is kept in device space, so later transform changes do not move it. Copies made by
 * create() share the device with the graphics they are made from; each one hands its own clip to
 * the device again before it draws (see validateClip).
 */
public abstract class GraphicsBase extends Graphics2D implements Cloneable {

	/**
	 * Text measuring for vector output, where no device resolution applies: identity transform,
	 * antialiased, fractional metrics.
	 */
	public static final FontRenderContext neutralVectorFRC = new FontRenderContext(null, true, true);

	/**
	 * Scratch raster graphics that only hands out font metrics; shared, so used synchronized.
	 */
	private static Graphics2D metricsGraphics;

	/**
	 * The clip that is currently set on the device; one instance is shared by a graphics and all
	 * its copies, since they draw on the same device.
	 */
	private static final class DeviceClip {
		/**
		 * The clip last passed to clipChanged; compared by identity.
		 */
		Shape shape;
	}

	/**
	 * create() copies this reference, so a graphics and its copies share one DeviceClip and notice
	 * each other's clip changes.
	 */
	private DeviceClip deviceClip = new DeviceClip();
	private AffineTransform transform = new AffineTransform();
	/** Clip in device space, null for none */
	private Shape clip;
	private Paint paint = Color.black;
	private Color color = Color.black;
	private Color background = Color.white;
	/** XOR color, null in paint mode. Vector devices cannot combine colors, so it is only kept. */
	private Color xorColor;
	private Stroke stroke = new BasicStroke();
	private Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
	private Composite composite = AlphaComposite.SrcOver;
	private RenderingHints hints = new RenderingHints(null);

	protected GraphicsBase() {
	}

	/**
	 * Sets the clip on the device.
	 * 
	 * @param deviceShape the new clip in device coordinates, null to remove the clip
	 */
	protected abstract void clipChanged(Shape deviceShape);

	/**
	 * Hands this graphics' clip to the device when the device has another one, for example after
	 * a copy made by create() has clipped. Subclasses call it before each device operation.
	 */
	protected void validateClip() {
		// Identity test: any new clip object counts as a change, even one of equal shape.
		if (deviceClip.shape != clip) {
			deviceClip.shape = clip;
			clipChanged(clip);
		}
	}

	// ******************** copies ***********************************************

	/**
	 * A copy with its own state that draws on the same device.
	 */
	@Override
	public Graphics create() {
		GraphicsBase g;
		try {
			// super.clone() copies field by field, so the copy shares deviceClip and thereby the
			// device clip state.
			g = (GraphicsBase) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		// transform and hints are changed in place, so copies get their own; the other state is
		// only ever replaced, never changed in place, so it stays shared.
		g.transform = new AffineTransform(transform);
		g.hints = (RenderingHints) hints.clone();
		return g;
	}

	/**
	 * Nothing to release: the device belongs to the media context that created this graphics,
	 * and closes it there.
	 */
	@Override
	public void dispose() {
	}

	// ******************** transform ***********************************************

	@Override
	public void translate(int x, int y) {
		transform.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		transform.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		transform.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		transform.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		transform.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		transform.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		transform.concatenate(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		// Copied, so later changes to tx do not reach this graphics.
		transform = new AffineTransform(tx);
	}

	/**
	 * Returns a copy; changing it does not change this graphics.
	 */
	@Override
	public AffineTransform getTransform() {
		return new AffineTransform(transform);
	}

	/**
	 * The shape in device coordinates. Rectangles under a transform without rotation or shear
	 * stay rectangles.
	 */
	protected Shape toDevice(Shape s) {
		// Only scales, flips and translations keep rectangles axis-aligned; then the bounds are
		// exact, which lets clip() intersect as rectangles.
		if (s instanceof Rectangle2D && (transform.getType() & (AffineTransform.TYPE_GENERAL_ROTATION
				| AffineTransform.TYPE_QUADRANT_ROTATION | AffineTransform.TYPE_GENERAL_TRANSFORM)) == 0) {
			return transform.createTransformedShape(s).getBounds2D();
		}
		return transform.createTransformedShape(s);
	}

	// ******************** clip ***********************************************

	@Override
	public Shape getClip() {
		if (clip == null)
			return null;
		try {
			// The clip is stored in device space and mapped back through the current transform;
			// after translate(10, 0) a device clip at x 10 reads as x 0.
			return transform.createInverse().createTransformedShape(clip);
		} catch (NoninvertibleTransformException e) {
			// A degenerate transform has no user space to express the clip in.
			return null;
		}
	}

	@Override
	public void setClip(Shape s) {
		// Converted with the transform in force now; later transform changes leave the clip where
		// it is on the device.
		clip = (s == null) ? null : toDevice(s);
		validateClip();
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		setClip(new Rectangle(x, y, width, height));
	}

	/**
	 * Intersects the clip with s; a null s removes the clip.
	 */
	@Override
	public void clip(Shape s) {
		// With no clip yet, the intersection is s itself.
		if (s == null || clip == null) {
			setClip(s);
			return;
		}
		Shape ds = toDevice(s);
		// Two rectangles intersect as a rectangle; other shapes go through Area, which is exact
		// but slower.
		if (ds instanceof Rectangle2D && clip instanceof Rectangle2D) {
			clip = ((Rectangle2D) clip).createIntersection((Rectangle2D) ds);
		} else {
			Area a = new Area(clip);
			a.intersect(new Area(ds));
			clip = a;
		}
		// clip now holds a new object, so validateClip always passes it to the device.
		validateClip();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		clip(new Rectangle(x, y, width, height));
	}

	@Override
	public Rectangle getClipBounds() {
		Shape c = getClip();
		return (c == null) ? null : c.getBounds();
	}

	/**
	 * The rectangle is in device space, the shape in user space.
	 */
	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		// With onStroke the outline drawn by the current stroke is tested, not the filled
		// interior.
		if (onStroke)
			s = stroke.createStrokedShape(s);
		// A rectangle outside the clip cannot hit anything drawn.
		if (clip != null && !clip.intersects(rect))
			return false;
		return toDevice(s).intersects(rect);
	}

	// ******************** paint, colors and stroke ***********************************************

	@Override
	public Color getColor() {
		return color;
	}

	/**
	 * A null color is ignored.
	 */
	@Override
	public void setColor(Color c) {
		if (c == null)
			return;
		// A Color sets both fields, so getPaint returns it too.
		color = c;
		paint = c;
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	/**
	 * A Color paint also becomes the color; for other paints the devices keep drawing with the
	 * last color, since they only fill with solid colors. A null paint is ignored.
	 */
	@Override
	public void setPaint(Paint p) {
		if (p == null)
			return;
		paint = p;
		if (p instanceof Color)
			color = (Color) p;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public void setBackground(Color c) {
		background = c;
	}

	@Override
	public void setPaintMode() {
		xorColor = null;
	}

	@Override
	public void setXORMode(Color c) {
		xorColor = c;
	}

	@Override
	public Stroke getStroke() {
		return stroke;
	}

	@Override
	public void setStroke(Stroke s) {
		stroke = s;
	}

	@Override
	public Composite getComposite() {
		return composite;
	}

	@Override
	public void setComposite(Composite comp) {
		// Unlike a null color, paint or font, a null composite is rejected rather than ignored.
		if (comp == null)
			throw new IllegalArgumentException("null Composite");
		composite = comp;
	}

	// ******************** rendering hints ***********************************************

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return hints.get(hintKey);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		hints.put(hintKey, hintValue);
	}

	@Override
	public void setRenderingHints(Map<?, ?> h) {
		// Replaces all hints; addRenderingHints keeps those not in h.
		hints.clear();
		hints.putAll(h);
	}

	@Override
	public void addRenderingHints(Map<?, ?> h) {
		hints.putAll(h);
	}

	@Override
	public RenderingHints getRenderingHints() {
		// A copy, so the caller cannot change this graphics' hints.
		return (RenderingHints) hints.clone();
	}

	// ******************** font ***********************************************

	@Override
	public Font getFont() {
		return font;
	}

	/**
	 * A null font is ignored.
	 */
	@Override
	public void setFont(Font f) {
		if (f != null)
			font = f;
	}

	/**
	 * Metrics measured with the antialiasing and fractional metrics of this graphics' font render
	 * context.
	 */
	@Override
	public FontMetrics getFontMetrics(Font f) {
		// Metrics depend on the context's antialiasing and fractional metrics, so both are set on
		// the shared scratch graphics every time, under the lock.
		FontRenderContext frc = getFontRenderContext();
		synchronized (GraphicsBase.class) {
			if (metricsGraphics == null)
				metricsGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			metricsGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					frc.isAntiAliased() ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
							: RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			metricsGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
					frc.usesFractionalMetrics() ? RenderingHints.VALUE_FRACTIONALMETRICS_ON
							: RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
			return metricsGraphics.getFontMetrics(f);
		}
	}

	// ******************** device ***********************************************

	/**
	 * Vector devices have no configuration of their own; the default screen's is returned, or
	 * null without a display.
	 */
	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		// getDefaultScreenDevice would throw HeadlessException without a display.
		if (GraphicsEnvironment.isHeadless())
			return null;
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
	}

	/**
	 * A vector device cannot read back what was drawn.
	 */
	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		throw new UnsupportedOperationException("copyArea is not possible on a vector device");
	}
}
