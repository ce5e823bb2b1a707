package alromex.gui.util;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.alromex.sgf.SGFUtil;

/**
 * Read-only text from a class path resource in a scroll pane, sized for a message dialog.
 */
public class ScrollableText extends JScrollPane {
    /**
     * Fixed preferred size, so long texts scroll instead of growing the dialog.
     */
    private static final Dimension VIEW_SIZE = new Dimension(500, 300);

    private final JTextArea text = new JTextArea();

    public ScrollableText() {
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        setViewportView(text);
        setPreferredSize(VIEW_SIZE);
    }

    /**
     * Shows the text of the resource (UTF-8).
     *
     * @param name class path resource, e.g. "/alromex/contributions.txt"
     */
    public void setResourceName(String name) {
        // Resolved on the class path; a name starting with a slash is absolute.
        InputStream in = ScrollableText.class.getResourceAsStream(name);
        if (in == null) {
            SGFUtil.logWarning("Text resource not found: " + name);
            text.setText("");
            return;
        }
        try {
            try {
                text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read failure keeps the previous text and is only logged.
            SGFUtil.logWarning("Cannot read " + name, e);
        }
        // Shows the start of the text rather than where the caret was left by setText.
        text.setCaretPosition(0);
    }
}
