package alromex.gui.browse;

import java.util.EventObject;

/**
 * Selection change in a column of a BrowsePanel.
 */
public class BrowseSelectionEvent extends EventObject
{
	/**
	 * @param source the browse panel
	 * @param m model of the changed column
	 * @param columnIndex index of the column
	 * @param selectionIndex selected index, -1 for none
	 */
	public BrowseSelectionEvent(BrowsePanel source, ColumnModel m, int columnIndex,
			int selectionIndex)
	{
		// The browse panel becomes the event source that getSource returns.
		super(source);
	}
}
