package alromex.gui.view;

import java.awt.event.MouseEvent;
import java.util.HashMap;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.Diagram;

/**
 * Board control that supports selection of various types. Type of selection
 * is controlled with the selectionMode property, using the SELECT_*
 * constants of this class.
 */
public class SelectBoard extends Board
	{
	/**
	 * The same values also serve as drag states in dragType, where 0 means no drag has started.
	 */
	public static final int SELECT_SINGLE=0;
	public static final int SELECT_AREA=1;
	public static final int SELECT_MULTI=2;

	//types of possible drag for selection board: none 
	private int dragType=0;

	private int selectionMode=SELECT_MULTI;

	//diagram to display - get Diagram from here
	private Diagram diagram;

	/** Creates new form SelectBoard */
	public SelectBoard()
		{
		initComponents();
		}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
		{
		setLayout(null);
		}
	// </editor-fold>

	@Override
	protected int getDragType()
		{
		return dragType;
		}

	/**
	 * Prepares diagram for drag operation. Depending on drag tupe, this method
	 * will do something useful or not.
	 *
	 * @param evt original event, useful for Ctrl key semantics across OSs.
	 */
	@Override
	protected void mousePressed(MouseEvent evt, int inside)
		{
		// A press inside something (inside>0) starts no selection and leaves dragType as it was.
		if(inside>0)
			return;
		// Marks that a selection press happened, so mouseReleased acts on it.
		dragType=SELECT_AREA;
		//if we have select multiple
		//and Shift is not pressed, then just clear old selection
		if(selectionMode!=SELECT_MULTI || !evt.isShiftDown())
			{
			// The cleared selection is announced at once; on release the new area is merged and
			// announced again.
			UserSelection sel=getSelection();
			sel.clearSelection(null);
			sel.fireUserSelectionModified();
			}
		}

	/**
	 * Does drag operation updates all the time.
	 *
	 * @param evt original event, useful for Ctrl key semantics across OSs.
	 */
	@Override
	protected void mouseDragged(MouseEvent evt, int inside)
		{
		//in single selection mode, drag is impossible
		if(selectionMode==SELECT_SINGLE)
			return;
		// A drag counts only once the movement passes the threshold.
		if(dragTresholdExceeded())
			dragType=SELECT_MULTI;
		}

	/**
	 * Selects multiple object if in fact drag is wanted.
	 *
	 * @param evt original event, useful for Ctrl key semantics across OSs.
	 */
	@Override
	protected void mouseReleased(MouseEvent evt, int inside)
		{
		// No selection press is pending, so there is nothing to merge.
		if(dragType==0)
			return;
		dragType=0;
		UserSelection sel=getSelection();
		if(selectionMode==SELECT_SINGLE)
			{
			// Single mode selects one point at highX/highY instead of a rectangle.
			sel.merge(BoardArea.getArea(highX, highY), true);
			}
		else
			{
			// The rectangle spans lowX/lowY to highX/highY.
			sel.merge(BoardArea.getArea(lowX, lowY, highX, highY), false);
			}
		sel.fireUserSelectionModified();
		}

	@Override
	protected Diagram getNewDiagram()
		{
		// Null until setDiagram is called.
		return diagram;
		}

	@Override
	protected HashMap<BoardPosition, String> getExtraLabels()
		{
		return null;
		}

	/**
	 * @return the selectionMode
	 */
	public int getSelectionMode()
		{
		return selectionMode;
		}

	/**
	 * @param selectionMode the selectionMode to set
	 */
	public void setSelectionMode(int selectionMode)
		{
		// The mode takes effect from the next mouse press and does not change the current
		// selection.
		this.selectionMode=selectionMode;
		}

	public void setDiagram(Diagram d)
		{
		diagram=d;
		// Redraws the board with the new diagram.
		updateBoard();
		}

	public Diagram getDiagram()
		{
		return diagram;
		}

	@Override
	public UserSelection getSelection()
		{
		return super.getSelection();
		}

	@Override
	public void setSelection(UserSelection s)
		{
		super.setSelection(s);
		}
	}
