package alromex.gui.editField;

/**
 * Input field for a numeric SGF property (e.g. handicap or komi). Accepts integers only unless
 * setIntValueOnly(false) is called.
 */
public class EditSGFNumberField extends EditSGFField {

	public EditSGFNumberField() {
		// All handling comes from EditSGFField; this class only fixes its constructor flag.
		super(true);
	}
}
