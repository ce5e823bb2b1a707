package alromex.gui.browse;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Model of one column of a BrowsePanel. Selecting an element that is not a leaf opens the
 * element's child model as the next column.
 */
public interface ColumnModel extends ListModel
{
	/**
	 * @param index element index
	 * @return true if the element has no child column
	 */
	boolean isChildLeaf(int index);

	/**
	 * @param index element index
	 * @return the model of the column opened for the element
	 */
	ColumnModel getChildModel(int index);

	/**
	 * @return index selected when the column is shown, or -1 for none
	 */
	int getDefaultSelectionIndex();

	/**
	 * Double click or Enter on an element.
	 *
	 * @param index element index
	 */
	void doubleClick(int index);

	/**
	 * @param index element index
	 * @return tool tip of the element, or null
	 */
	String getToolTip(int index);

	/**
	 * @return renderer for the column's list
	 */
	BrowseCellRenderer getRenderer();

	/**
	 * @param list the list showing the column
	 * @return header shown above the column, or null
	 */
	JComponent getHeader(JList list);
}
