package alromex.gui.editField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/***************************************************************************
 * Supplies a formatted JTextField instead of the standard one when editing
 * cells of a table. Handles conversion between the raw data type and the
 * formatted one, using the IO format -- so it's suitable only for format > raw.
 * 
 */
public class FormattedEditor extends DefaultCellEditor {
	/**
	 * Type of the value last handed in; it decides whether the edit comes back as a Number or as
	 * IO text.
	 */
	Object currentValue = null;
	
	/***************************************************************************
	 * Instantiate with the field used for editing the cell values.
	 * 
	 * @param field
	 */
	public FormattedEditor(FormatField field) {
		super(field);
		field.setHorizontalAlignment(FormatField.RIGHT);
		// Editing starts on a single click.
		setClickCountToStart(1);

		// Enter in the field commits the edit.
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}

	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}
	
	/***************************************************************************
	 * Return formatted data, if this is what was originally supplied,
	 * otherwise the plain text.
	 */
	public Object getCellEditorValue() {
		if (currentValue instanceof Number) {
			// May be null when the text does not parse.
			return ((FormatField) editorComponent).getValue();
		} else {
			return ((FormatField) editorComponent)
					.getIoText();
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		currentValue = value;
		// A null cell value clears the field.
		if (value instanceof Number) {
			((FormatField) editorComponent).setValue((Number) value);
		} else {
			((FormatField) editorComponent).setIoText(value == null ? null : value.toString());
		}
		return editorComponent;
	}	
}
