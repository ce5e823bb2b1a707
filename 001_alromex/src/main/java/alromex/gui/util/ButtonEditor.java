/*
 * Lets a table cell be edited by clicking a button. When editing starts the editor records the
 * cell's row, column and value; a click runs the editValue hook and then stops editing, so the
 * table reads back getCellEditorValue. startEditDialog lets such a hook edit the value in a
 * BaseDialog, and getRenderer builds button renderers with the same text.
 */
package alromex.gui.util;

import alromex.gui.editor.BaseDialog;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A simple cell editor to edit cell with a button.
 *
 * @param <T> the type of object in the table 
 */
public class ButtonEditor<T> extends DefaultCellEditor {
	protected T currentValue = null;

	protected int row;

	protected int column;

	public ButtonEditor(JButton button) {
		// DefaultCellEditor needs a component at construction; a throwaway check box fills that
		// slot and is then replaced by the button.
		super(new JCheckBox());
		button.setBorderPainted(false);
		button.setMargin(new Insets(0, 0, 0, 0));
		editorComponent = button;
		// A single click in the cell starts editing with the button.
		setClickCountToStart(1);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editValue(row, column);
				fireEditingStopped();
			}
		});
	}

	public void showDialog(JDialog dialog) {
		dialog.setLocationRelativeTo(editorComponent);
		dialog.setVisible(true);
	}
	
	public void startEditDialog(BaseDialog dialog) {
		// The dialog starts from the cell's current value; currentValue is replaced by the value
		// it applies only when its return status marks acceptance.
		dialog.putNewValue(currentValue);
		
		showDialog(dialog);
		// 1 means the dialog was accepted
		if (dialog.getReturnStatus() == 1) {
			setCellEditorValue((T)dialog.applyToValue(null));
		}
		
	}
	
	/**
	 * Hook run on each button click with the cell being edited; empty here, so the value stays
	 * unchanged unless a subclass overrides it.
	 */
	public void editValue(int row, int column) {
	};

	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}


	@Override
	public T getCellEditorValue() {
		return currentValue;
	}

	public void setCellEditorValue(T v) {
		currentValue =  v;
	}

    
	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
        // Stored before the button can be clicked, so the click listener passes this cell to
        // editValue.
        currentValue = (T)value;
        this.row = row;
        this.column = column;
		return editorComponent;
	}
    
    
    
    public ButtonRenderer getRenderer() {
        return new ButtonRenderer(((JButton)editorComponent).getText());
    }
    
    /**
     * Cells holding noButton are drawn by a plain DefaultTableCellRenderer instead of the button.
     */
    public ButtonRenderer getRenderer(Object noButton) {
        return new ButtonRenderer(((JButton)editorComponent).getText(),
                noButton, new DefaultTableCellRenderer() );
        
    }
    
    public ButtonRenderer getRenderer(Object noButton, TableCellRenderer render) {
        return new ButtonRenderer(((JButton)editorComponent).getText(),
                noButton, render);

    }
}
