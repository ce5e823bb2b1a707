package alromex.gui.editField;

import java.util.EventListener;

/**
 * Listener for edits of an EditSGFField that are ready to be saved.
 */
public interface EditSaveListener extends EventListener {

	/**
	 * Called when the field's content was edited and should be saved.
	 */
	void saveEditing(EditSaveEvent e);
}
