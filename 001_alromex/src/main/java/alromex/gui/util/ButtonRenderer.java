/*
 * Draws every table cell as one shared button with fixed text. When built with an empty value,
 * cells holding that same object are handed to a fallback renderer with blank text instead.
 */
package alromex.gui.util;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ButtonRenderer extends JButton implements TableCellRenderer {
    protected boolean useEmpty = false;
    protected Object empty;
    protected TableCellRenderer fallback;
    
    public ButtonRenderer(String txt) {
        setText(txt);
        setOpaque(true);
    }
    
    public ButtonRenderer(String txt, Object emptyValue, TableCellRenderer emptyRender) {
        this(txt);
        useEmpty=true;
        empty = emptyValue;
        fallback = emptyRender;
    }

    public Component getTableCellRendererComponent(JTable jTable, Object obj, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Compared by reference, so an equal but distinct object still shows the button.
        if (useEmpty && obj == empty) {
            return fallback.getTableCellRendererComponent(jTable, "", isSelected, hasFocus, row, column);
        }
        return this;
    }
    
    /**
     * Column width: preferred button width plus a small margin.
     */
    public int getColumnWidth() {
        return getPreferredSize().width + 4;
    }
    
}
