package alromex.gui.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Serves as both editor and renderer, using two separate combo boxes so that rendering other cells
 * never disturbs the one being edited.
 */
public abstract class ComboBoxCellEditor<T> extends DefaultCellEditor implements TableCellRenderer {
	protected int currentRow;

	protected int currentCol;

	protected JComboBox editor;

	protected JComboBox renderer;

	protected T currentVal = null;

	/**
	 * Returns value at index value in the combobox.
	 * 
	 * @param row
	 * @param col
	 * @param index
	 * @return
	 */
	protected abstract T getValue(int row, int col, int index);

	/**
	 * Returns index for value.
	 * 
	 * @param row
	 * @param col
	 * @param value
	 * @return
	 */
	protected abstract int getIndex(int row, int col, T value);

	/**
	 * Returns number of values for [row, col].
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	protected abstract int getValueCount(int row, int col);

	/**
	 * Returns the text presentation of the value.
	 * 
	 * @param row
	 * @param col
	 * @param value
	 * @return
	 */
	protected abstract String getValueString(int row, int col, T value);

	/**
	 * Returns the text representations of the cell.
	 * 
	 * @param row
	 * @param col
	 * @return a list of for all possible values.
	 */
	protected abstract ArrayList<String> getValueString(int row, int col);

	public ComboBoxCellEditor(JComboBox comboBox) {
		super(comboBox);
		editor = comboBox;
		setClickCountToStart(1);
		// Any selection commits the edit at once.
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}

	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}

	@Override
	public T getCellEditorValue() {
		// The value comes from the selected index, not the item text. No selection yields null.
		int inx = editor.getSelectedIndex();
		if (inx >= 0) {
			currentVal = getValue(currentRow, currentCol, inx);
		} else {
			currentVal = null;
		}
		return currentVal;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int col) {
		currentRow = row;
		currentCol = col;
		currentVal = (T) value;
		ArrayList<String> lst = getValueString(row, col);

		editor.removeAllItems();

		for (int ct = 0; ct < lst.size(); ct++) {
			editor.addItem(lst.get(ct));
		}

		// A negative index leaves the combo's default selection in place.
		int inx = getIndex(row, col, currentVal);
		if (inx >= 0) {
			editor.setSelectedIndex(inx);
		}
		// A cell with one choice or none cannot be changed, so the combo is disabled.
		editor.setEnabled(editor.getItemCount() > 1);
		return editorComponent;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		if (renderer == null)
			renderer = new JComboBox();
		// The renderer holds only the current value's text. The prototype sizes it to that text,
		// and its enabled state follows the editor's rule of more than one choice.
		String txt = getValueString(row, col, (T) value);
		renderer.removeAllItems();
		renderer.addItem(txt);
		renderer.setSelectedIndex(0);
		renderer.setPrototypeDisplayValue(txt);
		renderer.setEnabled(getValueCount(row, col) > 1);
		return renderer;
	}
}
