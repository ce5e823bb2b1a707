package alromex.gui.editField;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ActionMapUIResource;

public class TristateCheckBox extends JCheckBox {
	private final TristateModel model;

	private void initTristate() {
		// super is called because this class's own addMouseListener discards listeners. The state
		// advances on press, not on release, and only while the box is enabled.
		super.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (!isEnabled())
					return;
				grabFocus();
				model.nextState();
			}
		});

		ActionMap map = new ActionMapUIResource();
		map.put("pressed", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				grabFocus();
				model.nextState();
			}
		});
		// Release has no action, so a key press advances the state exactly once.
		map.put("released", null);
		SwingUtilities.replaceUIActionMap(this, map);
	}

	/**
	 * A check box that starts in the don't care state; the third state can be chosen by the user
	 * only when enableTristate is set.
	 */
	public TristateCheckBox(boolean enableTristate) {
		// The handlers read model only when events fire, and by then the constructor has assigned
		// it.
		initTristate();
		model = new TristateModel();
		setModel(model);
		setState(TriState.TRI_DONT_CARE);
		model.setEnableTristate(enableTristate);
	}

	/**
	 * We disable mouse listeners since we provide built-in handling for mouse
	 * presses.
	 */
	public void addMouseListener(MouseListener l) {
	}

	public void setState(TriState state) {
		model.setState(state);
	}

	public TriState getState() {
		return model.getState();
	}

	public void setEnableTriState(boolean allow) {
		model.setEnableTristate(allow);
	}

	/**
	 * Maps to the two definite states only and never yields TRI_DONT_CARE.
	 */
	public void setSelected(boolean b) {
		if (b) {
			setState(TriState.TRI_SELECTED);
		} else {
			setState(TriState.TRI_NOT_SELECTED);
		}
	}
}
