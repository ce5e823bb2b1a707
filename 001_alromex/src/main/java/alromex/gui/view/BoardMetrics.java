/*
 * Computes the scale and layout of a board diagram with black and white stones for one media
 * context, then paints it. Six paint areas (outer frame, board, exception text, title, X and Y
 * coordinates) sit in an insertion-ordered map, and the current typography pushes its settings
 * into each through updateTypography. updateDerived needs setDiagram first; it finds the visible
 * board window, picks a grid size in setDiagramSize, and lets layoutAreas size every area through
 * setMoveSize and place them side by side and in the configured vertical order. paintBoard then
 * moves the graphics origin to each area before calling its draw method. The board area's
 * transX/transY map board columns and rows to pixels, and the coordinate areas and selection
 * shapes reuse that mapping.
 */
package alromex.gui.view;

import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.WrappedText;
import alromex.gui.UserSettings;
import alromex.gui.setting.FontInfo;
import alromex.gui.setting.Margins;
import alromex.gui.setting.TypoBoardSettings;
import alromex.gui.setting.TypoCoordSettings;
import alromex.gui.setting.TypoDiagramSettings;
import alromex.gui.setting.TypoExceptionSettings;
import alromex.gui.setting.TypoTitleSettings;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.LowPassImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.alromex.export.ExportMetrics;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.BoardViewOptions;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;
import net.alromex.sgf.view.DiagramGeneration;

/**
 * Implements board metrics. Used independently from display
 * (to abstract from actual view)
 */
public class BoardMetrics extends BoardGraphics implements ExportMetrics,
		BoardViewOptions {

	/**
	 * Active typography; setTypography moves the setting listener to each new value and pushes its
	 * settings into every area.
	 */
	private Typography typography;
	/**
	 * Records the flag last passed to updateDerived; a single move is laid out with no margin,
	 * title, exceptions or coordinates.
	 */
	private boolean singleMove = false;

	/**
	 * Leftmost board column shown; transX subtracts it, so a cropped print area starts at the left
	 * edge of the board area.
	 */
	protected int boardOffsetX = 0; /* Coordinate of the drawing left edge */
	protected int boardOffsetY = 0; /* Coordinate of the drawing upper edge */

	/**
	 * Most painting and layout code dereferences this without a null check, so a diagram must be
	 * set before updateDerived or paintBoard.
	 */
	private Diagram diagram;

	/* Whether the diagram is scaled to fit the print size */
	private boolean fitToArea;

    /* Whether only the board should be drawn */
	private boolean plainBoard = false;

	/** whether displaying interactively */
	private boolean interactive = false; 

	/**
	 * Copied from the media configuration in updateDerived; when false, move-number fonts are
	 * derived with compression 1.
	 */
	private boolean useFontCompression;
	private BoardOptions boardOptions;

	/**
	 * When true, layoutAreas reverses the board/coordinate group so the X coordinate row comes
	 * before the board; updateBoardOptions sets it and useJapaneseCoord from the same option.
	 */
	private boolean coordinateOnTop = false;
	private boolean useJapaneseCoord = false;

	/**
	 * diagram elements used in the last update
	 */
	private DiagramElements cachedElements;

	/**
	 * Bit flags that can be OR-ed together and passed as the ignore argument of paintText; each
	 * bit is tested on its own.
	 */
	static final int IGNORE_MOVE = 1;
	static final int IGNORE_OTHER = 2;

	/** Default rel size of move number      */
	public static final double NUMBER_SIZE = 0.9;
	/** Default rel size of labels           */
	public static final double LABEL_SIZE = 0.9;
	/** Default rel size of coordinates      */
	public static final double COORDINATE_SIZE = 0.45;
	/** Default rel size of exception texts */
	public static final double EXCEPTION_SIZE = 0.9;
	/** Default size for title              */
	public static final double CAPTION_SIZE = 1.0;

	/**
	 * Pixel limits on the total diagram width and height, passed to setDiagramSize; a value of 0
	 * or less means no limit.
	 */
	private double limitXSize;
	private double limitYSize;

	/**
	 * Scratch grid shared by every instance for paintComplexSelection, so it is cleared and used
	 * only inside a block synchronized on the array. Board positions are stored shifted by one,
	 * leaving row and column 0 false as an outside border.
	 */
	private static final boolean selCheck[][] = new boolean[54][54];

	/**
	 * Combines metric areas to single map
	 */
	private final LinkedHashMap<String, PaintArea> areas = new LinkedHashMap<String, PaintArea>();

	/**
	 * layout management: stacked areas
	 */
	private ArrayList<PaintArea[]> areaXStack;
	/**
	 * Rebuilt on every layoutAreas call; each entry holds areas that share one x (or y) position,
	 * and the first entry's width (or height) advances the position.
	 */
	private ArrayList<PaintArea[]> areaYStack;

	/**
	 * layout management: vertical area groups selected by layout order
	 */
	private final ArrayList<PaintArea[][]> areaYIndex = new ArrayList<PaintArea[][]>(); 

	/**
	 * One instance of each area per metrics object; the constructor registers them all in areas,
	 * and the nested classes read outer state such as diagram and the board offsets.
	 */
	DiagramPaintArea diagramPaintArea = new DiagramPaintArea();
	BoardPaintArea boardPaintArea = new BoardPaintArea();
	ExceptionPaintArea exceptionArea = new ExceptionPaintArea();
	TitlePaintArea titleArea = new TitlePaintArea();
	CoordXArea coordXArea = new CoordXArea();
	CoordYArea coordYArea = new CoordYArea();

	/**
	 * Outer frame around all other areas; it draws nothing and only supplies the diagram margins
	 * and the hit area for the whole diagram.
	 */
	class DiagramPaintArea extends PaintArea {

		private Margins marginMult; /* Diagram margins (in board units) */
		private Margins marginAbs; /* Diagram margins (absolute pixels) */

		public DiagramPaintArea() {
			super("AREA_DIAGRAM");
		}

		@Override
		public void updateTypography(Typography typography) {
			TypoDiagramSettings set = typography.getDiagramSettings();
			marginMult = set.getMargins();
		}

		public Margins getMarginMult() {
			return marginMult;
		}

		public Margins getMargin() {
			return marginAbs;
		}

		@Override
		public void setMoveSize(MediaContext mc, double x, double y) {
			// Absolute margins are derived from the current grid size, so getMargin returns null
			// until the first setMoveSize call.
			marginAbs = ScaleQuantize(marginMult);
		}

		@Override
		protected void drawContent(MediaContext mc, PaintExtra ext) {
		}

		@Override
		public Rectangle2D getUserSelectionArea() {
			// Enlarges the hit rectangle by 3 pixels on each side so clicks just outside the frame
			// edge still find this area.
			return new Rectangle2D.Double(getX() - 3, getY() - 3,
					getWidth() + 6, getHeight() + 6);
		}

	}

	/**
	 * Board grid, stones, numbers, symbols, labels, territory and selection outlines, all placed
	 * through transX/transY.
	 */
	class BoardPaintArea extends PaintArea {

		/*
		 * Settings (Option values)
		 */
		private double colorMargin; /* Margin between the move and body */
		private double bwMargin; /* Margin between the move and body */

		/**
		 * Signed margin factor chosen by confMargin and multiplied by the grid size in
		 * setMoveSize.
		 */
		private double marginF;

		/*
		 * Derived values (built in setMoveSize()) 
		 */

		/*
		 * Margin between board edge and the outermost lines
		 */
		private double margin;

		/*
		 * Inset of the board background when the margin is negative
		 */
		private double invisibleBoard;

		private Margins marginMult; /* Board text margins (in board units) */
		private Margins marginAbs; /* Board text margins (absolute pixels) */

		protected FontInfo labelFnt;
		protected FontInfo scaledLabelFnt; /* Move label */

		protected FontInfo[] moveFnt; /* Move number fonts */
		protected FontInfo[] scaledMoveFnt;

		protected TypoBoardSettings.Metrics vector; /* Vector board derived sizes */
		protected TypoBoardSettings.Metrics bitmap; /* Bitmap board derived sizes */
		protected TypoBoardSettings.Metrics met; /* Current display context metrics */

		protected double selectionWidth;

		protected BasicStroke selectionStroke; /* Move selection graphics */
		protected BasicStroke symbolStroke; /* Symbol drawing */

		protected double whiteSize; /* White stone radius */
		protected double blackSize; /* Black stone radius */

		protected double growBlack;
		protected double growWhite;

		protected boolean whiteCircle;

		private final LowPassImage[] cachedCircle = new LowPassImage[3];

		Color printBorderColor = Color.gray;
		Color selectionColor = Color.red;

		BoardPaintArea() {
			super("AREA_BOARD");
		}

		@Override
		public void updateTypography(Typography typography) {
			TypoBoardSettings set = typography.getBoardAreaSettings();
			marginMult = set.getMargins();
			colorMargin = set.getColorBoardMargin();
			bwMargin = set.getBWBoardMargin();
			labelFnt = set.getLabelFont();
			moveFnt = set.getMoveFonts();
			vector = set.getVectorMetrics();
			bitmap = set.getBitmapMetrics();
			growBlack = set.getGrowBlack();
			growWhite = set.getGrowWhite();
			whiteCircle = set.getWhiteMoveCircle();
		}

		/**
		 * Configure board-move marginal
		 */
		public double confMargin(boolean single, boolean bw) {
			// Single moves get no margin; otherwise the black-and-white or color margin applies.
			// The return value is clamped to 0 so setDiagramSize never reserves space for a
			// negative margin, while marginF keeps its sign for setMoveSize.
			if (single) {
				marginF = 0.0;
			} else {
				marginF = bw ? bwMargin : colorMargin;
			}
			return marginF > 0.0 ? marginF : 0;
		}

		public Margins getMarginMult() {
			return marginMult;
		}

		@Override
		public void setMoveSize(MediaContext mc, double x, double y) {
			// A negative margin becomes an inset of the board background: marginF -0.2 with grid
			// 20 gives margin -4, so invisibleBoard becomes 4 and margin 0.
			margin = quantize(marginF * x);

			invisibleBoard = 0.0;
			if (margin < 0.0) {
				invisibleBoard = -margin;
				margin = 0.0;
			}

			// On raster output with an even grid size the margin moves back half a pixel: grid 20
			// and margin 5 give 4.5, so transX(0) = 20*0.5 + 4.5 = 14.5 when the text margin and
			// offset are 0.
			if (isRaster() && ((int) x & 1) == 0) {
				margin -= 0.5;
			}

			marginAbs = ScaleQuantize(marginMult);

			// Area size is the visible cells times the grid plus both board margins and text
			// margins; for 19 columns, grid 20, margin 4.5 and no text margins the width is 389.
			setWidth(mc, getMoveXSize() * bx + 2f * margin + marginAbs.left
					+ marginAbs.right);
			setHeight(mc, getMoveYSize() * by + 2f * margin + marginAbs.top
					+ marginAbs.bottom);

			// Label and move-number fonts are rescaled to each new grid size, so setMoveSize must
			// run before any text is painted.
			scaledLabelFnt = labelFnt.derive(LABEL_SIZE * x);
			scaledMoveFnt = new FontInfo[moveFnt.length];
			for (int ct = 0; ct < moveFnt.length; ct++) {
				scaledMoveFnt[ct] = moveFnt[ct].derive(NUMBER_SIZE * x,
						useFontCompression ? moveFnt[ct].getCompression() : 1);
			}

			// Raster and vector output use separate metric sets; met is the one every later
			// drawing step reads.
			met = isRaster() ? bitmap : vector;

			// The stone radius stays a little under half a grid cell (0.48 on raster, 0.492 on
			// vector), so with grid 20 and multiplier 1 a white raster stone has radius 9.6; black
			// stones add the white outline width to the grid before scaling.
			double mf = isRaster() ? 0.48 : 0.492; /*
			 * to account 2 pixel center
			 * drawing
			 */
			whiteSize = mf * x * met.moveSizeMult;
			blackSize = mf * (x + met.whiteWidth) * met.moveSizeMult;
			// The selection width is truncated to whole pixels and grows by one per 50 pixels of
			// grid: grid 20 gives (int)1.7 = 1, grid 100 gives 3.
			selectionWidth = (int) (1.3 + getMoveXSize() / 50.0);
			selectionStroke = new BasicStroke((float) selectionWidth,
					BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

			// Symbol lines are 8% of the grid times a metric multiplier; on raster they are raised
			// to at least 1 pixel so they cannot vanish.
			double sw = 0.08 * met.symbolWidthMult * getMoveXSize();
			if (sw < 1 && isRaster()) {
				sw = 1;
			}

			symbolStroke = new BasicStroke((float) sw, BasicStroke.CAP_SQUARE,
					BasicStroke.JOIN_MITER);

			// The larger of the grid cell and the white stone diameter.
			setMoveDiameterMax(Math.max(Math.max(getMoveXSize(), getMoveYSize()),
					2 * whiteSize));
		}

		/**
		 * Maps a board column to the pixel center of its cell inside this area: grid 20, offset 0,
		 * margin 4.5, no text margin, column 3 gives 20*3.5 + 4.5 = 74.5. invertX below is the
		 * exact inverse and returns a fractional column that callers round.
		 */
		double transX(double x) {
			return getMoveXSize() * (x - boardOffsetX + 0.5) + margin
					+ marginAbs.left;
		}

		double transY(double y) {
			return getMoveYSize() * (y - boardOffsetY + 0.5) + margin
					+ marginAbs.top;
		}

		double invertX(double x) {
			return (x - margin - marginAbs.left) / getMoveXSize() - 0.5
					+ boardOffsetX;
		}

		double invertY(double y) {
			return (y - margin - marginAbs.top) / getMoveYSize() - 0.5
					+ boardOffsetY;
		}

		/**
		 * Handicap point shape
		 */
		protected Shape getHCShape(double x, double y) {
			// A filled circle of diameter met.hcWidth centered on the point.
			double ss = met.hcWidth;
			Ellipse2D elli = new Ellipse2D.Double(x - ss / 2, y - ss / 2, ss, ss);
			return elli;
		}

		/**
		 * Align the line by pixel grid
		 */
		private double lp(double x, double w) {
			// On raster output, odd-width strokes are centered on half pixels and even widths on
			// pixel boundaries so lines cover whole pixels: width 1 moves 14.2 to 14.5, width 2
			// moves it to 15. Vector output keeps the exact value.
			if (!isRaster()) {
				return x;
			}
			double bitWidth = Math.ceil(w);
			if (((int) bitWidth & 1) != 0) {
				return Math.floor(x) + 0.5;
			} else {
				return Math.ceil(x);
			}
		}

		/**
		 * Draw a single board line
		 */
		private void boardLine(Graphics2D g, BasicStroke ls, boolean dimmed,
				double x1, double y1, double x2, double y2) {
			// Stroke and color are compared by identity and changed only when different, since
			// this runs once per line segment.
			if (g.getStroke() != ls) {
				g.setStroke(ls);
			}

			Color c = dimmed ? Color.darkGray : Color.black;

			if (g.getColor() != c) {
				g.setColor(c);
			}

			// Each end point is aligned on its own through lp, using the stroke width.
			Line2D l = new Line2D.Float();
			double w = ls.getLineWidth();
			l.setLine(lp(x1, w), lp(y1, w), lp(x2, w), lp(y2, w));
			g.draw(l);
		}

		@Override
		protected void drawContent(MediaContext mc, PaintExtra ext) {
			// Paints in fixed passes: background, grid lines, stones with handicap dots, then
			// texts, and finally print bounds, selections and variation labels.
			Graphics2D g = mc.getGraphics2D();

			final DiagramElements elem = diagram.getCurrentElem();
			final int sx = diagram.getXSize();
			final int sy = diagram.getYSize();
			BoardItem[][] board = diagram.getBoard();

			// Mean cell size; half of it is the gap left on each side of an empty point that shows
			// a symbol or label, so lines do not cross the text.
			final double bdim = (getMoveXSize() + getMoveYSize()) / 2f;
			final double hbdim = bdim / 2f;

			/*
			 * Board
			 */

			mc.setPaintPhase(MediaContext.PAINT_BOARD);
			g.setColor(getBoardColor());
			double w = getWidth() - marginAbs.left - marginAbs.right;
			double h = getHeight() - marginAbs.top - marginAbs.bottom;
			// Black-and-white diagrams get no filled background, only an invisible box over the
			// same inset rectangle.
			if (isBWDiagram()) {
				mc.printInvisibleBox(new Rectangle2D.Double(marginAbs.left
						+ invisibleBoard, marginAbs.top + invisibleBoard, w - 2
						* invisibleBoard, h - 2 * invisibleBoard));
			} else {
				g.fill(new Rectangle2D.Double(marginAbs.left + invisibleBoard,
						marginAbs.top + invisibleBoard, w - 2 * invisibleBoard, h
						- 2 * invisibleBoard));
			}

			/*
			 * Vertical lines
			 */
			mc.setPaintPhase(MediaContext.PAINT_LINES);
			g.setColor(Color.black);

			Stroke origS = g.getStroke();

			// Each vertical line is drawn as separate segments. A segment ends half a cell before
			// any point whose hidden or dimmed state differs or that shows content without a
			// stone, and the next segment starts half a cell after such a content point.
			for (int cx = 0; cx < sx; cx++) {
				double pos = transX(cx);
				// The first and last columns use the border stroke; inner columns use the normal
				// line stroke.
				java.awt.BasicStroke ls = ((cx != 0) && (cx != sx - 1)) ? met.lineStroke
						: met.borderStroke;

				double sposY = transY(0);
				boolean dimmed = false;
				boolean hidden = false;

				for (int cy = 0; cy < sy; cy++) {
					BoardItem item = board[cx][cy];
					if (cy == 0) {
						// The state starts from the first point, so a hidden first point does not
						// count as a change.
						hidden = !item.isViewed();
					}

					boolean thisDimmed = item.isDimmed();
					boolean thisHidden = !item.isViewed();
					boolean printObj = item.isViewed() && item.hasContent()
							&& (item.getStone() == null);

					boolean breakNow = printObj || (thisHidden != hidden)
							|| (thisDimmed != dimmed);

					if (breakNow) {
						// On the first row the end equals the start, so no zero-length segment is
						// drawn there.
						double hilimY = (cy == 0) ? sposY : transY(cy) - hbdim;

						if ((cy > 0) || !printObj) {
							// Segments not longer than a third of half a cell are skipped, which
							// drops slivers between adjacent gaps.
							if (!hidden && (Math.abs(sposY - hilimY) > hbdim / 3f)) {
								boardLine(g, ls, dimmed, pos, sposY, pos, hilimY);
							}

							dimmed = thisDimmed;
							hidden = thisHidden;
						}

						if (printObj) {
							sposY = transY(cy) + hbdim;
						} else {
							sposY = hilimY;
						}
					}

					// The last open segment runs to the center of the final row, so lines do not
					// extend into the board margin.
					if ((breakNow || (cy == sy - 1)) && !printObj) {
						if (cy == sy - 1) { // last
							if (!hidden) {
								double hilimY = transY(cy);
								if (Math.abs(sposY - hilimY) > hbdim / 3f) {
									boardLine(g, ls, dimmed, pos, sposY, pos, hilimY);
								}
							}
						}
					}
				}
			}

			/*
			 * Horizontal lines
			 */

			for (int cy = 0; cy < sy; cy++) {
				// Horizontal pass, the same run-splitting as the vertical pass with rows and
				// columns swapped.
				double pos = transY(cy);
				java.awt.BasicStroke ls = ((cy != 0) && (cy != sy - 1)) ? met.lineStroke
						: met.borderStroke;

				double sposX = transX(0);
				boolean dimmed = false;
				boolean hidden = false;

				for (int cx = 0; cx < sx; cx++) {
					BoardItem item = board[cx][cy];
					if (cx == 0) {
						hidden = !item.isViewed();
					}

					boolean thisDimmed = item.isDimmed();
					boolean thisHidden = !item.isViewed();
					boolean printObj = item.hasContent() && (item.getStone() == null);
					boolean breakNow = printObj || (thisHidden != hidden)
							|| (thisDimmed != dimmed);

					if (breakNow) {
						double hilimX = (cx == 0) ? sposX : transX(cx) - hbdim;

						if ((cx > 0) || !printObj) {
							if (!hidden && Math.abs(sposX - hilimX) > (hbdim / 3f)) {
								boardLine(g, ls, dimmed, sposX, pos, hilimX, pos);
							}

							dimmed = thisDimmed;
							hidden = thisHidden;
						}

						if (printObj) {
							sposX = transX(cx) + hbdim;
						} else {
							sposX = hilimX;
						}

					}

					if ((breakNow || (cx == sx - 1)) && !printObj) {
						if (cx == sx - 1) {
							if (!hidden) {
								double hilimX = transX(cx);
								if (Math.abs(sposX - hilimX) > (hbdim / 3f)) {
									boardLine(g, ls, dimmed, sposX, pos, hilimX, pos);
								}
							}
						}
					}
				}
			}

			// Restores the stroke that was in use before the grid lines.
			g.setStroke(origS);

            /*
			 * Stones
			 */
			final int numOffset = diagram.getNumberOffset();

			g.setColor(Color.black);

			for (int cx = 0; cx < sx; cx++) {
				for (int cy = 0; cy < sy; cy++) {
					BoardItem item = board[cx][cy];
					if (!item.isViewed()) {
						continue;
					}

					double ccx = transX(cx);
					double ccy = transY(cy);

					/*
					 * Handicap points
					 */
					if (isHandicapPoint(cx, cy) && elem.isHcPoints()) {
						boolean printObj = item.hasContent();
						if (!printObj) {
							mc.setPaintPhase(MediaContext.PAINT_LINES_HC);

							if (item.isDimmed()) {
								g.setColor(Color.darkGray);
							} else {
								g.setColor(Color.black);
							}

							Shape hc = getHCShape(ccx, ccy);
							g.fill(hc);
						}
					}

					// Draws only the stone body; its text waits for the second pass.
					paintBoardBody(item, numOffset, mc, ccx, ccy);
				}
			}

			g.setColor(Color.black);

			// Texts are drawn after every stone so no stone covers a label or number.
			for (int cx = 0; cx < sx; cx++) {
				for (int cy = 0; cy < sy; cy++) {
					double ccx = transX(cx);
					double ccy = transY(cy);
					BoardItem item = board[cx][cy];
					if (item.isViewed()) {
						paintBoardText(item, numOffset, ext.selected, mc, ccx, ccy);
					}
				}
			}

			DiagramGeneration gen = diagram.getGeneration();
			// Outlines the print bounds only in interactive display, and only while the bounds are
			// not already applied as cropping.
			if (!diagram.isPrintAreaApplied() && gen.isAllowBounds()
					&& isInteractive()) {
				BoardArea a = diagram.getPrintBounds();
				if (a != null) {
					g.setColor(printBorderColor);
					// The outline sits 2 pixels outside the selected cells, while user area
					// selections use 1.
					paintComplexSelection(g, a, 2);
				}
			}

			if ((ext.areas != null) || (ext.points != null)) {
				g.setColor(selectionColor);
				g.setStroke(selectionStroke);

				if (ext.areas != null) {
					paintComplexSelection(g, ext.areas, 1);
				}
				if (ext.points != null) {
					ArrayList<BoardPosition> pnt = ext.points.getAsPointList();
					for (int ct = 0; ct < pnt.size(); ct++) {
						BoardPosition p = pnt.get(ct);
						// Each selected point gets a circle exactly one cell wide, centered on the
						// point.
						double x1 = transX(p.getX() - 0.5);
						double y1 = transY(p.getY() - 0.5);
						double x2 = transX(p.getX() + 0.5);
						double y2 = transY(p.getY() + 0.5);
						g.draw(new Ellipse2D.Double(x1, y1, x2 - x1, y2 - y1));
					}
				}
			}

			/*
			 * Show variation labels
			 */
			if ((ext.varLabels != null) && (ext.varLabels.size() > 0)) {
				mc.setFont(scaledLabelFnt);

				g.setColor(selectionColor);
				Iterator<BoardPosition> iter = ext.varLabels.keySet().iterator();
				while (iter.hasNext()) {
					BoardPosition pos = iter.next();
					if (pos.isBoard()) {
						int ix = pos.getX();
						int iy = pos.getY();
						BoardItem item = board[ix][iy];
						if (!item.hasText() && (item.getTerritory() == null)
								&& item.isViewed()) {
							double x1 = transX(ix);
							double y1 = transY(iy);
							mc.printAligned(x1, y1, 0.5, 0.5, ext.varLabels.get(pos), 0);
						}
					}
				}
			}

		}

		void paintMoveSelection(MediaContext mc, double x, double y) {
			Graphics2D g = mc.getGraphics2D();

			// Radius is 0.45 of the grid truncated to an int: grid 20 gives radius 9 and an
			// 18-pixel circle. Only the stroke is restored afterwards; the color stays red.
			double hbdim = (int) (COORDINATE_SIZE * getMoveXSize());
			final double bdim = 2f * hbdim;

			Stroke s = g.getStroke();
			g.setColor(selectionColor);
			g.setStroke(selectionStroke);
			g.draw(new Ellipse2D.Double(x - hbdim, y - hbdim, bdim, bdim));
			g.setStroke(s);
		}

		/**
		 * Print text centered at the given point
		 */
		public void printCentered(MediaContext mc, double x, double y, String str,
				double incBold) {
			mc.printAligned(x, y, 0.5, 0.5, str, incBold);
		}

		/**
		 * Color 1 uses the black radius; any other value uses the white one.
		 */
		public Shape getStoneShape(double x, double y, int color) {
			double ss = color == 1 ? blackSize : whiteSize;
			Ellipse2D elli = new Ellipse2D.Double(x - ss, y - ss, 2 * ss, 2 * ss);
			return elli;
		}

		/**
		 * Paint a single board item on current board position
		 * @param item item to be painted
		 * @param x x location (graphics2D)
		 * @param y y location (graphics2D)
		 */
		void paintBody(BoardItem item, int numOffset, MediaContext mc, double x,
				double y) {

			mc.setPaintPhase(MediaContext.PAINT_STONE);
			Graphics2D g = mc.getGraphics2D();

			Color dark = !item.isDimmed() ? Color.black : Color.darkGray;
			Color light = !item.isDimmed() ? Color.white : Color.lightGray;

			if (item.getStone() != null) {
				int stone_color = item.getStone().getColor();
				Shape s = getStoneShape(x, y, stone_color);

				Rectangle rect = s.getBounds();

				// Raster stones from 2 to 59 pixels wide are drawn from a supersampled, low-pass
				// filtered image, at 3x up to 30 pixels and 2x above; the bounds grow by one pixel
				// on each side to leave room for the filtered edge.
				if (mc.isRaster() && (rect.width > 1) && (rect.width < 60)) {
					/* Expand the rectangle by one pixel on each side */
					rect = new Rectangle(rect.x - 1, rect.y - 1, rect.width + 2,
							rect.height + 2);

					int mult = rect.width > 30 ? 2 : 3;

					// The cache is indexed by stone color and checked only against the image size,
					// so it is rebuilt whenever the grid size changes.
					LowPassImage im = cachedCircle[stone_color];
					if ((im == null) || ((im.getWidth() != (mult * rect.width)))
							|| ((im.getHeight() != (mult * rect.height)))) {
						im = new LowPassImage(rect.width, rect.width,
								BufferedImage.TYPE_INT_ARGB, mult);

						Graphics2D gg = im.getGraphics();
						// Shifts the shape so the bounding rectangle's corner lands at the image
						// origin.
						gg.translate(-rect.x, -rect.y);
						gg.setColor((stone_color == 1) ? dark : light);
						gg.fill(s);
						if (stone_color == 2
								&& (whiteCircle || isBWDiagram())) {
							gg.setColor(dark);
							gg.setStroke(met.whiteStroke);
							gg.draw(s);
						}
						gg.dispose();
						im = im.getLowPassImage();

						cachedCircle[stone_color] = im;
					}

					// The cached image is drawn at the rectangle's corner and the translation is
					// undone right after.
					g.translate(rect.x, rect.y);
					im.drawImage(g);
					g.translate(-rect.x, -rect.y);

				} else { /* Vectored move drawing */

					// Larger stones and vector output fill the shape directly; white stones get a
					// dark outline when white circles are enabled or the diagram is black and
					// white.
					g.setColor((stone_color == 1) ? dark : light);
					g.fill(s);
					if (stone_color == 2 && (whiteCircle || isBWDiagram())) {
						g.setColor(dark);
						g.setStroke(met.whiteStroke);
						g.draw(s);
					}

				}

			}

		}

		/**
		 * Stone number, symbol, label and territory
		 * @param item    Board item to be painted
		 * @param numOffset Visible move offset number
		 * @param x x location
		 * @param y y location
		 * @param ignore Flags of parts to skip (IGNORE_MOVE, IGNORE_OTHER)
		 */
		protected void paintText(BoardItem item, int numOffset, MediaContext mc,
				double x, double y, Set<BoardObject> selected, int ignore) {

			// Draws territory, then one text element: a move number takes priority over a label,
			// and a label over a symbol.
			mc.setPaintPhase(MediaContext.PAINT_STONE_TEXT);
			Graphics2D g = mc.getGraphics2D();

			final Color dark = Color.black;
			final Color light = Color.white;

			final int bdim = (int) getMoveXSize();

			Color dark2 = dark;
			Color light2 = light;
			if (item.isDimmed()) {
				dark2 = Color.darkGray;
				light2 = Color.lightGray;
			}

			boolean printNumber = item.isViewStoneNumber();
			int stone_color = 0;
			int stone_number = 0;
			if (item.getStone() != null) {
				// The shown number is the stored number minus the offset, so numbering can restart
				// within a diagram.
				stone_number = item.getStone().getCachedNumber() - numOffset;
				stone_color = item.getStone().getColor();
				if ((selected != null) && selected.contains(item.getStone())) {
					paintMoveSelection(mc, x, y);
				}
			}

			String labelStr = item.getLabelString();
			boolean printLabel = (item.getLabelString() != null);
			boolean printSymbol = (item.getSymbolNro() != 0);
			int markSymbol = 0;
			boolean txtSelected = false;

			if (printNumber) {
				printSymbol = false;
				printLabel = false;
			} else if (printLabel) {
				printSymbol = false;
			}

			if (printLabel && (item.getLabel() != null)) {
				txtSelected = ((selected != null) && selected.contains(item
						.getLabel()));
			}

			if (printSymbol) {
				markSymbol = item.getSymbolNro();
				txtSelected = txtSelected
						|| ((selected != null) && (item.getSymbol() != null))
						&& selected.contains(item.getSymbol());
			}

			int offset = 0;

			if (printNumber && (printLabel || printSymbol)) {
				offset = (int) (bdim / 3f);
			}

			// Ignore flags are applied only after the selection flags are worked out, so they hide
			// parts without changing the selection color.
			if ((ignore & IGNORE_OTHER) != 0) {
				printSymbol = false;
				printLabel = false;
			}

			if ((ignore & IGNORE_MOVE) != 0) {
				printNumber = false;
			}

			/*
			 * Territory
			 */
			if (((ignore & IGNORE_OTHER) == 0) && (item.getTerritory() != null)) {
				Stroke s = g.getStroke();
				boolean sel = (selected != null)
						&& selected.contains(item.getTerritory());
				int color = item.getTerritory().getColor();

				if (color == 1) {
					g.setColor(dark2);
				} else {
					g.setColor(light2);
				}

				/*
				 * Adjust territory size
				 */
				double td = 0.5 * bdim;

				Ellipse2D elli = new Ellipse2D.Double(x - td / 2f, y - td / 2f, td,
						td);
				// An outline is added when the mark is selected, matches the stone color under it,
				// or is white with white outlines enabled or a black-and-white diagram.
				boolean doDraw = sel || (stone_color == color)
						|| ((color == 2) && (whiteCircle || isBWDiagram()));

				g.fill(elli);

				if (doDraw) {

					if (sel) {
						g.setStroke(selectionStroke);
						g.setColor(selectionColor);
					} else {
						g.setStroke(met.whiteStroke);
						if (color == 1) {
							g.setColor(light2);
						} else {
							g.setColor(dark2);
						}
					}

					g.draw(elli);
				}

				g.setStroke(s);
			}

			if (printSymbol || printLabel || printNumber) {

				Stroke s = g.getStroke();

				Color charColor;

				// Selected text is drawn in the selection color; text on a black stone is drawn
				// light so it stays readable.
				if (txtSelected) {
					charColor = selectionColor;
				} else if (stone_color == 1) {
					charColor = light2; /* Invert */
				} else {
					charColor = dark2;
				}

				BasicStroke usedStroke = symbolStroke;

				if (txtSelected && (printLabel || printNumber)) {
					usedStroke = selectionStroke;
				}

				g.setStroke(usedStroke);
				g.setColor(charColor);

				/*
				 * Stone number
				 */
				if (printNumber) {
					String numTxt = Integer.toString(stone_number);
					int tlen = numTxt.length();

					if (tlen > 0) {
						// Fonts go by size of the number: below 10 uses index 0, 10 to 99 index 1,
						// 100 to 199 index 2, and 200 or more index 3. For 137 the third font is
						// used, so the move font array needs four entries once numbers reach 200.
						FontInfo fnt = scaledMoveFnt[0];

						if (printSymbol) {
							fnt = scaledLabelFnt;
						} else if (stone_number >= 10) {
							fnt = scaledMoveFnt[1];
							if (stone_number >= 100) {
								fnt = scaledMoveFnt[2];
								if (stone_number >= 200) {
									fnt = scaledMoveFnt[3];
								}
							}
						}

						mc.setFont(fnt);

						if (stone_color == 1) {
							// The per-color bold increase is passed to the aligned print.
							printCentered(mc, x, y + offset, numTxt, growBlack);
						} else {
							printCentered(mc, x, y + offset, numTxt, growWhite);
						}
					}
				}

				/*
				 * Symbols
				 */
				if (printSymbol) {
					// Symbol code 6 becomes code 1 on an empty point and code 3 on a stone.
					if (markSymbol == 6) {
						markSymbol = (item.getStone() == null) ? 1 : 3;
					}

					double yo = y;
					double e = 5f;
					double f = 4f;
					if (printLabel || printNumber) {
						e = 2f * e;
						f = 2f * f;
						int yadj = (int) (bdim / 3f);
						if (printLabel) {
							yo = (y + yadj);
						} else {
							yo = (y - yadj);
						}
						SGFUtil.printLog("combined markings");
					}

					// Codes map to shapes: 2 and 5 a circle (5 in red), 4 a square, 1 a cross, 3 a
					// triangle, 8 a plus, 10 two short bars, 9 one bar, 7 a diamond; other codes
					// draw nothing. With bdim 20 and e = 5 each cross arm reaches 4 pixels from
					// the center.
					if ((markSymbol == 2) || (markSymbol == 5)) {

						if (markSymbol == 5) {
							g.setColor(Color.red);
						}

						Ellipse2D elli = new Ellipse2D.Double();
						elli.setFrameFromCenter(x, yo, x + bdim / f, yo + bdim / f);

						g.draw(elli);

						if (markSymbol == 5) {
							g.setColor(charColor);
						}
					} else if (markSymbol == 4) {
						Rectangle2D rect = new Rectangle2D.Float();
						rect.setFrameFromCenter(x, yo, x + 0.8f * bdim / f, yo + 0.8f
								* bdim / f);
						g.draw(rect);
					} else if (markSymbol == 1) {
						g.draw(new Line2D.Double(x - bdim / e, yo - bdim / e, x + bdim
								/ e, yo + bdim / e));
						g.draw(new Line2D.Double(x + bdim / e, yo - bdim / e, x - bdim
								/ e, yo + bdim / e));
					} else if (markSymbol == 3) {
						GeneralPath line = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
						line.moveTo((float) x, (float) (yo - bdim / e * 1.2));
						line.lineTo((float) (x + bdim / e * 1.2),
								(float) (yo + bdim / e));
						line.lineTo((float) (x - bdim / e * 1.2),
								(float) (yo + bdim / e));
						line.closePath();
						g.draw(line);
					} else if (markSymbol == 8) {
						g.draw(new Line2D.Double(x, yo - bdim / e, x, yo + bdim / e));
						g.draw(new Line2D.Double(x + bdim / e, yo, x - bdim / e, yo));
					} else if (markSymbol == 10) {
						g.draw(new Line2D.Double(x - bdim / e, yo - bdim / e / 2,
								x + bdim / e / 2, yo - bdim / e / 2));
						g.draw(new Line2D.Double(x - bdim / e, yo + bdim / e / 2,
								x + bdim / e / 2, yo + bdim / e / 2));
					} else if (markSymbol == 9) {
						g.draw(new Line2D.Double(x - bdim / e, yo, x + bdim / e, yo));
					} else if (markSymbol == 7) {
						GeneralPath line = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
						line.moveTo((float) x, (float) (yo - bdim / e * 1.2));
						line.lineTo((float) (x + bdim / e * 1.2), (float) yo);
						line.lineTo((float) x, (float) (yo + bdim / e * 1.2));
						line.lineTo((float) (x - bdim / e * 1.2), (float) yo);
						line.closePath();
						g.draw(line);
					}

				}

				/*
				 * Text Label
				 */
				if (printLabel) {
					mc.setFont(scaledLabelFnt);

					printCentered(mc, x, y - offset, labelStr, 0);
					// Labels on black stones on raster output are printed a second time at the
					// same spot.
					if ((stone_color == 1) && isRaster()) {
						printCentered(mc, x, y - offset, labelStr, 0);
					}
				}

				g.setStroke(s);
			}

		}

		/** 
		 * Paint board selection boundary
		 * @param g Graphics2D to use for drawing
		 * @param area selected area
		 */
		private void paintComplexSelection(Graphics2D g, BoardArea area,
				int addPixels) {
			// Traces the outline of a cell set along the borders between selected and unselected
			// cells. Runs of the same border type are merged into one line, moved lw pixels
			// outward, and the ends are lengthened or shortened by lw so that lines meet at the
			// corners.
			int lw = addPixels;

			Set<BoardPosition> pnt = area.getAsPointSet();
			if (pnt.isEmpty()) {
				return;
			}

			synchronized (selCheck) {
				for (boolean[] element : selCheck) {
					Arrays.fill(element, false);
				}

				int hx = 0;
				int hy = 0;

				Iterator<BoardPosition> iter = pnt.iterator();
				while (iter.hasNext()) {
					BoardPosition pos = iter.next();
					// The one-cell shift keeps index 0 as an unselected border, so a selection on
					// row or column 0 still gets an outer edge.
					int x = pos.getX() + 1;
					int y = pos.getY() + 1;
					selCheck[x][y] = true;

					if (x > hx) {
						hx = x;
					}
					if (y > hy) {
						hy = y;
					}
				}

				/**
				 * Vertical lines
				 */
				for (int cx = 1; cx < (hx + 2); cx++) {
					int lType = 0;
					double lStart = 0;
					for (int cy = 1; cy < (hy + 2); cy++) {
						int newType = 0;

						if (selCheck[cx - 1][cy] != selCheck[cx][cy]) {
							// -1 marks entering the selection (a left edge), +1 leaving it (a
							// right edge); the sign also pushes the line outward through lw *
							// lType.
							newType = selCheck[cx][cy] ? -1 : 1;
						}

						// A run ends when the edge type changes, including when it drops to 0
						// where no border exists.
						if ((lType != 0) && (newType != lType)) {
							double x = transX(cx - 1 - 0.5) + lw * lType;

							double y = transY(cy - 1 - 0.5);

							if (selCheck[cx - (lType > 0 ? 0 : 1)][cy]) {
								y -= lw;
							} else {
								y += lw;
							}

							g.draw(new Line2D.Double(x, lStart, x, y));
							lType = 0;
						}

						if ((lType == 0) && (newType != 0)) {
							/* New vertical line */
							lStart = transY(cy - 1 - 0.5);

							if (selCheck[cx - (newType > 0 ? 0 : 1)][cy - 1]) {
								lStart += lw;
							} else {
								lStart -= lw;
							}
						}
						lType = newType;

					}

				}

				/**
				 * Horizontal lines
				 */
				for (int cy = 1; cy < (hy + 2); cy++) {
					int lType = 0;
					double lStart = 0;
					for (int cx = 1; cx < (hx + 2); cx++) {
						int newType = 0;

						if (selCheck[cx][cy - 1] != selCheck[cx][cy]) {
							newType = selCheck[cx][cy] ? -1 : 1;
						}

						if ((lType != 0) && (newType != lType)) {
							double y = transY(cy - 1 - 0.5) + lw * lType;

							double x = transX(cx - 1 - 0.5);
							if (selCheck[cx][cy - (lType > 0 ? 0 : 1)]) {
								x -= lw;
							} else {
								x += lw;
							}

							g.draw(new Line2D.Double(lStart, y, x, y));

							lType = 0;
						}

						if ((lType == 0) && (newType != 0)) {
							/* New horizontal line */
							lStart = transX(cx - 1 - 0.5);

							if (selCheck[cx - 1][cy - (newType > 0 ? 0 : 1)]) {
								lStart += lw;
							} else {
								lStart -= lw;
							}
						}

						lType = newType;
					}
				}
			} /* Sync */
		}
	}

	/**
	 * Lists game exceptions in lines wrapped to the area width; its height follows from the
	 * wrapping, so it is known only after setWidth.
	 */
	class ExceptionPaintArea extends PaintArea {
		protected FontInfo exceptionFnt; /* Exception texts (like capture) */
		protected FontInfo scaledExceptionFnt;
		private double topMargin; /* top margin */
		private double bottomMargin; /* bottom margin */
		private double lineSpacing; /* Extra line spacing */

		public ExceptionPaintArea() {
			super("AREA_EXCEPTION");
		}

		@Override
		public void updateTypography(Typography typography) {
			TypoExceptionSettings set = typography.getExceptionAreaSettings();
			topMargin = set.getTopMargin();
			bottomMargin = set.getBottomMargin();
			lineSpacing = set.getExtraLineSpacing();
			exceptionFnt = set.getExceptionFont();
		}

		@Override
		public void setMoveSize(MediaContext mc, double x, double y) {
			scaledExceptionFnt = exceptionFnt.derive(EXCEPTION_SIZE * x);
		}

		@Override
		public void setWidth(MediaContext mc, double width) {
			super.setWidth(mc, width);
			// Setting the width recomputes the height as a side effect, so layoutAreas must set
			// the width before reading the height.
			if (isShowExceptions()) {
				setHeight(mc, getExceptionHeight(mc, width));
			} else {
				setHeight(mc, 0);
			}
		}

		private double getExceptionLineHeight(ArrayList<ExceptionView> line) {
			double height = 0;
			for (int cl = 0; cl < line.size(); cl++) {
				ExceptionView view = line.get(cl);
				height = Math.max(height, view.getHeight());
			}
			return height;
		}

		private ExceptionView merge(MediaContext mc, ExceptionView first,
				ExceptionView second, boolean allowKo) {
			// Returns null when the two views cannot be merged; a merged view gets graphics built
			// with the scaled exception font.
			ExceptionView view = first.merge(mc.getBoardMetrics(), second, allowKo);
			if (view == null) {
				return null;
			}
			view.buildGraphics(BoardMetrics.this, mc.getFontRenderContext(), scaledExceptionFnt.getFont());
			return view;
		}

		/**
		 * Create texts from set of exceptions
		 */
		private ArrayList<ArrayList<ExceptionView>> getWrappedExceptionView(MediaContext mc, double width) {
			// Combine style 1 tries to merge only with the last view on the line and style 2 walks
			// back through the line until a merge succeeds; a merge is kept only if its added
			// width fits. Style 3 looks ahead and folds later views into the current one while the
			// merged width fits. The processed set stops merged views from being placed again.
			ArrayList<ExceptionView> list = getExceptionView();
			ArrayList<ArrayList<ExceptionView>> wrapped = new ArrayList<ArrayList<ExceptionView>>();

			ArrayList<ExceptionView> line = null;
			HashSet<ExceptionView> processed = new HashSet<ExceptionView>();

			BoardOptions bOpt = UserSettings.getSettings().getBoardOptions();
			int combStyle = bOpt.getCombineExceptionsStyle();
			boolean combineKo = bOpt.isCombineKo();	
			double used = 0;

			for (int ct = 0; ct < list.size(); ct++) {
				ExceptionView view = list.get(ct);
				if (processed.contains(view)) {
					continue;
				}

				/**
				 * Check for merge with the previous exception
				 */
				if (((combStyle == 1) || (combStyle == 2))
				      && (line != null)) {
					for (int cc = line.size()-1; cc >= 0; cc--) {
						ExceptionView mview = line.get(cc);
						ExceptionView combined = merge(mc, mview, view, combineKo);
						if (combined != null) {
							// The merge replaces the earlier view only if the extra width fits the
							// remaining space; otherwise the loop still stops and the view is
							// placed on its own.
							if (width - used > combined.getWidth() - mview.getWidth()) {
								view = combined;
								processed.add(view);
								line.set(cc, view);
								used += view.getWidth() - mview.getWidth();
							}
							break;
						} else if (combStyle == 1) {
							break;
						}
					}
				}

				if (processed.contains(view)) {
					continue;
				}
				
				processed.add(view);
				view.buildGraphics(BoardMetrics.this, mc.getFontRenderContext(), 
						scaledExceptionFnt.getFont());

				// A view starts a new line only when the current line already holds content and
				// the view would reach the width, so the first view on a line is placed even if it
				// is too wide.
				if ((line != null) && (used > 0) && (used + view.getWidth() >= width)) {
					wrapped.add(line);
					line = null;
					used = 0;
				}

				if (line == null) {
					line = new ArrayList<ExceptionView>();
				}

				/**
				 * Preview future merges
				 */
				if (combStyle == 3) {
					for (int cc = ct + 1; cc < list.size(); cc++) {
						ExceptionView nview = list.get(cc);
						if (processed.contains(nview)) {
							continue;
						}
						ExceptionView combined = merge(mc, view, nview, combineKo);
						if (combined != null) {
							if (width - used > combined.getWidth()) {
								view = combined;
								processed.add(nview);
							} else {
								break;
							}
						}
					}
				}

				line.add(view);
				used += view.getWidth();
			}

			if (line != null) {
				wrapped.add(line);
			}

			// The final view is flagged as last and rebuilt so its graphics reflect that.
			if (wrapped.size() > 0) {
				ArrayList<ExceptionView> lastLine = wrapped.get(wrapped.size() - 1);
				ExceptionView last = lastLine.get(lastLine.size() - 1);
				last.setLast(true);
				last.buildGraphics(BoardMetrics.this, mc.getFontRenderContext(), 
						scaledExceptionFnt.getFont());
			}

			return wrapped;
		}

		/**
		 * Top and bottom margins are multiples of the first and last line heights, and line
		 * spacing is a multiple of each line before a break: two lines of height 10 with top 0.5,
		 * spacing 0.2 and bottom 0.5 give 5 + 10 + 2 + 10 + 5 = 32. No exceptions gives 0.
		 */
		private double getExceptionHeight(MediaContext mc, double width) {
			ArrayList<ArrayList<ExceptionView>> wrapped = getWrappedExceptionView(mc, width);
			double y = 0;
			double height = 0;
			for (int ct = 0; ct < wrapped.size(); ct++) {
				height = getExceptionLineHeight(wrapped.get(ct));
				if (ct == 0) {
					y += height * topMargin;
				}

				y += height;
				if (ct < wrapped.size() - 1) {
					y += height * lineSpacing;
				}
			}
			y += height * bottomMargin;

			return y;
		}

		private double getExceptionLineWidth(ArrayList<ExceptionView> line) {
			double lineWidth = 0;
			for (int cl = 0; cl < line.size(); cl++) {
				ExceptionView view = line.get(cl);
				lineWidth += view.getWidth();
			}
			return lineWidth;
		}

		@Override
		protected void drawContent(MediaContext mc, PaintExtra ext) {
			double width = getWidth();

			ArrayList<ArrayList<ExceptionView>> wrapped = getWrappedExceptionView(mc, width);
			double y = 0;
			for (int ct = 0; ct < wrapped.size(); ct++) {
				ArrayList<ExceptionView> line = wrapped.get(ct);
				double height = getExceptionLineHeight(line);
				// Each line is centered horizontally using the sum of its view widths.
				double x = (width - getExceptionLineWidth(line)) / 2f;

				if (ct == 0) {
					y += height * topMargin;
				}

				for (int cl = 0; cl < line.size(); cl++) {
					mc.setFont(scaledExceptionFnt);
					ExceptionView view = line.get(cl);
					view.paint(mc, null, BoardMetrics.this, x, y, null, scaledExceptionFnt);
					x += view.getWidth();
				}

				y += height;
				if (ct < wrapped.size() - 1) {
					y += height * lineSpacing;
				}
			}
		}
	}

	class TitlePaintArea extends PaintArea {
		protected FontInfo captionFnt; /* fontsize of title */

		protected FontInfo scaledCaptionFnt;
		private double topMargin; /* top margin */
		private double bottomMargin; /* bottom margin */
		private double lineSpacing; /* Extra line spacing */

		public TitlePaintArea() {
			super("AREA_TITLE");

		}

		@Override
		public void updateTypography(Typography typography) {
			TypoTitleSettings set = typography.getTitleAreaSettings();
			topMargin = set.getTopMargin();
			bottomMargin = set.getBottomMargin();
			lineSpacing = set.getExtraLineSpacing();
			captionFnt = set.getCaptionFont();
		}

		@Override
		public void setMoveSize(MediaContext mc, double x, double y) {
			scaledCaptionFnt = captionFnt.derive(CAPTION_SIZE * x);
		}

		/**
		 * Retrieve wrapped title texts
		 */
		protected WrappedText getWrappedTitle(MediaContext mc, double width) {
			// Returns null when there is no diagram or the merged title and move-range text is
			// empty, and callers treat that as zero height.
			if (diagram == null) {
				return null;
			}

			String title = SgfTextUtil.mergeDiagramRangeTitle(diagram);

			if ((title == null) || (title.length() == 0)) {
				return null;
			}

			WrappedText wt = new WrappedText(mc.getFontRenderContext(),
					title,
					scaledCaptionFnt.getFont(), width);
			wt.setLineSpacing(topMargin, lineSpacing, bottomMargin);
			return wt;
		}

		protected double getTitleHeight(MediaContext mc) {
			WrappedText lines = getWrappedTitle(mc, getWidth());
			if (lines == null) {
				return 0;
			}

			return lines.getHeight();
		}

		@Override
		public void setWidth(MediaContext mc, double width) {
			// As with exceptions, the height follows from wrapping at the new width.
			super.setWidth(mc, width);
			if (isShowTitle()) {
				setHeight(mc, getTitleHeight(mc));
			} else {
				setHeight(mc, 0);
			}
		}

		@Override
		protected void drawContent(MediaContext mc, PaintExtra ext) {
			WrappedText lines = getWrappedTitle(mc, getWidth());
			if (lines == null) {
				return;
			}

			mc.setFont(scaledCaptionFnt);
			// Lines are centered on half the area width.
			mc.printWrapped(lines, getWidth() / 2f, 0, 0.5);
		}
	}

	class CoordXArea extends PaintArea {

		protected double heightMult; /** Height of X coordinate area */
		protected FontInfo fnt;      /** Coordinate labels */

		protected FontInfo scaledFnt;

		CoordXArea() {
			super("AREA_XCOORD");
		}

		@Override
		public void updateTypography(Typography typography) {
			TypoCoordSettings set = typography.getXCoordAreaSettings();
			heightMult = set.getHeightMult();
			fnt = set.getFont();
		}

		@Override
		public void setMoveSize(MediaContext mc, double x, double y) {
			// Height is a multiple of the Y grid, floored on raster, and is 0 when coordinates are
			// hidden.
			setHeight(mc, quantize(getHeightMult() * y));
			scaledFnt = fnt.derive(COORDINATE_SIZE * x);
		}

		public double getHeightMult() {
			if (isShowCoordinates()) {
				return heightMult;
			} else {
				return 0;
			}
		}

		@Override
		protected void drawContent(MediaContext mc, PaintExtra ext) {
			Graphics2D g = mc.getGraphics2D();
			mc.setFont(scaledFnt);

			g.setColor(Color.black);

			int lx = 0;
			int sx = diagram.getXSize();
			int hx = sx;

			// With the print area applied only the cropped columns are labelled, though labels
			// still use the full board size for their text.
			if (diagram.isPrintAreaApplied()) {
				BoardArea parea = diagram.getPrintBounds();
				if (parea != null) {
					lx = parea.getLowX();
					hx = parea.getHighX() + 1;
				}
			}

			for (int cx = lx; cx < hx; cx++) {
				// Uses the board area's mapping; layoutAreas gives this area the same x as the
				// board, so labels sit over the columns.
				double posx = boardPaintArea.transX(cx);
				String str = getXCoord2Text(sx, cx);

				// Labels are placed at 70% of the area height.
				mc.printAligned(posx, 0.7 * getHeight(), 0.5, -1, str, 0);
			}


		}
	}

	class CoordYArea extends PaintArea {

		protected double widthMult; /* Width of Y coordinate area */
		protected FontInfo fnt;

		protected FontInfo scaledFnt;

		CoordYArea() {
			super("AREA_YCOORD");
		}

		@Override
		public void updateTypography(Typography typography) {
			TypoCoordSettings set = typography.getYCoordAreaSettings();
			widthMult = set.getWidthMult();
			fnt = set.getFont();
		}

		@Override
		public void setMoveSize(MediaContext mc, double x, double y) {
			// Width is a multiple of the X grid, floored on raster, and is 0 when coordinates are
			// hidden.
			setWidth(mc, quantize(getWidthMult() * x));
			scaledFnt = fnt.derive(COORDINATE_SIZE * x);
		}

		public double getWidthMult() {
			if (isShowCoordinates()) {
				return widthMult;
			} else {
				return 0;
			}
		}

		@Override
		protected void drawContent(MediaContext mc, PaintExtra ext) {

			Graphics2D g = mc.getGraphics2D();
			mc.setFont(scaledFnt);

			g.setColor(Color.black);

			int ly = 0;
			int sy = diagram.getYSize();
			int hy = sy;

			if (diagram.isPrintAreaApplied()) {
				BoardArea parea = diagram.getPrintBounds();
				if (parea != null) {
					ly = parea.getLowY();
					hy = parea.getHighY() + 1;
				}
			}

			// Labels are right-aligned at 85% of the area width, next to the board's left edge.
			double xPos = 0.85 * getWidth();

			for (int cy = ly; cy < hy; cy++) {
				double pos = boardPaintArea.transY(cy);
				String str = getYCoord2Text(sy, cy);
				// For rows above index 9 where the row number is not a multiple of 10, the label
				// is split: all but the last character above the row center and the last character
				// below it. Row 12 is split, row 19 is not.
				if (useJapaneseCoord && (cy > 9) && ((cy + 1) % 10 != 0)) {
					mc.printAligned(xPos, pos - 2, 1, 1, str.substring(0,
							str.length() - 1), 0);
					mc.printAligned(xPos, pos, 1, 0, str.substring(str.length() - 1), 0);
				} else {
					mc.printAligned(xPos, pos, 1, 0.5, str, 0);
				}
			}

		}
	}

	/**
	 * Create Board metrics
	 */
	public BoardMetrics() {
		// Board options come from the user settings until setBoardOptions replaces them.
		boardOptions = UserSettings.getSettings().getBoardOptions();


		// Registration order sets the order for updateSettings, setMoveSize in layoutAreas and
		// findHit; the board comes first and the outer frame last.
		addArea(boardPaintArea);
		addArea(exceptionArea);
		addArea(titleArea);
		addArea(coordXArea);
		addArea(coordYArea);
		addArea(diagramPaintArea);

		// Vertical groups by index: 0 is the board row beside the Y coordinates followed by the X
		// coordinate row, 1 the title, 2 the exceptions; the typography's layout order picks among
		// these indexes.
		areaYIndex.add(new PaintArea[][] {
				{boardPaintArea, coordYArea}, {coordXArea}});
		areaYIndex.add(new PaintArea[][] {{titleArea}});
		areaYIndex.add(new PaintArea[][] {{exceptionArea}});
		
		// Runs last because setTypography pushes settings into the areas registered above.
		setTypography(TypographyCollection.getDefault());
	}

	private void addArea(PaintArea a) {
		areas.put(a.getId(), a);

	}

	public ArrayList<ExceptionView> getExceptionView() {
		return ExceptionView.getExceptionView(diagram);
	}

	public LinkedHashMap<String, PaintArea> getAreas() {
		return areas;
	}

	@Override
	void updateSettings() {
		// After the inherited settings update, each area pulls its own values from the current
		// typography.
		super.updateSettings();
		Iterator<PaintArea> iter = areas.values().iterator();

		while (iter.hasNext()) {
			PaintArea area = iter.next();
			area.updateTypography(typography);
		}

	}

	public Typography getTypography() {
		return typography;
	}

	public final void setTypography(Typography typo) {
		// Setting the same instance again does nothing; otherwise the listener moves to the new
		// typography before settings are pushed and listeners are notified.
		if (typo == typography) {
			return;
		}

		if (typography != null) {
			typography.removeSettingChangeListener(settingListener);
		}

		typography = typo;
		typography.addSettingChangeListener(settingListener);

		updateSettings();
		fireSettingChange();
	}

	public double getLimitXSize() {
		return limitXSize;
	}

	public void setLimitXSize(double limitX) {
		limitXSize = limitX;
	}

	public double getLimitYSize() {
		return limitYSize;
	}

	public void setLimitYSize(double limitY) {
		limitYSize = limitY;
	}

	/**
	 * Returns null without a diagram, and the isShow methods then report false.
	 */
	protected DiagramElements getElements() {
		if (diagram == null) {
			return null;
		}

		return getDiagram().getCurrentElem();
	}


	public boolean isShowExceptions() {
		DiagramElements e = getElements();
		if (e == null) {
			return false;
		}

		// Plain board mode suppresses exceptions and title but not coordinates.
		return !plainBoard && e.isExceptions();
	}

	public boolean isShowCoordinates() {
		DiagramElements e = getElements();
		if (e == null) {
			return false;
		}

		return e.isCoordinates();
	}

	public boolean isShowTitle() {
		DiagramElements e = getElements();
		if (e == null) {
			return false;
		}

		return !plainBoard && (e.isTitle() || e.isAddMoveRange());
	}

	public BoardOptions getBoardOptions() {
		return boardOptions;
	}

	public void setBoardOptions(BoardOptions boardOptions) {
		this.boardOptions = boardOptions;
		updateBoardOptions();
	}

	public String getXCoord2Text(int sx, int pos) {
		return SgfTextUtil.getXCoord2Text(useJapaneseCoord, sx, pos);
	}


	public String getYCoord2Text(int sy, int pos) {
		return SgfTextUtil.getYCoord2Text(useJapaneseCoord, sy, pos);
	}

	public String getLocationText(GameConf g, BoardPosition pos) {
		return SgfTextUtil.getLocationText(g, pos, useJapaneseCoord);
	}

	private void paintArea(MediaContext mc, Graphics2D g,
			AffineTransform trans, PaintArea area, PaintExtra ext) {
		// Each area draws in its own coordinates, and the saved transform is restored afterwards
		// so the next area starts from the original origin.
		g.translate(area.getX(), area.getY());
		area.draw(mc, ext);
		g.setTransform(trans);
	}

	/**
	 * Paint the board and its surrounding areas
	 */
	public void paintBoard(MediaContext mc, BoardArea points, BoardArea areas,
			Set<BoardObject> selected, HashMap<BoardPosition, String> varLabels) {
		// Bundles the selections for the areas' draw calls; the board is painted first, then
		// coordinates, title and exceptions on top.
		PaintExtra ext = new PaintExtra(points, areas, selected, varLabels);

		Graphics2D g = mc.getGraphics2D();

		final int sx = diagram.getXSize();
		final int sy = diagram.getYSize();
		final BoardItem[][] board = diagram.getBoard();

		if ((board.length != sx) && (board[0].length != sy)) {
			return;
		}

		Stroke origS = g.getStroke();
		AffineTransform trans = g.getTransform();

		paintArea(mc, g, trans, boardPaintArea, ext);
		mc.setPaintPhase(MediaContext.PAINT_TEXT);
		g.setColor(Color.black);
		if (isShowCoordinates()) {
			paintArea(mc, g, trans, coordXArea, ext);
			paintArea(mc, g, trans, coordYArea, ext);
		}

		// Title and exception areas are skipped when layout gave them zero height.
		if (isShowTitle() && (titleArea.getHeight() > 0)) {
			paintArea(mc, g, trans, titleArea, ext);
		}

		if (isShowExceptions() && (exceptionArea.getHeight() > 0)) {
			paintArea(mc, g, trans, exceptionArea, ext);
		}

		g.setStroke(origS);
		g.setTransform(trans);
	}

	protected void paintMoveSelection(MediaContext mc, double x, double y) {
		boardPaintArea.paintMoveSelection(mc, x, y);
	}

	protected void paintText(BoardItem item, int numOffset, MediaContext mc,
			double x, double y, Set<BoardObject> selected, int ignore) {
		boardPaintArea.paintText(item, numOffset, mc, x, y, selected, ignore);
	}

	/**
	 * Paint body(black and white move) of the move in scaled coordinates
	 */
	protected void paintBoardBody(BoardItem item, int numOffset, MediaContext mc,
			double x, double y) {
		// Paints only the stone body, with no number and no selection.
		paintMove(item, false, numOffset, null, mc, x, y);
	}

	/**
	 * Paint body(symbol, label, territory) of the move in scaled coordinates
	 */
	protected void paintBoardText(BoardItem item, int numOffset,
			Set<BoardObject> selected, MediaContext mc, double x, double y) {
		paintText(item, numOffset, mc, x, y, selected, 0);
	}

	public void paintItem(BoardItem item, int numOffset, Set<BoardObject> selected,
			MediaContext mc, double x, double y) {
		boardPaintArea.paintBody(item, numOffset, mc, x, y);
		// Paints the body and all texts of one item at a given point, outside the board grid
		// layout.
		paintText(item, numOffset, mc, x, y, selected, 0);
	}

	public void paintMove(BoardItem item, boolean paintNumber, int numOffset,
			Set<BoardObject> selected, MediaContext mc, double x, double y) {
		boardPaintArea.paintBody(item, numOffset, mc, x, y);

		if (paintNumber) {
			// With a number requested, symbols, labels and territory are suppressed so only the
			// number is drawn on the stone.
			paintText(item, numOffset, mc, x, y, selected, IGNORE_OTHER);
		}
	}


	protected boolean updateNeeded(Diagram d) {
		// An update is needed when the diagram size differs from the last computed bx/by or its
		// elements differ from the copy stored by updateDerived.
		if ((d.getXSize() != bx) || (d.getYSize() != by)) {
			return true;
		}

		return (cachedElements == null)
		|| !cachedElements.equals(d.getElements());
	}

	protected void updateBoardOptions() {
		coordinateOnTop = boardOptions.isCoordinateJapanese();
		useJapaneseCoord = boardOptions.isCoordinateJapanese();
	}

	private void updateDiagramUsedArea() {
		boardOffsetX = 0;
		boardOffsetY = 0;
		bx = diagram.getXSize();
		by = diagram.getYSize();

		// Cropping to the print bounds applies only to non-interactive output: bounds from column
		// 3 to 9 give offset 3 and bx = 7.
		if (diagram.isPrintAreaApplied() && !isInteractive()) {
			BoardArea a = diagram.getPrintBounds();
			if (a != null) {
				boardOffsetX = a.getLowX();
				bx = a.getHighX() - a.getLowX() + 1;

				boardOffsetY = a.getLowY();
				by = a.getHighY() - a.getLowY() + 1;
			}
		}

	}

	double quantize(double val) {
		// Raster output floors sizes to whole pixels; vector output keeps fractions.
		return isRaster() ? Math.floor(val) : val;
	}

	double quantizeUp(double val) {
		return isRaster() ? Math.ceil(val) : val;
	}

	Margins ScaleQuantize(Margins m) {
		// Top and bottom scale with the Y grid, left and right with the X grid, each quantized,
		// passed in Margins' top, bottom, left, right order.
		return new Margins(quantize(getMoveYSize() * m.top), quantize(getMoveYSize()
				* m.bottom), quantize(getMoveXSize() * m.left), quantize(getMoveXSize()
				* m.right));
	}

	/**
	 * Set diagram graphics size
	 */

	public void setDiagramSize(boolean fit, Dimension fitSize, double xLimit,
			double yLimit, boolean useMargins) {
		// The board margin is always configured as non-single here, so single moves are sized as
		// if they had board margins.
		double marginc = boardPaintArea.confMargin(false, isBWDiagram());

		Margins boardMarg = boardPaintArea.getMarginMult();
		// All margins are in grid units and are added to the cell count when dividing the
		// available size.
		double marginsX = 2f * marginc + coordYArea.getWidthMult()
		+ boardMarg.left + boardMarg.right;
		double marginsY = 2f * marginc + coordXArea.getHeightMult()
		+ boardMarg.top + boardMarg.bottom;

		if (useMargins) {
			Margins diaMarg = diagramPaintArea.getMarginMult();
			marginsX += diaMarg.left + diaMarg.right;
			marginsY += diaMarg.top + diaMarg.bottom;
		}

		double xmax;
		double ymax;

		if (fit) {
			// Fit mode divides the available size by cells plus margin units: width 400 with 19
			// columns and 1 margin unit gives grid 20, floored on raster.
			xmax = quantize(fitSize.getWidth() / (bx + marginsX));
			ymax = quantize(fitSize.getHeight() / (by + marginsY));
		} else {
			xmax = getGridSize();
			ymax = getGridSize();
		}

		// A limit that would be exceeded shrinks the grid to fit it and applies the same value to
		// both axes.
		if ((xLimit > 0) && ((xmax * (bx + marginsX)) > xLimit)) {
			xmax = xLimit / (bx + marginsX);
			ymax = xmax;
		}

		if ((yLimit > 0) && ((ymax * (by + marginsY)) > yLimit)) {
			ymax = yLimit / (by + marginsY);
			xmax = ymax;
		}

		// The smaller axis wins, so cells stay square.
		double scale = Math.min(xmax, ymax);

		setMoveXSize(scale);
		setMoveYSize(scale);
	}

	/**
	 * Layout manager
	 */
	private void layoutAreas(MediaContext mc, boolean single) {
		// Sets the board margin first because each area's setMoveSize reads it.
		boardPaintArea.confMargin(single, isBWDiagram());

		Iterator<PaintArea> iter = areas.values().iterator();
		while (iter.hasNext()) {
			PaintArea area = iter.next();
			area.setMoveSize(mc, getMoveXSize(), getMoveYSize());
		}

		boolean useMargin = getStyle().isUseMargins();

		double xPos = 0;
		double yPos = 0;

		if (single) {
			titleArea.setHeight(mc, 0);
			exceptionArea.setHeight(mc, 0);
			coordXArea.setHeight(mc, 0);
			coordYArea.setWidth(mc, 0);

			totalX = getMoveXSize();
			totalY = getMoveYSize();

		} else {
			// Total width is board plus Y coordinates; the title and exception areas take this
			// width, which also fixes their heights before totalY is summed.
			totalX = boardPaintArea.getWidth() + coordYArea.getWidth();
			exceptionArea.setWidth(mc, totalX);
			titleArea.setWidth(mc, totalX);

			totalY = boardPaintArea.getHeight() + coordXArea.getHeight()
			+ titleArea.getHeight() + exceptionArea.getHeight();

			if (useMargin) {
				xPos = diagramPaintArea.getMargin().left;
				yPos = diagramPaintArea.getMargin().top;

				totalX += xPos + diagramPaintArea.getMargin().right;
				totalY += yPos + diagramPaintArea.getMargin().bottom;
			}

		}

		// The frame covers the whole diagram, including its own margins when they are used.
		diagramPaintArea.setWidth(mc, totalX);
		diagramPaintArea.setHeight(mc, totalY);

		coordXArea.setWidth(mc, boardPaintArea.getWidth());
		coordYArea.setHeight(mc, boardPaintArea.getHeight());

		areaXStack = new ArrayList<PaintArea[]>();
		// Two columns: the Y coordinates, exceptions and title start at the left edge, and the
		// board and X coordinates start after the Y coordinate width.
		areaXStack.add(new PaintArea[] {
				coordYArea,  
				exceptionArea,         
				titleArea});
		areaXStack.add(new PaintArea[] {
				boardPaintArea,              
				coordXArea});

		for (int ct = 0; ct < areaXStack.size(); ct++) {
			PaintArea[] curr = areaXStack.get(ct);
			for (int ca = 0; ca < curr.length; ca++) {
				curr[ca].setX(xPos);
			}
			xPos += curr[0].getWidth();
		}

		TypoDiagramSettings dSet = typography.getDiagramSettings();
		List<Integer> order = dSet.getLayoutOrder();

		/*
		 * Vertical layout in the configured order
		 */
		areaYStack = new ArrayList<PaintArea[]>();

		// Reads exactly three entries of the layout order, each an index into areaYIndex, so the
		// order must hold at least three values from 0 to 2.
		for (int ct = 0; ct < 3; ct++) {
			int ord = order.get(ct);
			PaintArea a[][] = areaYIndex.get(ord);
			if ((ord == 0) && coordinateOnTop) {
				for (int ca = a.length - 1; ca >= 0; ca--) {
					areaYStack.add(a[ca]);
				}
			} else {
				areaYStack.addAll(Arrays.asList(a));
			}
		}

		for (int ct = 0; ct < areaYStack.size(); ct++) {
			PaintArea[] curr = areaYStack.get(ct);
			for (int ca = 0; ca < curr.length; ca++) {
				curr[ca].setY(yPos);
			}

			// Areas in one row share a y; the first area's height moves the position down.
			yPos += curr[0].getHeight();
		}

		// In fit mode the print size is the input to layout, so it is left unchanged.
		if (!fitToArea) {
			setPrintSize(new Dimension((int) totalX, (int) totalY));
		}
	}

	/**
	 * Update size of the graphics (board) in currently known diagram. Must be
	 * called on each media context change (screen, preview, print) to ensure
	 * correct scaling in print. (Also on each diagram/move change and each
	 * element change)
	 */
	public void updateDerived(MediaContext mc) {
		updateDerived(mc, false);
	}

	public void updateDerived(MediaContext mc, boolean single) {
		// The diagram must already be set, since getElements() returns null without one and would
		// fail on clone.
		assert (mc != null);

		singleMove = single;
		MediaConfiguration mConf = mc.getConfiguration();
		raster = mConf.isRaster();
		useFontCompression = mConf.isCompressFont();

		// Snapshot of the elements that updateNeeded compares against later.
		cachedElements = (DiagramElements) getElements().clone();

		if (diagram != null) {
			bx = diagram.getXSize();
			by = diagram.getYSize();
		} else {
			bx = 9;
			by = 9;
		}

		updateBoardOptions();

		// The grid size is worked out from the cropped board window, so the used area must be
		// updated before setDiagramSize.
		updateDiagramUsedArea();
		setDiagramSize(fitToArea, getPrintSize(), getLimitXSize(),
				getLimitYSize(), getStyle().isUseMargins());

		layoutAreas(mc, single);
	}

	/**
	 * Update move locations and exceptions only. No recalculation of board or
	 * scaling factors should be needed.
	 */
	public void updateDiagram(MediaContext mc) {
		// Keeps the current grid size and only re-lays out, which is why fit mode is excluded.
		assert (!fitToArea);

		updateDiagramUsedArea();
		layoutAreas(mc, false);
	}

	/**
	 * Return true if the location is a star (handicap) point
	 */
	public boolean isHandicapPoint(int x, int y) {

		// Works in one quadrant by mirroring, then accepts only the center line of an odd size or
		// the corner star line. Rule 2 turns star points off and rule 1 keeps them only on square
		// 9, 13 or 19 boards.
		if (diagram == null) {
			return false;
		}

		int hRule = 0;

		if (boardOptions != null) {
			hRule = boardOptions.getHoshiRule();
		}

		if (hRule == 2) {
			return false;
		}

		int sx = diagram.getXSize();
		int sy = diagram.getYSize();

		if (hRule == 1) {
			if (sx != sy) {
				return false;
			}

			if ((sx != 9) && (sx != 13) && (sx != 19)) {
				return false;
			}
		}

		// Mirrors into the lower quadrant: on a 19 board column 15 becomes 19 - 15 - 1 = 3.
		if (x > sx / 2) {
			x = sx - x - 1;
		}

		if (y > sy / 2) {
			y = sy - y - 1;
		}

		int cornerPos = 3;

		// Below 9 no corner line exists, so only an odd center remains; below 13 the corner line
		// is index 2; a 13 board takes it from the options minus one.
		if ((sx < 9) || (sy < 9)) {
			cornerPos = -1;
		} else if ((sx < 13) || (sy < 13)) {
			cornerPos = 2;
		} else if (((sx == 13) || (sy == 13)) && (boardOptions != null)) {
			cornerPos = boardOptions.getHoshi13Location() - 1;
		}

		if (!(((x * 2 + 1) == sx) || (x == cornerPos))) {
			return false;
		}

		if (!(((y * 2 + 1) == sy) || (y == cornerPos))) {
			return false;
		}

		// Boards larger than 13 on both axes always show all nine points.
		if (((sx > 13) && (sy > 13)) || (boardOptions == null)) {
			return true;
		}

		/*
		 * Star point count for small boards
		 */
		int hCount = boardOptions.getHoshi13Count();

		// Smaller boards use the 9 count when either side is at most 9, otherwise the 13 count.
		if ((sx <= 9) || (sy <= 9)) {
			hCount = boardOptions.getHoshi9Count();
		}

		if (hCount >= 9) {
			return true;
		}

		/*
		 * Only 4 corners && center point in 'else' case
		 */

		if ((x == cornerPos) && (y == cornerPos)) {
			return true;
		}

		if (hCount < 5) {
			return false;
		}

		return (((x * 2 + 1) == sx) && ((y * 2 + 1) == sy));
	}

	public boolean isSingleMove() {
		return singleMove;
	}

	public boolean isFitToArea() {
		return fitToArea;
	}

	public void setFitToArea(boolean fitToArea) {
		this.fitToArea = fitToArea;
	}

	public boolean isPlainBoard() {
		return plainBoard;
	}

	public void setPlainBoard(boolean plainBoard) {
		this.plainBoard = plainBoard;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean adjust) {
		this.interactive = adjust;
	}

	public Diagram getDiagram() {
		return diagram;
	}

	public void setDiagram(Diagram diagram) {
		this.diagram = diagram;
	}

	/**
	 * Returns the first registered area whose hit rectangle holds the point, so the board wins
	 * over the enclosing frame; coordinates are in diagram space.
	 */
	public PaintArea findHit(double x, double y) {
		Iterator<PaintArea> iter = areas.values().iterator();
		while (iter.hasNext()) {
			PaintArea a = iter.next();
			Rectangle2D r = a.getUserSelectionArea();
			if (r.contains(x, y)) {
				return a;
			}
		}

		return null;
	}

	public PaintArea findArea(String id) {
		return areas.get(id);
	}


	public double invertBoardX(double x) {
		// Converts a diagram x to a fractional board column by removing the board area's origin
		// first.
		return boardPaintArea.invertX(x - boardPaintArea.getX());
	}

	public double invertBoardY(double y) {
		return boardPaintArea.invertY(y - boardPaintArea.getY());
	}

	/**
	 * Retrieve shape to draw a selection
	 */
	Shape getSelectionShape(boolean circle, int x1, int y1, int x2, int y2) {
		// Extends 0.6 cell beyond the outer cells so the shape encloses the stones, and adds the
		// board area's origin to give diagram coordinates.
		double fx1 = boardPaintArea.getX() + boardPaintArea.transX(x1 - 0.6);
		double fy1 = boardPaintArea.getY() + boardPaintArea.transY(y1 - 0.6);

		double fx2 = boardPaintArea.getX() + boardPaintArea.transX(x2 + 0.6);
		double fy2 = boardPaintArea.getY() + boardPaintArea.transY(y2 + 0.6);

		if (circle) {
			return new Ellipse2D.Double(fx1, fy1, fx2 - fx1, fy2 - fy1);
		} else {
			return new Rectangle2D.Double(fx1, fy1, fx2 - fx1, fy2 - fy1);
		}
	}

	public boolean isCombineKo() {
		return getBoardOptions().isCombineKo();
	}

	public boolean isCoordinateJapanese() {
		return getBoardOptions().isCoordinateJapanese();
	}
}
