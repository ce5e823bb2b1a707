package alromex.gui.browse;

import alromex.gui.util.SortedListModel;
import alromex.gui.util.VerticalScollingPane;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BrowsePanel extends javax.swing.JPanel implements ListSelectionListener
{
	/** listeners for selection changed */
	private final transient EventListenerList selectionListenerList = new EventListenerList();

	/**
	 * proxy to the model for the column, this repeats all list data events
	 * and, when elements are moved, moves the selection along with them
	 */
	class MoveSelectionProxy extends AbstractListModel implements ListDataListener
	{
		/** model for the column */
		ListModel model;
		
		/** selection model for the list */
		ListSelectionModel selection;

		MoveSelectionProxy(ListModel m, ListSelectionModel sm)
		{
			model = m;
			selection = sm;
			model.addListDataListener(this);
		}

		public void dispose()
		{
			if (model != null)
				model.removeListDataListener(this);
			model = null;
			selection = null;
		}

		public int getSize()
		{
			if (model == null)
				return 0;
			return model.getSize();
		}

		public Object getElementAt(int index)
		{
			if (model == null)
				return null;
			return model.getElementAt(index);
		}

		public void intervalAdded(ListDataEvent e)
		{
			ListDataListener[] list = getListDataListeners();
			for (ListDataListener listener : list)
				listener.intervalAdded(e);
		}

		public void intervalRemoved(ListDataEvent e)
		{
			// A move is sent as a removal of the old range; only then is the selection carried to
			// the new position.
			if (e instanceof SortedListModel.ListDataMove)
			{
				SortedListModel.ListDataMove move = (SortedListModel.ListDataMove)e;
				// Must run before the removal is forwarded, since JList listeners will shift or
				// clear the selection once they see the removal.
				int sinx = selection.getMinSelectionIndex();
				int smin = Math.min(move.getIndex0(), move.getIndex1());
				int smax = Math.max(move.getIndex0(), move.getIndex1());
				if (sinx >= smin && sinx <= smax)
				{
					// The selected row keeps its offset inside the moved block, e.g. a block 4..6
					// moved to position 10 takes a selection at 5 to 11.
					int np = move.getNewPos() + (sinx-smin);
					selection.setSelectionInterval(np, np);
				}
			}
			ListDataListener[] list = getListDataListeners();
			for (ListDataListener listener : list)
				listener.intervalRemoved(e);
		}

		public void contentsChanged(ListDataEvent e)
		{
			ListDataListener[] list = getListDataListeners();
			for (ListDataListener listener : list)
				listener.contentsChanged(e);
		}

	}

	/**
	 * Specialized scrolling pane to support elements of different widths.
	 * Scrolls horizontally in larger steps keeping each column completely
	 * visible until it is less then one column away from the end of the
	 * window. Then scrolls as normal.
	 */
	static class VerticalScroll extends VerticalScollingPane
	{
		public VerticalScroll()
		{
			// no other customization
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect,
				int orientation, int direction)
		{
			if (orientation == SwingConstants.HORIZONTAL)
			{
				Component comp[] = getComponents();
				if (comp.length == 0) return 0;
				Component c = getComponentAt(visibleRect.getLocation());
				if (direction > 0)
				{
					// scrolling to the right
					Component last = comp[comp.length-1];
					// Width still hidden past the right edge of the viewport; scrolling stops once
					// the last column is fully shown.
					int maxInc = (int)(last.getX()+last.getWidth()
							-(visibleRect.getX()+visibleRect.getWidth()));
					if (maxInc <= 0) return 0;
					int x = c.getX();
					int inc = c.getWidth();
					// A column cut off on the left scrolls only by its hidden-remaining part, so
					// the next column starts at the left edge.
					if (x < visibleRect.getX())
						inc = (int)(c.getWidth() - (visibleRect.getX() - x));
					// keep full columns when possible
					return Math.min(inc, maxInc);
				}
				else
				{
					Component first = comp[0];
					if (first.getX() >= visibleRect.getX()) return 0;
					// scrolling to the left
					int x = c.getX();
					// A partly hidden column on the left is first revealed fully before stepping
					// back a whole column.
					if (x < visibleRect.getX())
						return (int)(visibleRect.getX() - x);
					// Index starts at 1 since the first column has no column before it to step
					// back to.
					for (int ct=1; ct<comp.length; ct++)
					{
						if (comp[ct] == c)
							return comp[ct-1].getWidth();
					}
				}
			}
			// vertical scrolling, or no matching column found
			return 1;
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect,
				int orientation, int direction)
		{
			// keep full columns when ever possible
			return getScrollableUnitIncrement(visibleRect,orientation,direction);
		}
	}

	/**
	 * Description of the structure used by the BrowsePanel to manage one
	 * column.
	 */
	protected class Column
	{
		/** Scroll pane for this one column */
		JScrollPane scroll;
		
		/** list of elements in this column */
		JList list;
		
		/** model for this one column */
		ColumnModel model;
		
		/** proxy to the model */
		MoveSelectionProxy proxy;
		
		Column(ColumnModel m)
		{
			model = m;
			scroll = new JScrollPane();
			scroll.setHorizontalScrollBarPolicy(
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setVerticalScrollBarPolicy(
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			list = new JList()
			{
				public String getToolTipText(MouseEvent evt)
				{
					int index = locationToIndex(evt.getPoint());
					if (index < 0) return null;
					
					// over a full cell?
					Rectangle b = getCellBounds(index, index);
					// locationToIndex returns the nearest row even below the last cell, so points
					// under the last cell get no tool tip.
					if (evt.getPoint().getY()
							>b.getY()+b.getHeight()) return null;
						
					return model.getToolTip(index);
				}
			};
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A null model gives an empty list with the default model and renderer; the model may
			// not be null from here on for the header, clicks or keys.
			if (m != null)
			{
				BrowseCellRenderer r = m.getRenderer();
				r.setParentComponent(BrowsePanel.this);
				r.configureList(list);
				list.setCellRenderer(r);
				proxy = new MoveSelectionProxy(m,list.getSelectionModel());
				list.setModel(proxy);
			}
			scroll.getViewport().setView(list);
			if (model != null)
			{
				JComponent header
					= model.getHeader(list);
				if (header != null)
					scroll.setColumnHeaderView(header);
			}
			
			MouseListener mouseListener
				= new MouseAdapter()
				{
					public void mouseClicked(MouseEvent e)
					{
						if (e.getClickCount() == 2)
						{
							int index
								= list.locationToIndex(e.getPoint());
							if (index >= 0)
								model.doubleClick(index);
						}
					}
				};
				list.addMouseListener(mouseListener);

			InputMap input = list.getInputMap(JList.WHEN_FOCUSED);
			input.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), COLUMN_LEFT);
			input.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0),
					COLUMN_RIGHT);
			input.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTIVATE);
			ActionMap act = list.getActionMap();
			act.put(COLUMN_LEFT, new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Looked up on each key press, since columns to the right are removed and
					// re-added as the selection changes.
					int inx = columns.indexOf(Column.this);
					if (inx > 0)
					{
						JList lst = columns.get(inx-1).list;
						// Selecting row 0 in a column with nothing selected also rebuilds the
						// columns to its right through valueChanged.
						if (lst.getSelectedIndex() < 0)
						{
							lst.setSelectedIndex(0);
						}
						lst.requestFocus();
					}
				}
			});
			act.put(COLUMN_RIGHT, new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					int inx = columns.indexOf(Column.this);
					if (inx < columns.size()-1)
					{
						JList lst = columns.get(inx+1).list;
						if (lst.getSelectedIndex() < 0)
						{
							lst.setSelectedIndex(0);
						}
						lst.requestFocus();
					}
				}
			});
			act.put(ACTIVATE, new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					int inx = list.getSelectedIndex();
					if (inx >= 0)
						model.doubleClick(inx);
				}
			});
		}
		
		public void dispose()
		{
			// Unhooks the proxy from the model so a cached model stops holding this list; proxy is
			// null when the column was built with a null model.
			if (proxy != null)
				proxy.dispose();
			model = null;
		}
	}

	/** columns managed by this browse panel */
	protected ArrayList<Column> columns = new ArrayList<Column>();
	
	// variables declaration - do not modify                     
	private javax.swing.JPanel rowPanel;
	private javax.swing.JScrollPane rowScrollPane;
	// end of variables declaration                   
	
	/**
	 * Basic constructor for this component
	 */
	public BrowsePanel()
	{
		initComponents();
	}
	
	/**
	 * Find the column index of a list
	 * @param l	list 
	 * @return	index to the column
	 */
	private int findColumn(JList l)
	{
		for (int ct=0; ct<columns.size(); ct++)
		{
			Column c = columns.get(ct);
			if (c.list == l) return ct;
		}
		return -1;
	}

	/** assign values for keyboard operations */
	static final String COLUMN_LEFT = "COLUMN_LEFT";
	static final String COLUMN_RIGHT = "COLUMN_RIGHT";
	static final String ACTIVATE = "ACTIVATE";

	/**
	 * Interface required by the ListSelectionListener. This routine sets up
	 * the next column when a selection is changed on a lower column.
	 * 
	 * @param evt event to process
	 */
    public void valueChanged(ListSelectionEvent evt)
    {
    	// locate the column that is changed
    	JList l = (JList)evt.getSource();
    	int cInx = findColumn(l);
    	// not one of our lists?
    	if (cInx < 0) return; 
		Column c = columns.get(cInx);
		// what is selected?
		int sinx = c.list.getSelectedIndex();
		ColumnModel newModel = null;
		// The size check guards against a selection index left over after the model shrank.
		if (sinx >= 0 && c.model.getSize() > sinx && !c.model.isChildLeaf(sinx))
			newModel = c.model.getChildModel(sinx);
		// if there is already a model for this selection,
		// then this is a change form model to itself
		if (newModel != null && columns.size() > cInx+1)
		{
			Column cc = columns.get(cInx+1);
			// Reselecting the same child model keeps the existing columns to the right and sends
			// no selection event.
			if (cc != null && cc.model == newModel) return;
		}
		// remove all old columns
		removeColumnsFrom(cInx+1);
		// selection event
		fireSelectionChange(new BrowseSelectionEvent(this,c.model,cInx,sinx));
		// add in the new column when selection is not a leaf
		if (sinx < 0) return;
		if (!c.model.isChildLeaf(sinx))
		{
			addColumn(newModel);
			Column cc = columns.get(cInx+1);
			// scroll onto the new column for browsing
			rowScrollPane.validate();
			rowPanel.scrollRectToVisible(cc.scroll.getBounds());
		}
    }

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents() {
	  rowScrollPane = new javax.swing.JScrollPane();
	  rowPanel = new BrowsePanel.VerticalScroll();

	  rowScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	  rowScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	  rowPanel.setLayout(new javax.swing.BoxLayout(rowPanel, javax.swing.BoxLayout.X_AXIS));
	  rowScrollPane.setViewportView(rowPanel);

	  org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
	  this.setLayout(layout);
	  layout.setHorizontalGroup(
	    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(rowScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
	  );
	  layout.setVerticalGroup(
	    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	    .add(rowScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
	  );
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Remove a specific single column
	 * @param inx	index to the column to remove
	 */
	private void removeColumn(int inx)
	{
		// Panel children and the columns list are kept in the same order, so the same index
		// removes both.
		rowPanel.remove(inx);
		Column c = columns.remove(inx);
		// Listener is removed before dispose so the teardown fires no selection change back into
		// this panel.
		c.list.removeListSelectionListener(this);
		c.dispose();
		rowScrollPane.revalidate();
	}
	
	/**
	 * remove the trailing columns starting at the given index
	 *
	 * @param inx starting index
	 */
	private void removeColumnsFrom(int inx)
	{
		// Always removes at inx, as later columns shift down; the counter only sets how many to
		// remove, and none if inx is past the end.
		for (int ct=columns.size()-1; ct>=inx; ct--)
			removeColumn(inx);
	}
	
	/**
	 * add a specific column for the given model
	 * @param model model for the new column
	 */
	private void addColumn(ColumnModel model) 
	{
		Column c = new Column(model);
		columns.add(c);
		// Listener added before the default selection is set, so that selection opens the child
		// column at once.
		c.list.addListSelectionListener(this);
		
		rowPanel.add(c.scroll);
		rowScrollPane.revalidate();
		if (model != null)
		{
			int inx = model.getDefaultSelectionIndex();
			c.list.setSelectedIndex(inx);
			if (inx >= 0)
				c.list.ensureIndexIsVisible(inx);
		}
	}
		
	/**
	 * Access the root column
	 *
	 * @param model model
	 * @return root col
	 */
	public ColumnModel getRootColumn(ColumnModel model)
	{
		// Throws if no root column was set; the argument is not used.
		return columns.get(0).model;
	}

	/**
	 * Set the root column, removing the previous model (and causing all
	 * other columns to disappear)
	 * 
	 * @param model new root column
	 */
	public void setRootColumn(ColumnModel model)
	{
		removeColumnsFrom(0);
		addColumn(model);
	}

	/**
	 * add a listener for selection changes
	 *
	 * @param listener new listener
	 */
	public void addBrowseSelectionListener(BrowseSelectionListener listener)
	{
		selectionListenerList.add(BrowseSelectionListener.class,listener);
	}

	/**
	 * remove a listener for selection changes
	 *
	 * @param listener listener to remove
	 */
	public void removeBrowseSelectionListener(BrowseSelectionListener listener)
	{
		selectionListenerList.remove(BrowseSelectionListener.class,listener);
	}

	/**
	 * fire a change of selection event
	 *
	 * @param evt event to fire
	 */
	private void fireSelectionChange(BrowseSelectionEvent evt)
	{
		if (selectionListenerList.getListenerCount() == 0) return;

		// Guaranteed to return a non-null array
		Object[] listeners = selectionListenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2)
		{
			// The listener array holds class and listener pairs, hence the step of two.
			if (listeners[i] == BrowseSelectionListener.class)
				((BrowseSelectionListener)listeners[i+1]).browseSelectionChange(evt);
		}
	}

	/**
	 * Get the number of columns in the browse panel
	 *
	 * @return number of columns
	 */
	public int getColumnCount()
	{
		return columns.size();
	}
	
	/**
	 * Access the (inx)-th column, by index
	 *
	 * @param inx index
	 * @return selected column model
	 */
	public ColumnModel getColumnModel(int inx)
	{
		Column c = columns.get(inx);
		return c.model;
	}

	/**
	 * Access the (inx)-th columns list, by index
	 *
	 * @param inx index
	 * @return selected list
	 */
	public JList getColumnList(int inx)
	{
		Column c = columns.get(inx);
		return c.list;
	}
}
