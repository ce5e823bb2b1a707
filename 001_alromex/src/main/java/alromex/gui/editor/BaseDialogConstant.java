package alromex.gui.editor;

/**
 * Common ground of the dialog classes DialogUtils and BaseWizardDialog.
 */
public interface BaseDialogConstant {
}
