package alromex.gui.database;

import alromex.gui.Utilities;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Header of a search result column: the progress of the search and a button to cancel it.
 */
public class SearchProgressHeader extends JPanel {
    private final JProgressBar progressBar;

    private final JButton cancelButton;

    public SearchProgressHeader() {
        // BorderLayout gives the bar all free width; the cancel button keeps its preferred width
        // at the right.
        super(new BorderLayout());
        progressBar = new JProgressBar();
        cancelButton = new JButton(Utilities.getString("DIALOG_CANCEL"));
        add(progressBar, BorderLayout.CENTER);
        add(cancelButton, BorderLayout.EAST);
    }

    /**
     * Nothing is wired here; the owner drives the bar and the button.
     */
    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }
}
