package alromex.gui.browse;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Cell renderer of a BrowsePanel column.
 */
public interface BrowseCellRenderer extends ListCellRenderer<Object>
{
	/**
	 * @param c the component the column is shown in
	 */
	void setParentComponent(Component c);

	/**
	 * Sets up the list of the column (e.g. fixed cell sizes).
	 *
	 * @param list the column's list
	 */
	void configureList(JList list);
}
