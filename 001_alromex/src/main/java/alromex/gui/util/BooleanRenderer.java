package alromex.gui.util;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that shows Boolean values as a centered check box. The same check box is
 * returned for every cell; values other than Boolean.TRUE show unchecked.
 */
public class BooleanRenderer extends JCheckBox implements TableCellRenderer {
    private static final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    public BooleanRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        // JCheckBox does not paint its border by default, so without this the focus border would
        // not show.
        setBorderPainted(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }
        // null and any value that is not Boolean show unchecked.
        setSelected(Boolean.TRUE.equals(value));
        setEnabled(table.isEnabled());
        // Without focus, an empty border of one pixel on each side stands in for the focus border.
        setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : noFocusBorder);
        return this;
    }
}
