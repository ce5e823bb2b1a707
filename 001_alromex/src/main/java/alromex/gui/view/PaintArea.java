package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.geom.Rectangle2D;

/**
 * One rectangular part of a diagram (board, title, coordinates ...). BoardMetrics sets the
 * cell size with setMoveSize, places the areas with setX/setY and paints each one with draw,
 * the graphics already moved to the area origin. The area takes its fonts and sizes from a
 * Typography.
 */
public abstract class PaintArea {

	/** Ids of all areas, in the order they are offered for editing. */
	public static final String[] areas = {
		"AREA_DIAGRAM", "AREA_BOARD", "AREA_XCOORD", "AREA_YCOORD", "AREA_TITLE",
		"AREA_EXCEPTION"};

	private final String id;

	private double x;
	private double y;
	private double width;
	private double height;

	protected PaintArea(String id) {
		this.id = id;
	}

	/** Reads the settings of this area from the typography. */
	public abstract void updateTypography(Typography t);

	/** Derives the sizes of the area (and its scaled fonts) from the cell size. */
	public abstract void setMoveSize(MediaContext mc, double x, double y);

	/** Paints the content, relative to the area origin. */
	protected abstract void drawContent(MediaContext mc, PaintExtra ext);

	/**
	 * Paints the area. The graphics of the context must already be moved to the area origin.
	 * An area without width or height paints nothing.
	 */
	public void draw(MediaContext mc, PaintExtra ext) {
		// Areas with no width or height are skipped, so drawContent only runs with a positive
		// size.
		if ((width <= 0) || (height <= 0)) {
			return;
		}
		drawContent(mc, ext);
	}

	/** The rectangle in which a mouse click selects this area, in diagram coordinates. */
	public Rectangle2D getUserSelectionArea() {
		// Selection defaults to the full bounds; subclasses may return another rectangle.
		return getArea();
	}

	/** The bounds of the area, in diagram coordinates. */
	public Rectangle2D getArea() {
		return new Rectangle2D.Double(x, y, width, height);
	}

	public String getId() {
		return id;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	/** Subclasses whose height depends on the width override this. */
	public void setWidth(MediaContext mc, double w) {
		// The context is not used here; an override can use it to derive the height from w.
		width = w;
	}

	public void setHeight(MediaContext mc, double h) {
		height = h;
	}
}
