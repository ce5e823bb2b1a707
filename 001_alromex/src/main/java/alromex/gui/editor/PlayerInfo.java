package alromex.gui.editor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The box of one player in the status panel: stone icon, name and remaining time. The name and
 * time are set as HTML-encoded text, so these labels show their text as HTML.
 */
public class PlayerInfo extends JPanel {

    /** Label that shows the text given to setText as HTML. */
    private static class HtmlLabel extends JLabel {
        @Override
        public void setText(String text) {
            // The prefix makes JLabel render HTML, so "<" in the text is markup and must come
            // escaped; null clears the label.
            super.setText(text == null ? null : "<html>" + text);
        }
    }

    private final JLabel iconLabel = new JLabel();
    private final JLabel nameLabel = new HtmlLabel();
    private final JLabel timeLabel = new HtmlLabel();

    public PlayerInfo() {
        setLayout(new BorderLayout(5, 0));
        setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
        // A space keeps the labels one line high before a name or time is set.
        nameLabel.setText(" ");
        timeLabel.setText(" ");
        add(iconLabel, BorderLayout.WEST);
        add(nameLabel, BorderLayout.CENTER);
        add(timeLabel, BorderLayout.EAST);
    }

    public JLabel getIconLabel() {
        return iconLabel;
    }

    public JLabel getNameLabel() {
        return nameLabel;
    }

    public JLabel getTimeLabel() {
        return timeLabel;
    }
}
