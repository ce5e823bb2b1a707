package alromex.gui.editField;

import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Button group whose buttons may show mixed ("don't care") values when several values are edited
 * at once. A button marked as multi-valued may leave the group without a selection, which a plain
 * ButtonGroup never allows; choosing a button ends the mixed values of all others.
 */
public class TristateButtonGroup extends ButtonGroup {
	private boolean enableTristate;

	private final Set<ButtonModel> multiValue = new HashSet<ButtonModel>();

	/**
	 * Without it a multi-valued mark never allows deselection.
	 */
	public void setEnableTristate(boolean enable) {
		enableTristate = enable;
	}

	public void clearMultiValue() {
		multiValue.clear();
	}

	public void setMultiValue(ButtonModel m, boolean multi) {
		if (multi) {
			multiValue.add(m);
		} else {
			multiValue.remove(m);
		}
	}

	public void setSelected(ButtonModel m, boolean b) {
		// Other deselect requests are ignored, so a selection can only be moved, not removed.
		if (!b) {
			// A multi-valued selected button may be deselected, leaving no selection.
			if (enableTristate && multiValue.contains(m) && isSelected(m)) {
				clearSelection();
			}
			return;
		}
		// ButtonGroup deselects the previous model and records m as the selection.
		super.setSelected(m, b);
		// A definite choice: the other buttons showing a mixed value fall back to not selected.
		multiValue.clear();
		for (AbstractButton button : buttons) {
			ButtonModel other = button.getModel();
			// The chosen model keeps its own state.
			if (other != m && other instanceof TristateModel
					&& ((TristateModel) other).getState() == TriState.TRI_DONT_CARE) {
				((TristateModel) other).setState(TriState.TRI_NOT_SELECTED);
			}
		}
	}
}
