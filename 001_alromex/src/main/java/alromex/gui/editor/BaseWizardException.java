package alromex.gui.editor;

/**
 * A wizard cannot change page or finish in its current state.
 */
public class BaseWizardException extends Exception {

    public BaseWizardException(String message) {
        // The message says why the wizard could not go on.
        super(message);
    }
}
