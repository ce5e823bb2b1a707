package alromex.gui.editor;

/**
 * Content of a BaseDialog or BaseFrame. The content edits a value: putNewValue shows it,
 * applyToValue writes the edited state back.
 */
public interface BaseDialogContent {

    /** @return help id of the content, or null if it has none. */
    String getDialogHelpID();

    /** @return title for the window showing the content, or null. */
    String getDialogTitle();

    /** Shows the given value in the content. */
    void putNewValue(Object val);

    /**
     * Writes the edited state into the given value.
     *
     * @return the changed value, or a new value when the content creates one.
     */
    Object applyToValue(Object val);

    /** Sets the content back to default values. */
    void resetValue();
}
