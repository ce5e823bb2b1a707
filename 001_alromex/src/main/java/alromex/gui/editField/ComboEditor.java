/*
 * Edits integer-valued table cells with a drop-down of fixed strings, translating the stored index
 * into the matching item before editing starts.
 */
package alromex.gui.editField;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class ComboEditor extends DefaultCellEditor
{
    JComboBox<String> combo;
    
    int lastType = 0;
    
    public ComboEditor(String[] items)
    {
        super(new JComboBox());
        // The combo built for the superclass is fetched back so the items land in the same
        // instance the editor displays.
        combo = (JComboBox) getComponent();
        for (String item : items )
        {
            combo.addItem(item);
        }
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object obj,
            boolean        selected,
            int            row,
            int            col)
    {
        // the cell holds the item index; the editor works with the item itself
        int val = (Integer)obj;
        JComboBox<?> c = (JComboBox<?>)editorComponent;
        // For example, a cell holding 2 selects the third item.
        obj = c.getItemAt(val);
        return super.getTableCellEditorComponent(table, obj, selected, row, col);
    }
}
