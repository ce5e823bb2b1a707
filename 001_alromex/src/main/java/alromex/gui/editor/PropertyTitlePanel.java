package alromex.gui.editor;

import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Title bar of a property panel: the title (text or icon) on the left, the edit and delete
 * buttons on the right. The owner of the panel shows or hides the buttons and handles them.
 */
public class PropertyTitlePanel extends JPanel {

    private final JLabel titleLabel = new JLabel();
    private final JButton editButton = new JButton();
    private final JButton deleteButton = new JButton();

    public PropertyTitlePanel() {
        setLayout(new BorderLayout());
        // Not opaque, so the background of the property panel shows through; the button strip does
        // the same.
        setOpaque(false);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        add(titleLabel, BorderLayout.CENTER);

        // Right-aligned, with 2 pixels between buttons and 1 above and below.
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 1));
        buttons.setOpaque(false);
        editButton.setText(Utilities.getString("DIALOG_EDIT"));
        deleteButton.setText(Utilities.getString("DIALOG_DELETE"));
        for (JButton b : new JButton[] {editButton, deleteButton}) {
            // small buttons that do not take the focus from the board
            b.setMargin(new Insets(0, 4, 0, 4));
            // This only keeps mouse clicks from taking the focus; Tab can still reach the buttons.
            b.setRequestFocusEnabled(false);
            buttons.add(b);
        }
        add(buttons, BorderLayout.EAST);
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public JButton getEditButton() {
        return editButton;
    }

    public JButton getDeleteButton() {
        return deleteButton;
    }
}
