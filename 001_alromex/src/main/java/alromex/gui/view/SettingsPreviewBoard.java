package alromex.gui.view;

import alromex.gui.GameView;
import alromex.gui.setting.graphic.BoardAreaSelection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.view.Diagram;

import org.jdesktop.layout.GroupLayout;

/**
 * A component that displays preview and allows for selection of 
 * components in the Setting dialog. Property list is used for selection.
 */
public class SettingsPreviewBoard extends Board
	{
	//current file/position to be displayed in preview
	protected SGFFile preview;
	protected Diagram diag;
	//name of the selected style group
	private String selectedId;
	private PaintArea selectedArea;
	BoardAreaSelection areaSelection=new BoardAreaSelection();

	//offset where this panel will start drawing
	final static int OFFSET=8;

	/**
	 * Creates new form SettingsPreviewBoard.
	 */
	public SettingsPreviewBoard()
		{
		initComponents();
		BoardMetrics met=getMetrics();
		met.setFitToArea(false);
		met.setPlainBoard(false);
		}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents()
		{
		addMouseListener(new MouseAdapter()
			{
			public void mouseEntered(MouseEvent evt)
				{
				formMouseEntered(evt);
				}

			public void mouseExited(MouseEvent evt)
				{
				formMouseExited(evt);
				}

			public void mousePressed(MouseEvent evt)
				{
				formMousePressed(evt);
				}
			});
		addMouseMotionListener(new MouseMotionAdapter()
			{
			public void mouseMoved(MouseEvent evt)
				{
				formMouseMoved(evt);
				}
			});

		GroupLayout layout=new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING).add(0, 400, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING).add(0, 300, Short.MAX_VALUE)
				);
		}
	// </editor-fold>

	private void formMousePressed(MouseEvent evt)
		{
		BoardMetrics met=getMetrics();
		// Mouse coordinates are shifted by OFFSET to match the translation used in paintComponent.
		PaintArea pa=met.findHit(evt.getX()-OFFSET, evt.getY()-OFFSET);
		//switch selected property
		if(pa!=null && pa!=selectedArea)
			setSelectedAreaType(pa.getId());
		}
	private void formMouseMoved(MouseEvent evt)
		{
		updateMouse(evt, true);
		}

	private void formMouseEntered(MouseEvent evt)
		{
		updateMouse(evt, true);
		}

	private void formMouseExited(MouseEvent evt)
		{
		updateMouse(evt, false);
		}

	@Override
	protected Diagram getNewDiagram()
		{
		// The diagram is built lazily and cached until setPreviewFile clears it.
		if(diag==null)
			{
			GameView gv=new GameView();
			// Without a preview file nothing is cached, so a later call tries again.
			if(preview==null)
				return null;
			Game g=preview.getGame(0);
			gv.setGame(g);
			// The preview shows the print diagram of the last child of the first game's root.
			diag=gv.getPrintDiagram((Node)g.getRoot().getChildAt(g.getRoot().getChildCount()-1));
			}
		return diag;
		}

	@Override
	protected HashMap<BoardPosition, String> getExtraLabels()
		{
		return null;
		}

	/**
	 * Sets preview file to be displayed in a style preview.
	 * @param f file to use as preview
	 */
	public void setPreviewFile(SGFFile f)
		{
		// Only the cache is dropped; the board is not repainted here.
		preview=f;
		//clear old diagram
		diag=null;
		}

	/**
	 * Returns an area that is currently selected for editing.
	 * @return selected area
	 */
	public PaintArea getSelectedArea()
		{
		return selectedArea;
		}

	/**
	 * Sets currently selected PaintArea.
	 * @param id PaintArea id to select
	 */
	public void setSelectedAreaType(String id)
		{
		PaintArea sa=getMetrics().findArea(id);
		if(sa==selectedArea)
			return;
		try
			{
			String oldId=selectedId;
			// A listener may veto by throwing PropertyVetoException, which leaves selectedArea and
			// selectedId unchanged and skips the change event. Events carry ids, not areas.
			fireVetoableChange("Selection", oldId, id);
			selectedArea=sa;
			selectedId=id;
			firePropertyChange("Selection", oldId, selectedId);
			repaint();
			}
		catch(PropertyVetoException pve)
			{
			//cancelled
			}
		}

	@Override
	public void paintComponent(Graphics g)
		{
		Graphics2D gg=(Graphics2D)g;
		// Translating before super.paintComponent shifts the whole board by OFFSET.
		gg.translate(OFFSET, OFFSET);
		gg.setColor(Color.white);
		// Untranslated coordinates (-OFFSET) make the white fill cover the whole component, margin
		// included.
		gg.fillRect(-OFFSET, -OFFSET, getWidth(), getHeight());
		super.paintComponent(g);
		//draw shadows in other areas
		areaSelection.paintShadowAreas(gg, getMetrics().getAreas().values());
		//draw selected area
		if(selectedArea!=null)
			areaSelection.paintSelection(gg, selectedArea);
		//draw rect
		areaSelection.paintRect(gg, null);
		}

	/**
	 * Updates mouse selection when mouse is moved or mouse enters/exits.
	 * Uses unclipped graphics to draw selection rectangle.
	 *
	 * @param e event where info about move is contained
	 * @param visible will cause selection rect if true.
	 */
	protected void updateMouse(MouseEvent e, boolean visible)
		{
		// Stays null when the mouse is outside every area or has left the component, which clears
		// the hover rectangle.
		Rectangle2D newRect=null;
		if(visible)
			{
			PaintArea a=getMetrics().findHit(e.getX()-OFFSET, e.getY()-OFFSET);
			if(a!=null)
				newRect=a.getArea();
			}
		Graphics2D g=(Graphics2D)getGraphics();
		// Same offset as paintComponent, so the rectangle lines up with the painted areas.
		g.translate(OFFSET, OFFSET);
		areaSelection.selSelectionRect(g, newRect);
		}
	}
