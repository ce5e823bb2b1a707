package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.editField.BoardColorChooserPanel;
import alromex.gui.editor.BaseDialogContent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Chooser of the board colour: a colour chooser whose first page offers the usual board woods
 * (BoardColorChooserPanel), followed by the standard pages. The value is a Color.
 */
public class BoardColorPanel extends javax.swing.JPanel implements BaseDialogContent {

    private final JColorChooser colorChooser = new JColorChooser();

    public BoardColorPanel() {
        // The board-wood page is put in front of the standard pages without replacing any of them.
        // Index 0 is therefore the first tab shown.
        AbstractColorChooserPanel[] std = colorChooser.getChooserPanels();
        AbstractColorChooserPanel[] panels = new AbstractColorChooserPanel[std.length + 1];
        panels[0] = new BoardColorChooserPanel();
        System.arraycopy(std, 0, panels, 1, std.length);
        colorChooser.setChooserPanels(panels);
        setLayout(new BorderLayout());
        add(colorChooser, BorderLayout.CENTER);
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    @Override
    public String getDialogTitle() {
        return Utilities.getEditString("BOARDCOLOR_CAP");
    }

    /** Shows the colour; null shows the default board colour. */
    @Override
    public void putNewValue(Object val) {
        // A null value shows the neutral board colour, the same one resetValue selects.
        colorChooser.setColor(val == null ? BoardColorChooserPanel.neutral : (Color) val);
    }

    /** @return the chosen colour; the passed value is not used. */
    @Override
    public Object applyToValue(Object val) {
        // The result is always a new Color from the chooser, never the argument.
        return colorChooser.getColor();
    }

    /** Selects the default board colour. */
    @Override
    public void resetValue() {
        colorChooser.setColor(BoardColorChooserPanel.neutral);
    }
}
