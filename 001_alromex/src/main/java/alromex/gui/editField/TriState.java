package alromex.gui.editField;

/**
 * The three states of a tri-state button: off, on, or "don't care" when the edited values differ.
 */
public enum TriState {
	TRI_NOT_SELECTED,
	TRI_SELECTED,
	/**
	 * TristateModel shows this as armed and pressed but not selected.
	 */
	TRI_DONT_CARE
}
