/*
 * Shows miscellaneous board options (auto label style, coordinate style, hoshi display rule, 13x13
 * hoshi position and count, 9x9 hoshi count) as combo boxes, and copies them to and from a
 * BoardOptions object. The constructor builds the widgets, then fills each combo with localized
 * strings, and the order of those addItem calls fixes which stored value each index stands for.
 * putNewValue turns stored option values into combo indices, and applyToValue turns the selected
 * indices back into values. It only writes fields whose combo has a selection. resetValue reloads
 * the combos from a newly constructed BoardOptions.
 */
package alromex.gui.setting;

import alromex.gui.EditActions;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;
import alromex.gui.view.BoardOptions;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Part of Board Option panel. Holds miscelaneous options.
 * For hoshi rule we set property in board option class as follows.
 * <ul>
 * <li>Always - 0
 * <li>Standard - 1
 * <li>Never - 2
 * </ul>
 * 
 */
public class BoardOptionMiscPanel
	extends	javax.swing.JPanel
	implements	BaseDialogContent {

	/**
	 * Each combo box is paired with the label that names it; initComponents creates them empty and
	 * the constructor fills the combos afterwards, so initComponents must run first.
	 */
	private JComboBox<String> coordinateStyle;
	private JLabel coordinateStyleLabel;
	private JComboBox<String> hoshi13;
	private JLabel hoshi13Label;
	private JComboBox<String> hoshi13Pos;
	private JLabel hoshi13PosLabel;
	private JComboBox<String> hoshi9;
	private JLabel hoshi9Label;
	private JComboBox<String> hoshiRule;
	private JLabel hoshiRuleLabel;
	private JComboBox<String> labelStyle;
	private JLabel styleLabel;

	/**
	 * Create a new BoardOptionMiscPanel object.
	 */
	public BoardOptionMiscPanel() {
		initComponents();
		// One entry per element of ACTION_SET_AUTOLABEL, in array order, so the selected index
		// equals the auto label style stored in BoardOptions; putNewValue and applyToValue both
		// rely on this identity.
		for (int ct = 0; ct < EditActions.ACTION_SET_AUTOLABEL.length; ct++) {
			labelStyle.addItem(
				Utilities.getActionString(
					"ACTION_" + EditActions.ACTION_SET_AUTOLABEL[ct] + "_NAME"));
		} // for ct
		// The coordinate style value is stored as the combo index itself, so these three entries
		// must stay in this order: 0 system, 1 standard, 2 Japanese.
		coordinateStyle.addItem(Utilities.getEditString("COORDINATE_USE_SYSTEM"));
		coordinateStyle.addItem(Utilities.getEditString("COORDINATE_STANDARD"));
		coordinateStyle.addItem(Utilities.getEditString("COORDINATE_JAPANESE"));
		// Order matches the class comment: index 0 always, 1 standard sizes, 2 never, and the
		// index is stored directly as the hoshi rule.
		hoshiRule.addItem(Utilities.getEditString("HOSHI_SHOW_ALWAYS"));
		hoshiRule.addItem(
			Utilities.getEditString("HOSHI_SHOW_IN_STANDARD_SIZES"));
		hoshiRule.addItem(Utilities.getEditString("HOSHI_SHOW_NEVER"));
		// Index 0 stands for hoshi location 3 and index 1 for location 4, as decoded in
		// applyToValue.
		hoshi13Pos.addItem(Utilities.getEditString("HOSHI_POS_3"));
		hoshi13Pos.addItem(Utilities.getEditString("HOSHI_POS_4"));
		// Indices 0, 1 and 2 stand for counts 4, 5 and 9 in both count combos, the 13x13 one here
		// and the 9x9 one below.
		hoshi13.addItem(Utilities.getEditString("HOSHI_4"));
		hoshi13.addItem(Utilities.getEditString("HOSHI_5"));
		hoshi13.addItem(Utilities.getEditString("HOSHI_9"));
		hoshi9.addItem(Utilities.getEditString("HOSHI_4"));
		hoshi9.addItem(Utilities.getEditString("HOSHI_5"));
		hoshi9.addItem(Utilities.getEditString("HOSHI_9"));
	} // end BoardOptionMiscPanel

	public String getDialogHelpID() {
		return "alromex.dialogs.boardoptions"; // NOI18N
	} // end getDialogHelpID

	public String getDialogTitle() {
		return Utilities.getEditString("BOARDOPT_MISC_CAP");
	} // end getDialogTitle

	/**
	 * Lays out two columns: labels aligned on their trailing edge in one, combos stretchable from
	 * a preferred width of 177 in the other, with each label and combo pair sharing a baseline
	 * row.
	 */
	private void initComponents() {
		styleLabel = new JLabel();
		coordinateStyleLabel = new JLabel();
		coordinateStyle = new JComboBox<String>();
		hoshiRuleLabel = new JLabel();
		hoshiRule = new JComboBox<String>();
		hoshi13PosLabel = new JLabel();
		hoshi13Pos = new JComboBox<String>();
		hoshi13Label = new JLabel();
		hoshi13 = new JComboBox<String>();
		hoshi9Label = new JLabel();
		hoshi9 = new JComboBox<String>();
		labelStyle = new JComboBox<String>();

		FormListener formListener = new FormListener();

		styleLabel.setLabelFor(labelStyle);
		styleLabel.setText(EditUtil.getString("BO_LABEL_STYLE")); // NOI18N

		coordinateStyleLabel.setLabelFor(coordinateStyle);
		coordinateStyleLabel.setText(
			EditUtil.getString("BO_COORDINATE_STYLE")); // NOI18N

		hoshiRuleLabel.setLabelFor(hoshiRule);
		hoshiRuleLabel.setText(EditUtil.getString("BO_HOSHI_RULE")); // NOI18N

		hoshi13PosLabel.setLabelFor(hoshi13Pos);
		hoshi13PosLabel.setText(EditUtil.getString("BO_HOSHI_13_POS")); // NOI18N

		hoshi13Label.setLabelFor(hoshi13);
		hoshi13Label.setText(EditUtil.getString("BO_HOSHI_13")); // NOI18N

		hoshi9Label.setLabelFor(hoshi9);
		hoshi9Label.setText(EditUtil.getString("BO_HOSHI_9")); // NOI18N

		// Only the label style combo gets a listener; the other combos are read only when
		// applyToValue runs.
		labelStyle.addItemListener(formListener);

		org.jdesktop.layout.GroupLayout layout =
			new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout
				.createParallelGroup(
					org.jdesktop.layout.GroupLayout.LEADING)
				.add(
					layout
						.createSequentialGroup()
						.addContainerGap()
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.TRAILING)
								.add(hoshi9Label)
								.add(coordinateStyleLabel)
								.add(styleLabel)
								.add(hoshiRuleLabel)
								.add(hoshi13PosLabel)
								.add(hoshi13Label))
						.addPreferredGap(
							org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.LEADING)
								.add(
									hoshi9,
									0,
									177,
									Short.MAX_VALUE)
								.add(
									hoshi13,
									0,
									177,
									Short.MAX_VALUE)
								.add(
									hoshi13Pos,
									0,
									177,
									Short.MAX_VALUE)
								.add(
									hoshiRule,
									0,
									177,
									Short.MAX_VALUE)
								.add(
									coordinateStyle,
									0,
									177,
									Short.MAX_VALUE)
								.add(
									org.jdesktop.layout.GroupLayout.TRAILING,
									labelStyle,
									0,
									177,
									Short.MAX_VALUE))
						.addContainerGap()));
		layout.setVerticalGroup(
			layout
				.createParallelGroup(
					org.jdesktop.layout.GroupLayout.LEADING)
				.add(
					layout
						.createSequentialGroup()
						.addContainerGap()
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.BASELINE)
								.add(styleLabel)
								.add(
									labelStyle,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
									org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
							org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.BASELINE)
								.add(coordinateStyleLabel)
								.add(
									coordinateStyle,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
									org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
							org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.BASELINE)
								.add(hoshiRuleLabel)
								.add(
									hoshiRule,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
									org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
							org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.BASELINE)
								.add(hoshi13PosLabel)
								.add(
									hoshi13Pos,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
									org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
							org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.BASELINE)
								.add(hoshi13Label)
								.add(
									hoshi13,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
									org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
							org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
							layout
								.createParallelGroup(
									org.jdesktop.layout.GroupLayout.BASELINE)
								.add(hoshi9Label)
								.add(
									hoshi9,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
									org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
									org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addContainerGap(
							13,
							Short.MAX_VALUE)));
	} // end initComponents

	// Listener class to control all component events.

	private class FormListener implements java.awt.event.ItemListener {
		FormListener() {}
		public void itemStateChanged(java.awt.event.ItemEvent evt) {
			// Dispatches only events from labelStyle, the single component this listener is
			// registered on.
			if (evt.getSource() == labelStyle) {
				BoardOptionMiscPanel.this.labelStyleItemStateChanged(evt);
			}
		}
	} // end class FormListener

	/**
	 * Called when user changes auto label selection.
	 */
	private void labelStyleItemStateChanged(java.awt.event.ItemEvent evt) {
		labelStyle.getSelectedIndex();
	} // labelStyleItemStateChanged

	/**
	 * Selects the combo entries that match the given BoardOptions; a style index at or beyond the
	 * item count clears the selection with -1 instead of selecting a missing entry.
	 */
	public void putNewValue(Object value) {
		BoardOptions newValue = (BoardOptions) value;
		int lStyle = newValue.getAutoLabelStyle();
		if (lStyle < labelStyle.getItemCount()) {
			labelStyle.setSelectedIndex(lStyle);
		}
		else {
			labelStyle.setSelectedIndex(-1);
		}

		int cStyle = newValue.getCoordinateStyle();
		if (cStyle < coordinateStyle.getItemCount()) {
			coordinateStyle.setSelectedIndex(cStyle);
		}
		else {
			coordinateStyle.setSelectedIndex(-1);
		}

		// Rules 0 to 2 map one to one onto combo indices; any other value leaves the combo
		// unselected, so a later applyToValue keeps the stored rule as it was.
		int hRule = newValue.getHoshiRule();
		switch (hRule) {
			case 0:
			case 1:
			case 2:
				hoshiRule.setSelectedIndex(hRule);
				break;
			default:
				hoshiRule.setSelectedIndex(-1);
		}

		// Only location 4 selects the second entry; every other value, including 3, falls back to
		// index 0.
		int hLoc = newValue.getHoshi13Location();
		if (hLoc == 4) {
			hoshi13Pos.setSelectedIndex(1);
		}
		else {
			hoshi13Pos.setSelectedIndex(0);
		}

		// Counts are bucketed: up to 4 selects the 4 entry, 5 to 8 the 5 entry, 9 and above the 9
		// entry. For example a stored count of 7 shows as 5, and applying the panel unchanged then
		// writes 5 back.
		int hCount = newValue.getHoshi9Count();
		if (hCount <= 4) {
			hoshi9.setSelectedIndex(0); // 4
		}
		else if (hCount < 9) {
			hoshi9.setSelectedIndex(1); // 5
		}
		else {
			hoshi9.setSelectedIndex(2); // 9
		}

		// Same bucketing for the 13x13 count, reusing hCount.
		hCount = newValue.getHoshi13Count();
		if (hCount <= 4) {
			hoshi13.setSelectedIndex(0); // 4
		}
		else if (hCount < 9) {
			hoshi13.setSelectedIndex(1); // 5
		}
		else {
			hoshi13.setSelectedIndex(2); // 9
		}

	} // end putNewValue

	/**
	 * Writes the selections into the given BoardOptions and returns that same object. A combo with
	 * no selection (index -1) skips its setter, so that option keeps its previous value.
	 */
	public Object applyToValue(Object value) {
		BoardOptions newValue = (BoardOptions) value;
		int lStyle = labelStyle.getSelectedIndex();
		if (lStyle >= 0) {
			newValue.setAutoLabelStyle(lStyle);
		}
		int cStyle = coordinateStyle.getSelectedIndex();
		if (cStyle >= 0) {
			newValue.setCoordinateStyle(cStyle);
		}
		// An index outside 0 to 2 matches no case, leaving the stored hoshi rule unchanged.
		int hRule = hoshiRule.getSelectedIndex();
		switch (hRule) {
			case 0:
				newValue.setHoshiRule(0);
				break;
			case 1:
				newValue.setHoshiRule(1);
				break;
			case 2:
				newValue.setHoshiRule(2);
				break;
		} // end switch (hRule)
		// Turns the combo index into a hoshi location: index 0 writes 3, index 1 writes 4.
		int hLocInx = hoshi13Pos.getSelectedIndex();
		switch (hLocInx) {
			case 0:
				newValue.setHoshi13Location(3);
				break;
			case 1:
				newValue.setHoshi13Location(4);
				break;
		} // end switch (hLocInx)
		// Turns the index into a count: 0 gives 4, 1 gives 5, 2 gives 9; the 9x9 combo below uses
		// the same table.
		int hCntInx = hoshi13.getSelectedIndex();
		switch (hCntInx) {
			case 0:
				newValue.setHoshi13Count(4);
				break;
			case 1:
				newValue.setHoshi13Count(5);
				break;
			case 2:
				newValue.setHoshi13Count(9);
				break;
		} // end switch (hCntInx)
		hCntInx = hoshi9.getSelectedIndex();
		switch (hCntInx) {
			case 0:
				newValue.setHoshi9Count(4);
				break;
			case 1:
				newValue.setHoshi9Count(5);
				break;
			case 2:
				newValue.setHoshi9Count(9);
				break;
		} // end switch (hCntInx)
		return value;
	} // end applyToValue

	/**
	 * Only refreshes the combos from a new BoardOptions; nothing is written to any options object
	 * until applyToValue is called.
	 */
	public void resetValue() {
		putNewValue(new BoardOptions());
	} // end resetValue

}
