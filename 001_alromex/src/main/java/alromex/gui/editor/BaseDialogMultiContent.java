package alromex.gui.editor;

/**
 * Dialog content that can show several values at once, for example the same property of
 * several nodes.
 */
public interface BaseDialogMultiContent extends BaseDialogContent {

    /** Shows all the values; settings that differ between them are shown as mixed. */
    void putNewValue(Object[] val);
}
