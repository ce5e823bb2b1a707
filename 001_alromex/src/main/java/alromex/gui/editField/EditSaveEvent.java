package alromex.gui.editField;

import java.util.EventObject;

/**
 * Tells an EditSaveListener that the content of an EditSGFField is to be saved.
 */
public class EditSaveEvent extends EventObject {

	public EditSaveEvent(EditSGFField source) {
		super(source);
	}

	/**
	 * @return the field whose edits are to be saved.
	 */
	public EditSGFField getEditField() {
		// The cast holds, as the constructor takes only an EditSGFField as source.
		return (EditSGFField) getSource();
	}
}
