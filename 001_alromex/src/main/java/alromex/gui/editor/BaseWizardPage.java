package alromex.gui.editor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One page of a wizard. Each page has a header, which the wizard dialog shows in its list of
 * steps.
 */
public abstract class BaseWizardPage extends JPanel {

    private JLabel header;

    /** @return the header of this page in the wizard's list of steps. */
    public JComponent getHeader() {
        // Null until setHeader or setHeaderText is called.
        return header;
    }

    protected void setHeader(JLabel header) {
        this.header = header;
    }

    /** Sets the text of the header, creating the header label on first use. */
    protected void setHeaderText(String text) {
        if (header == null) {
            header = new JLabel(text);
        } else {
            // After setHeader this changes the given label's text instead of replacing the label.
            header.setText(text);
        }
    }
}
