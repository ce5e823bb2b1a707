package alromex.gui.editField;

import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

/**
 * Toggle button model with a third "don't care" state. The third state is shown as an armed and
 * pressed button that is not selected, and is reached by nextState only while tri-state is enabled.
 */
public class TristateModel extends JToggleButton.ToggleButtonModel {
	private TriState state = TriState.TRI_NOT_SELECTED;

	/**
	 * Off until set, so nextState skips the third state.
	 */
	private boolean enableTristate;

	public TristateModel() {
	}

	public TriState getState() {
		return state;
	}

	public void setState(TriState newState) {
		// super is called because this class's setSelected would end the don't care state.
		super.setSelected(newState == TriState.TRI_SELECTED);
		setDontCareLook(newState == TriState.TRI_DONT_CARE);
		// Assigned last, because a button group may call setSelected(false) on this model meanwhile.
		state = newState;
	}

	/**
	 * Sets the armed and pressed bits directly: setArmed/setPressed would do nothing on a disabled
	 * button and fire an action on release.
	 */
	private void setDontCareLook(boolean on) {
		int old = stateMask;
		if (on) {
			stateMask |= ARMED | PRESSED;
		} else {
			stateMask &= ~(ARMED | PRESSED);
		}
		// Listeners hear only of a real change.
		if (old != stateMask) {
			fireStateChanged();
		}
	}

	/**
	 * Advances on a click: not selected, selected, "don't care" (only if enabled), not selected.
	 * In a button group a click selects, as with a plain radio button. Fires an action event, as
	 * the button's own mouse handling is not installed.
	 */
	public void nextState() {
		// In a group a deselect would be refused, so a click always selects.
		if (state == TriState.TRI_NOT_SELECTED || getGroup() != null) {
			setState(TriState.TRI_SELECTED);
		} else if (state == TriState.TRI_SELECTED && enableTristate) {
			setState(TriState.TRI_DONT_CARE);
		} else {
			setState(TriState.TRI_NOT_SELECTED);
		}
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
	}

	/**
	 * Selection from outside (e.g. a button group deselecting this model) ends the "don't care"
	 * state.
	 */
	public void setSelected(boolean b) {
		setDontCareLook(false);
		super.setSelected(b);
		// Read back, because in a group a deselect can be refused and the model stays selected.
		state = isSelected() ? TriState.TRI_SELECTED : TriState.TRI_NOT_SELECTED;
	}

	public boolean getEnableTristate() {
		return enableTristate;
	}

	public void setEnableTristate(boolean enable) {
		enableTristate = enable;
	}
}
