package alromex.gui.browse;

import java.util.EventObject;

/**
 * Selection change in a column of a BrowsePanel.
 */
public class BrowseSelectionEvent extends EventObject
{
	/** model of the column */
	private final ColumnModel model;

	/** index of the column */
	private final int column;

	/** selected index in the column, -1 for none */
	private final int selection;

	/**
	 * @param source the browse panel
	 * @param m model of the changed column
	 * @param columnIndex index of the column
	 * @param selectionIndex selected index, -1 for none
	 */
	public BrowseSelectionEvent(BrowsePanel source, ColumnModel m, int columnIndex,
			int selectionIndex)
	{
		super(source);
		model = m;
		column = columnIndex;
		selection = selectionIndex;
	}

	public ColumnModel getModel()
	{
		return model;
	}

	public int getColumnIndex()
	{
		return column;
	}

	public int getSelectionIndex()
	{
		return selection;
	}
}
