package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.UserSettings;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.view.Diagram;

/**
 * The diagram (board) is used to display diagrams in the GUI program.
 */
public abstract class Board extends JPanel implements UserSelectionListener {
	/**
	 * Metrics of board fields. Used to project board
	 * coordinates over board graphics. Although Board performs drawing,
	 * all low-level board graphical mechanics are performed by the 
	 * BoardMetrics class. 
	 */
	private CachedBoardMetrics metrics;

	/**
	 * The last diagram loaded by updateBoard() or paintComponent().
	 * The Board graphics are drawn within this diagram's data.
	 */
	private Diagram cachedDiagram;
	
	/** 
	 * When true, all derived metrics parameters are re-derived
	 * on the next paint.
	 */
	protected boolean updateMetrics;

	/**
	 * The xsize of the last painted diagram.
	 */
	private int lastXsize = -1; 

	/**
	 * The ysize of the last painted diagram.
	 */
	private int lastYsize = -1; 

	/**
	 * Defines the top left corner of an imaginary rectangle formed by the X and Y coordinates of the position the user clicked and the X and Y coordinates where the user dropped the mouse.
	 * @see properties: highX, highY.
	 */
	protected int lowX, lowY;

	/**
	 * Defines the bottom right corner of an imaginary rectangle formed by the X and Y coordinates of the position the user clicked and the X and Y coordinates where the user dropped the mouse.
	 * @see properties: lowX, lowY.
	 */
	protected int highX, highY;

	/** Difference between endX-startX */
	protected int diffX;

	/** Difference between endY-startY */ 
	protected int diffY;

	/** Position where the mouse press started */ 
	private Point mouseStart = null;

	/** Position where the mouse currently is or was released */ 
	private Point mouseEnd = null;

	private int startX,startY,endX,endY;

	/**
	 * The currently active diagram selection.
	 */
	private UserSelection selection;

	public static final int DRAG_NONE = 0;
	public static final int DRAG_SELECT_SINGLE = 1;
	public static final int DRAG_SELECT_AREA = 2;
	public static final int DRAG_MOVE_SELECTION = 3;

	private Shape[] activeSelection = null;
	private BasicStroke selStroke;
	

	SettingChangeListener settingListener = new SettingChangeListener() {
		public void settingChanged(SettingChangeEvent e) {
			updateMetrics = true;
			metrics.setTypography(TypographyCollection.getDefault());
			repaint();
		}
	};

	/**
	 * Creates new form Board
	 */
	public Board() {
		initComponents();
		UserSettings userSettings = UserSettings.getSettings();
		MediaFactory mf = MediaFactory.getFactory();
		MediaContext mc = mf.getGraphicsMedia().createContext(mf.getBoardConfiguration());
		metrics = new CachedBoardMetrics(mc);
		metrics.setStyle(userSettings.getGraphicStyle(0));
		metrics.setInteractive(true);
		metrics.setFitToArea(true);
		metrics.setPlainBoard(true);
		metrics.addSettingChangeListener(settingListener);
		TypographyCollection.getDefaultCollection().addSettingChangeListener(settingListener);
	}

	private void initComponents() {
		FormListener formListener = new FormListener();
		setLayout(new BorderLayout());
		addMouseMotionListener(formListener);
		addMouseListener(formListener);
		addMouseWheelListener(formListener);
	}

	private class FormListener implements MouseListener, MouseMotionListener, MouseWheelListener {
		public void mouseClicked(MouseEvent evt) {
		}
		public void mouseEntered(MouseEvent evt) {
		}
		public void mouseExited(MouseEvent evt) {
		}
		public void mousePressed(MouseEvent evt) {
			if (evt.getSource() == Board.this) {
				formMousePressed(evt);
			}
		}
		public void mouseReleased(MouseEvent evt) {
			if (evt.getSource() == Board.this) {
				formMouseReleased(evt);
			}
		}
		public void mouseDragged(MouseEvent evt) {
			if (evt.getSource() == Board.this) {
				formMouseDragged(evt);
			}
		}
		public void mouseMoved(MouseEvent evt) {
		}
		public void mouseWheelMoved(MouseWheelEvent evt) {
			if (evt.getSource() == Board.this)
				formMouseWheelMoved(evt);
		}
	}

	private void formMouseWheelMoved(MouseWheelEvent evt) {
		mouseWheelMoved(evt);
	}

	/** 
	 * Called on mouse drag after a press on the board.
	 * @param evt description of the mouse event.
	 */
	private void formMouseDragged(MouseEvent evt) {
		if (getCachedDiagram() == null || mouseStart == null) {
			return;
		}
		int inside = updateMousePos(evt);
		updateDragDistance();
		mouseDragged(evt,inside);
		updateDragDistance();
		updateDragMode();
		drawTempSelection();
		updateEditMode();
	}

	/** 
	 * Called on mouse press; records the start position of a drag.
	 */
	private void formMousePressed(MouseEvent evt) {
		if (getCachedDiagram() == null) {
			return;
		}
		mouseStart = evt.getPoint();
		int inside = updateMousePos(evt);
		updateDragDistance();
		mousePressed(evt,inside);
		updateDragDistance();
		updateDragMode();
		drawTempSelection();
		updateEditMode();
	}

	/**
	 * Called on mouse-up event.
	 */
	private void formMouseReleased(MouseEvent evt) {
		if (getCachedDiagram() == null || mouseStart == null) {
			return;
		}
		int inside = updateMousePos(evt);
		updateDragDistance();
		mouseReleased(evt,inside);
		updateDragDistance();
		updateDragMode();
		drawTempSelection();
		updateEditMode();
	}

	private int range(int low, int val, int max) {
		if (val < low) {
			return low;
		}
		if (val >= max) {
			return max-1;
		}
		return val;
	}

	private void updateLowHigh() {
		lowX = Math.min(startX,endX);
		highX = Math.max(startX,endX);
		lowY = Math.min(startY,endY);
		highY = Math.max(startY,endY);
	}

	/**
	 * Updates the board coordinates of the drag start and end.
	 * @return 0 if inside the board, 1 if just outside, 2 if further outside.
	 */
	private int updateMousePos(MouseEvent evt) {
		Diagram d = getCachedDiagram();
		int xs = d.getXSize();
		int ys = d.getYSize();
		// The press point is re-projected on every event, so a changed metrics mapping between
		// press and release moves the start field too; both ends are clamped into 0..size-1.
		startX = range(0,(int)Math.round(metrics.invertBoardX(mouseStart.x)),xs);
		startY = range(0,(int)Math.round(metrics.invertBoardY(mouseStart.y)),ys);
		mouseEnd = evt.getPoint();
		int inside = 0;
		// Rounding the inverse projection gives the nearest field; one field past an edge (-1 or
		// xs) counts as "just outside" (1), anything beyond as 2. On a 19-wide board, -1 and 19
		// give 1, -2 and 20 give 2.
		int tmp = (int)Math.round(metrics.invertBoardX(mouseEnd.x));
		if (tmp < 0 || tmp >= xs) {
			inside = 1;
		}
		if (tmp < -1 || tmp > xs) {
			inside = 2;
		}
		endX = range(0,tmp,xs);
		tmp = (int)Math.round(metrics.invertBoardY(mouseEnd.y));
		// Math.max keeps a 2 already set by the X test, so the result is the worse of both axes.
		if (tmp < 0 || tmp >= ys) {
			inside = Math.max(1,inside);
		}
		if (tmp < -1 || tmp > ys) {
			inside = 2;
		}
		endY = range(0,tmp,ys);
		updateLowHigh();
		return inside;
	}

	private void updateDragMode() {
		if (getDragType() == DRAG_SELECT_SINGLE 
				&& (lowX != highX || lowY != highY)) {
			// A single-field drag that has left its field restarts from the current field, so the
			// marker follows the mouse instead of growing into an area.
			mouseStart = mouseEnd;
			startX = endX;
			startY = endY;
			updateLowHigh();
		}
	}

	/**
	 * Configurates rendering for subsequent drawing of the selection
	 * in XOR mode.
	 */
	private void configurateSelectionDraw(Graphics2D g) {
		// Configurate XOR mode and colors
		g.setXORMode(Color.black);
		g.setColor(Color.white); 
		
		// Configurate stroke
		if (selStroke == null) selStroke = new BasicStroke();
		g.setStroke(selStroke);

		// Configurate rendering mode
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, 
				RenderingHints.VALUE_RENDER_QUALITY);
	}
	
	/**
	 * Draw the list of shapes of the current selection. 
	 */
	private void drawCurrentSelection(Graphics2D g) {
		if (activeSelection != null) {
			for (Shape shape: activeSelection) {
				g.draw(shape);
			}
		}
	}

	/**
	 * Remove the current selection display and display the given
	 * new shapes. If both the current and new selection have
	 * the same shapes, do not change anything.
	 */
	private void drawTempSelection(Shape[] newRec) {		
		// If selection did not change, do nothing.
		if (activeSelection == newRec) {
			return;
		} else if (activeSelection != null && newRec != null && activeSelection.length == newRec.length) {
			int ct;
			for (ct = 0; ct < newRec.length; ct++) {
				if (!newRec[ct].equals(activeSelection[ct])) {
					break;
				}
			}
			if (ct == newRec.length) {
				return;
			}
		}

		// Start drawing shapes - get a fresh graphics context
		// and configurate it for correct selection rendering in XOR mode.
		Graphics2D g = (Graphics2D)getGraphics();
		configurateSelectionDraw(g);

		// Erase previous selection and draw a new selection
		drawCurrentSelection(g);
		activeSelection = newRec;
		drawCurrentSelection(g);		
	}

	private void drawTempSelection() {
		int type = getDragType();

		Shape[] newRec = null;
		if (type == DRAG_MOVE_SELECTION) {
			// An area selection is shown as one moved bounding rectangle; otherwise each selected
			// object gets its own field marker.
			BoardArea area = selection.getBoundingArea(false);
			if (area != null && !area.isEmpty()) {
				newRec = new Shape[1];
				newRec[0] = metrics.getSelectionShape(false,
						diffX+area.getLowX(),diffY+area.getLowY(),
						diffX+area.getHighX(),diffY+area.getHighY());
			} else {
				List<BoardObject> objList = selection.getObjects();
				// The ordered set drops duplicate shapes, which in XOR mode would cancel each
				// other out, while keeping a stable order for the equality check.
				LinkedHashSet<Shape> objSelection = new LinkedHashSet<Shape>();
				Iterator<BoardObject> iter = objList.iterator();
				while (iter.hasNext()) {
					BoardObject bobj = iter.next();
					BoardPosition p = bobj.getPosition();
					// Objects not placed on this diagram's board are skipped, since they have no
					// field to mark.
					if (!p.isBoard(getCachedDiagram())) {
						continue;
					}
					objSelection.add(metrics.getSelectionShape(true,
						diffX+p.getX(),diffY+p.getY(),
						diffX+p.getX(),diffY+p.getY()));
				}
				newRec = new Shape[objSelection.size()];
				objSelection.toArray(newRec);
			}
		} else if (type != DRAG_NONE) {
			newRec = new Shape[1];
			newRec[0] = metrics.getSelectionShape(
				type==DRAG_SELECT_SINGLE&&lowX==highX&&lowY==highY,
				lowX,lowY,highX,highY);
		}
		drawTempSelection(newRec);
	}

	private void updateDragDistance() {
		// The drag distance in fields; for a selection move it is clamped so the selection's
		// bounding box stays on the board.
		diffX = endX-startX;
		diffY = endY-startY;
		int type = getDragType();
		if (type != DRAG_MOVE_SELECTION) {
			return;
		}
		BoardArea box = selection.getBoundingArea(true);
		if (box == null) {
			return;
		}
		Diagram d = getCachedDiagram();
		int xs,ys;
		xs = d.getXSize();
		ys = d.getYSize();
		if (diffX > 0) {
			if (box.getHighX()+diffX >= xs) {
				// Example: xs 19, box high X 16, diffX 5 gives 19-16-1 = 2, so the box ends at
				// field 18.
				diffX = xs-box.getHighX()-1;
			}
		} else if (diffX < 0) {
			if (box.getLowX()+diffX < 0) {
				// Moving left stops with the box's low edge at field 0.
				diffX = -box.getLowX();
			}
		}
		if (diffY > 0) {
			if (box.getHighY()+diffY >= ys) {
				diffY = ys-box.getHighY()-1;
			}
		} else if (diffY < 0) {
			if (box.getLowY()+diffY < 0) {
				diffY = -box.getLowY();
			}
		}
	}

	/**
	 * Determines if the user dragged the mouse enough to consider a mouse-up event as a start of a left-drag operation.
	 * @return true if the drag moved at least one board field.
	 */
	protected boolean dragTresholdExceeded() {
		return diffX != 0 || diffY != 0;
	}

	/**
	 * Returns the item in the current diagram field, specified by the x and y coordinates. 
	 * @param x the X move coordinate.
	 * @param y the Y move coordinate.
	 * @return the board item of the specified field coordinates.
	 */
	protected BoardItem getItem(int x, int y) {
		if (cachedDiagram == null) {
			return null;
		}
		BoardItem item[][] = cachedDiagram.getBoard();
		// Indexed [x][y]; no bounds check, so x and y must lie within the diagram size.
		return item[x][y];
	}
	
	/**
	 * Determines if the field at the x and y coordinates is user-selected.
	 * @param x the X move coordinate.
	 * @param y the Y move coordinate.
	 * @return true if the field at specified x and y coordinates is selected.
	 */
	protected boolean isSelected(int x, int y) {
		// Requires a non-null selection.
		return selection.isSelectedArea(x,y) || selection.isSelectedPoint(x, y) || selection.isObjectSelected(x,y);
	}

	/**
	 * Current component (board) is notified of change in board selection.
	 * Since selection may have changed due to some other component, board 
	 * needs to redraw it's selection.
	 * 
	 * @param evt user modification event descriptor.
	 */
	public void selectionModified(UserSelectionEvent evt) {
		updateBoard();
	}

	/**
	 * Method called on every mouse-wheel move up or down.
	 * @param evt a description of the mouse event.
	 */
	protected void mouseWheelMoved(MouseWheelEvent evt) {
	}

	/**
	 * Called on mouse drag after a press on the board.
	 * @param evt description of the mouse event.
	 */
	protected void mouseDragged(MouseEvent evt, int inside) {
	}

	/** 
	 * Called when a mouse press is detected on the board.
	 */
	protected void mousePressed(MouseEvent evt, int inside) {
	}

	/**
	 * Method is called on mouse-up event.
	 */
	protected void mouseReleased(MouseEvent evt, int inside) {
	}

	/**
	 * Derived class overrides.
	 * @return a SGF diagram (non-modifiable) model data.
	 */
	protected abstract Diagram getNewDiagram();

	/**
	 * This method should return the extra-labels collection to display with
	 * the board. 
	 * 
	 * @return extra labels to display on the board or null if no labels.
	 */
	protected abstract HashMap<BoardPosition,String> getExtraLabels();

	/**
	 * Derived class can override to update its edit mode after mouse events.
	 */
	protected void updateEditMode() {
	}

	/**
	 * Derived class can override to provide the drag mode.
	 * It should return one of the mode values DRAG_* that indicates
	 * the type of selection that should be drawn.
	 */
	protected int getDragType() {
		return DRAG_NONE;
	}
	
	public UserSelection getSelection() {
		return selection;
	}
	
	protected void setSelection(UserSelection s) {
		// Moves the listener from the old selection to the new one so events from a replaced
		// selection no longer trigger updateBoard.
		if (selection != null) {
			selection.removeUserSelectionListener(this);
		}
		selection = s;
		if (selection != null) {
			selection.addUserSelectionListener(this);
		}
	}

	/**
	 * Retrieves the currently cached diagram model, if it exists.
	 * @return current cached diagram.
	 */
	protected Diagram getCachedDiagram() {
		return cachedDiagram;
	}

	/**
	 * Returns active, dynamic metrics calculated at {@link #paintComponent}
	 * call for the current diagram object. 
	 */
	public BoardMetrics getMetrics() {
		return metrics;
	}

	/**
	 * Reloads the diagram and redraws the board over the panel.
	 */
	public void updateBoard() {
		cachedDiagram = getNewDiagram();
		repaint();
	}

	/**
	 * Retrieves the current diagram and renders it with the selection.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Diagram d = getNewDiagram();
		cachedDiagram = d;
		if (d == null) {
			return;
		}
		Graphics2D gg = (Graphics2D)g.create();
		// The flag is read and cleared before checks that may also force a full update, so a
		// setting change arriving during paint is kept for the next paint.
		boolean updateAll = updateMetrics;
		updateMetrics = false;
		if (metrics.getDiagram() != d) {
			metrics.setDiagram(d);
		}
		// A changed panel size or a diagram that the metrics report as needing update re-derives
		// all metrics and drops the cached rendering.
		if (metrics.getPrintSize() == null || !metrics.getPrintSize().equals(getSize())) {
			updateAll = true;
		} else if (metrics.updateNeeded(d)) {
			updateAll = true;
		}
		// The media context gets its own copy of the graphics, so state it sets does not leak into
		// gg used for the selection overlay.
		MediaContext mc = Graphics2DMedia.createContext("Screen Board",(Graphics2D)gg.create());
		if (updateAll) {
			metrics.setPrintSize(getSize());
			metrics.setComponent(this);
			metrics.updateDerived(mc);
			metrics.clearCache();
		}
		metrics.verifyCache();

		try {
			Set<BoardObject> selected = null;
			ComplexArea areas = null;
			ComplexArea points = null;
			if (selection != null) {
				selected = selection.getVisibleObjectSet();
				points = selection.getPoint();
				areas = selection.getArea();
			}
			metrics.paintBoard(mc,points,areas,selected,getExtraLabels());
			lastXsize = d.getXSize();
			lastYsize = d.getYSize();
			// The XOR selection is redrawn after the board because painting the board wipes the
			// overlay drawn outside paint; activeSelection is left unchanged so the next temporary
			// update erases it correctly.
			configurateSelectionDraw(gg);
			drawCurrentSelection(gg);
		} catch (Exception e) {
			SGFUtil.logInternal("Board draw error",e);
		}
	}
}
