package alromex.gui.util;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * List cell renderer that does the work of DefaultListCellRenderer with fewer property changes:
 * the list dependent settings are changed only when they differ, and the look and feel borders
 * are looked up once per look and feel instead of once per cell.
 */
public class DefaultListCellRendererOptimized extends DefaultListCellRenderer {
    /** Focus border of the look and feel, set in updateUI */
    private Border focusBorder;

    /**
     * Takes over the orientation, enabled state and font of the list.
     */
    protected void initFor(JList list) {
        // Each setter fires property changes and may revalidate, so it is called only when the
        // value differs.
        if (getComponentOrientation() != list.getComponentOrientation()) {
            setComponentOrientation(list.getComponentOrientation());
        }
        if (isEnabled() != list.isEnabled()) {
            setEnabled(list.isEnabled());
        }
        Font f = list.getFont();
        // Compared by identity, so an equal font held in another object is still set again.
        if (f != getFont()) {
            setFont(f);
        }
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        initFor(list);
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        if (value instanceof Icon) {
            setIcon((Icon) value);
            // Icon values are shown without text.
            setText("");
        } else {
            setIcon(null);
            setText(value == null ? "" : value.toString());
        }
        // focusBorder is null when the look and feel has none, and noFocusBorder is then used.
        setBorder(cellHasFocus && focusBorder != null ? focusBorder : noFocusBorder);
        return this;
    }

    public void updateUI() {
        super.updateUI();
        // Read again on each look-and-feel change. The field has no initializer, so the value set
        // while the superclass constructor calls updateUI is kept.
        focusBorder = UIManager.getBorder("List.focusCellHighlightBorder");
    }
}
