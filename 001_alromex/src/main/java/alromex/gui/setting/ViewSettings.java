/*
 * A Swing panel that serves as dialog content for editing view preferences. The constructor builds
 * the widgets and fills both combo boxes. putNewValue copies the current values into the widgets,
 * and applyToValue writes the widget state back. Both methods cast their argument to UserSettings
 * and use entry 0 of its diagram generation, diagram elements and graphic style. Both also use the
 * shared GuiSettings instance from GuiSettings.getGuiSettings(), so applyToValue changes global
 * state as well as the object passed in.
 */
package alromex.gui.setting;

import alromex.gui.EditActions;
import alromex.gui.GuiSettings;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;
import alromex.gui.view.GraphicStyle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import net.alromex.sgf.view.DiagramElements;
import net.alromex.sgf.view.DiagramGeneration;

/**
 * This panel contains settings for the view, for example whether all
 * selected nodes are shown.
 */
@SuppressWarnings("serial")
public class ViewSettings extends javax.swing.JPanel
implements BaseDialogContent
{
	/** Creates new ViewSettings */
	public ViewSettings()
	{
		// initComponents must run first, because the combo box fields stay null until it creates
		// them.
		initComponents();
		// The item index is the value itself: applyToValue passes the selected index to
		// setShowLastNumbers, and putNewValue selects by getShowLastNumbers. For example, choosing
		// "3" stores 3, so the items must stay in order from 0 to 4.
		numberedStones.addItem("0");
		numberedStones.addItem("1");
		numberedStones.addItem("2");
		numberedStones.addItem("3");
		numberedStones.addItem("4");
		// Items follow the order of ACTION_SET_VIEW, so a combo index is the view mode stored
		// through setDefaultViewMode. Reordering that array changes what stored modes mean.
		String[] names = EditActions.ACTION_SET_VIEW;
		for (String name : names) {
		    // Each label is looked up under the key "ACTION_" + name + "_NAME", so every entry in
		    // ACTION_SET_VIEW needs a matching action string.
		    String txt = Utilities.getActionString("ACTION_" 
		            + name + "_NAME");
		    DefaultView.addItem(txt);
		}
	}

	public String getDialogHelpID() {
		return "alromex.dialogs.viewsettings";
	}

	/** 
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// The button group makes the three main-variation radio buttons mutually exclusive.
		// applyToValue relies on this to pick a single character.
		mainVarButtonGroup = new javax.swing.ButtonGroup();
		coordinateCheckBox = new javax.swing.JCheckBox();
		bwBoardCheckBox = new javax.swing.JCheckBox();
		widescreenCheckBox = new javax.swing.JCheckBox();
		showAllSelected = new javax.swing.JCheckBox();
		defaultViewLabel = new javax.swing.JLabel();
		DefaultView = new javax.swing.JComboBox<>();
		jPanel2 = new javax.swing.JPanel();
		numberedStonesLabel = new javax.swing.JLabel();
		numberedStones = new javax.swing.JComboBox<>();
		jLabel1 = new javax.swing.JLabel();
		mainARadioButton = new javax.swing.JRadioButton();
		mainZRadioButton = new javax.swing.JRadioButton();
		mainNoneRadioButton = new javax.swing.JRadioButton();

		coordinateCheckBox.setText(Utilities
		        .getString("alromex/text/EditText", 
                "VIEWOPT_SHOW_COORDINATES")); // NOI18N

		bwBoardCheckBox.setText(Utilities.getString("alromex/text/EditText", 
		        "VIEWOPT_SHOWBW_BOARD")); // NOI18N

		widescreenCheckBox.setText(Utilities.getString("alromex/text/EditText", 
		        "VIEWOPT_OPTIMIZE_WIDE")); // NOI18N

		showAllSelected.setText(EditUtil.getString("VIEWOPT_SHOW_ALL_SELECTED")); // NOI18N

		defaultViewLabel.setText(EditUtil.getString("VIEWOPT_DEFAULT_VIEW")); // NOI18N

		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(EditUtil.getString("VIEWOPT_GAMEVIEW")));
		jPanel2.setLayout(new GridBagLayout());

		numberedStonesLabel.setText(EditUtil.getString("VIEWOPT_GAMEVIEW_NUMBERED")); // NOI18N
		// The numbered-stones row is the only content of the titled jPanel2 grid, placed at row 3.
		// The label sits in column 0, anchored east, and the combo sits in column 1, filled
		// horizontally with weightx 1.0 so it takes any spare width.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel2.add(numberedStonesLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel2.add(numberedStones, gridBagConstraints);

		jLabel1.setText(Utilities.getString("alromex/text/EditText", 
		        "VIEWOPT_MAIN_MAIN_USING")); // NOI18N

		mainVarButtonGroup.add(mainARadioButton);
		mainARadioButton.setText(Utilities.getString("alromex/text/EditText", 
		        "VIEWOPT_LETTER_A")); // NOI18N
		// The empty border and zero margin remove the default padding, so the radio buttons align
		// tightly. Their indent comes from the 12-pixel gap in the horizontal layout group.
		mainARadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainARadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

		mainVarButtonGroup.add(mainZRadioButton);
		mainZRadioButton.setText(Utilities.getString("alromex/text/EditText", 
		        "VIEWOPT_LETTER_Z")); // NOI18N
		mainZRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainZRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

		mainVarButtonGroup.add(mainNoneRadioButton);
		mainNoneRadioButton.setText(Utilities.getString("alromex/text/EditText", 
		        "VIEWOPT_NOTHING")); // NOI18N
		mainNoneRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mainNoneRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

		// The horizontal group puts everything in one leading-aligned column. The default-view
		// combo is fixed at a preferred width of 195, and jPanel2 may stretch up to
		// Short.MAX_VALUE.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
								.add(showAllSelected)
								.add(widescreenCheckBox)
								.add(bwBoardCheckBox)
								.add(coordinateCheckBox)
								.add(layout.createSequentialGroup()
										.add(defaultViewLabel)
										.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
										.add(DefaultView, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 195, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
										.add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(jLabel1)
										.add(layout.createSequentialGroup()
												.add(12, 12, 12)
												.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
														.add(mainZRadioButton)
														.add(mainARadioButton)
														.add(mainNoneRadioButton))))
														.addContainerGap())
				);
		// Top to bottom: the four check boxes, then the default-view label and combo aligned on
		// their baseline, then the game view panel. An unrelated gap follows, then the label and
		// the three radio buttons. The final container gap absorbs any extra height.
		layout.setVerticalGroup(
				layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(coordinateCheckBox)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(bwBoardCheckBox)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(widescreenCheckBox)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(showAllSelected)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
								.add(defaultViewLabel)
								.add(DefaultView, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(jLabel1)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(mainARadioButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(mainZRadioButton)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(mainNoneRadioButton)
								.addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
	}//GEN-END:initComponents

	private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
	}//GEN-LAST:event_closeDialog

	/**
	 * val must be a UserSettings, otherwise the cast throws ClassCastException. The method returns
	 * the same object it received, after changing entry 0 of its settings.
	 */
	public Object applyToValue(Object val) {
		UserSettings set = (UserSettings)val;
		GuiSettings gSet = GuiSettings.getGuiSettings();
		gSet.setShowAllSelected(showAllSelected.isSelected());
		int inx = numberedStones.getSelectedIndex();
		// getSelectedIndex returns -1 when nothing is selected. In that case the stored setting is
		// left unchanged.
		if (inx >= 0)
		{
			DiagramGeneration dg = set.getDiagramGeneration(0);
			dg.setShowLastNumbers(inx); 
		}
		inx = DefaultView.getSelectedIndex();
		if (inx >= 0) {
		    gSet.setDefaultViewMode(DefaultView.getSelectedIndex());
		}
		
		// The branches are tested in the order A, then Z. Any other state, including no selected
		// button, falls through to the last branch.
		if (mainARadioButton.isSelected())
		{
			gSet.setMainVariationChar('A');
		}
		else if (mainZRadioButton.isSelected())
		{
			gSet.setMainVariationChar('Z');
		}
		else 
		{
			// Character 0 means that main variations get no letter. putNewValue maps any character
			// other than 'A' or 'Z' back to the "nothing" button.
			gSet.setMainVariationChar((char)0x00);
		}
		
		gSet.setWideScreenOptimized(widescreenCheckBox.isSelected());
		
		// The changed elements object is stored back at index 0 through setDiagramElements.
		DiagramElements elem = set.getDiagramElements(0);
		elem.setCoordinates(coordinateCheckBox.isSelected());
		set.setDiagramElements(0, elem);
		// The black-and-white flag is set directly on the object returned by getGraphicStyle(0).
		GraphicStyle gs = set.getGraphicStyle(0);
		gs.setBw(bwBoardCheckBox.isSelected());
		return val;
	}

	/**
	 * putNewValue reverses applyToValue, reading the same GuiSettings fields and the same index-0
	 * entries. JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or
	 * beyond the last item. The stored view mode must therefore be less than the length of
	 * ACTION_SET_VIEW, and the last-numbers value must be between 0 and 4.
	 */
	public void putNewValue(Object val) {
		UserSettings set = (UserSettings)val;
		GuiSettings gSet = GuiSettings.getGuiSettings();
		showAllSelected.setSelected(gSet.isShowAllSelected());
		DefaultView.setSelectedIndex(
		        GuiSettings.getGuiSettings().getDefaultViewMode());
		DiagramGeneration dg = set.getDiagramGeneration(0);
		numberedStones.setSelectedIndex(dg.getShowLastNumbers());
		// Exactly one radio button is selected here. The group deselects the others, so values
		// loaded earlier do not linger.
		if (gSet.getMainVariationChar() == 'A')
		{
			mainARadioButton.setSelected(true);
		}
		else if (gSet.getMainVariationChar() == 'Z')
		{
			mainZRadioButton.setSelected(true);
		}
		else 
		{
			mainNoneRadioButton.setSelected(true);
		}
		widescreenCheckBox.setSelected(gSet.isWideScreenOptimized());
		// Only entry 0 is shown, matching the entry that applyToValue writes.
		coordinateCheckBox.setSelected(set.getDiagramElements(0).isCoordinates());
		bwBoardCheckBox.setSelected(set.getGraphicStyle(0).isBw());
	}

	/**
	 * The method has no body, so the widgets keep their values until the next putNewValue.
	 */
	public void resetValue() {
	}

	public String getDialogTitle() {
		// The title text comes from the EditUtil string resources under the key VIEWOPT_CAP.
		return EditUtil.getString("VIEWOPT_CAP");
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JComboBox<String> DefaultView;
	private javax.swing.JCheckBox bwBoardCheckBox;
	private javax.swing.JCheckBox coordinateCheckBox;
	private javax.swing.JLabel defaultViewLabel;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JRadioButton mainARadioButton;
	private javax.swing.JRadioButton mainNoneRadioButton;
	private javax.swing.ButtonGroup mainVarButtonGroup;
	private javax.swing.JRadioButton mainZRadioButton;
	/**
	 * The items "0" to "4" are added by the constructor. The selected index is the number of last
	 * moves shown numbered.
	 */
	private javax.swing.JComboBox<String> numberedStones;
	private javax.swing.JLabel numberedStonesLabel;
	private javax.swing.JCheckBox showAllSelected;
	private javax.swing.JCheckBox widescreenCheckBox;
	// End of variables declaration//GEN-END:variables

}
