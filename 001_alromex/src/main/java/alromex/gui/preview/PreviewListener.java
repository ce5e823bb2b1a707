package alromex.gui.preview;

import java.util.EventListener;

/**
 * Listener for mouse actions on a preview list.
 */
public interface PreviewListener extends EventListener {

    /**
     * The popup menu trigger was pressed or released over the list.
     */
    void showPopupMenu(PreviewEvent e);

    /**
     * The list was double-clicked.
     */
    void doubleClick(PreviewEvent e);
}
