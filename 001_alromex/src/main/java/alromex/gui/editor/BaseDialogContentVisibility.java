package alromex.gui.editor;

/**
 * Dialog content that wants to know when its window is shown and closed.
 */
public interface BaseDialogContentVisibility {

    /** Called before the window becomes visible. */
    void doShow();

    /**
     * Called when the window closes.
     *
     * @param retStatus 1 after OK, 0 after cancel or closing the window.
     */
    void doClose(int retStatus);
}
