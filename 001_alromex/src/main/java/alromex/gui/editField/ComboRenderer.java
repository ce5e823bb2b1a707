package alromex.gui.editField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A class which extends JComboBox to render as a table cell renderer.
 */

public class ComboRenderer extends JComboBox implements TableCellRenderer
{
    /**
     * This empty label is shown for null cells in place of the combo box.
     */
    JLabel noText = new JLabel();
    Color fg;
    Color bg;
    
    /**
     * Creates a new instance of ComboRenderer.
     *
     * @param items A String[] to set the items of the ComboBox.
     */
    public ComboRenderer(String[] items)
    {
        for (int ct = 0; ct < items.length; ct++)
            addItem(items[ct]);
        // The default colours are saved once here, so the swapped colours of a selected cell can
        // be undone.
        fg = getForeground();
        bg = getBackground();
    }
    
    /** 
     * Retrieves the component to render the cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (isSelected)
        {
            // A selected cell swaps the foreground and background colours.
            setForeground(bg);
            setBackground(fg);
        }
        else
        {
            setForeground(fg);
            setBackground(bg);
        }
        if (value == null)
            return noText;
        // The value must be an Integer index into the items. Any other type fails the cast, and an
        // index outside the item range fails in setSelectedIndex.
        int val = (Integer)value;
        setSelectedIndex(val);
        return this;
    }
        
}
