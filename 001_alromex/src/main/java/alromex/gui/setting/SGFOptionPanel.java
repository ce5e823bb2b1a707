/*
 * Edits the SGF settings and the GUI SGF locale held in a UserSettings object through the
 * BaseDialogContent calls. putNewValue copies the stored values into the widgets, the user edits
 * them, and applyToValue writes the widget states back into the same object. Between those calls
 * the field sgfLoc holds the chosen locale, and setSgfLocale updates it together with the radio
 * buttons and the locale text field. A private listener routes the two locale radio buttons and
 * the change button to their handlers.
 */
package alromex.gui.setting;

import alromex.gui.GuiSettings;
import alromex.gui.GuiUtil;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.alromex.sgf.SGFSettings;

import org.jdesktop.layout.GroupLayout;

/**
 * Panel to set options that control SGF file reading and writing.
 * 
 * The following options are set here:
 * <ol>
 * <li> Locale to use for SGF, and whether to avoid text.
 * <li> Character set for SGF files.
 * <li> How to handle circles around moves in the type of SGF files used
 * by Cgoban.
 * <li> Whether to show the first variation and whether to show
 * variation labels.
 * </ol>
 *
 * @see UserSettings
 */
public class SGFOptionPanel extends JPanel implements BaseDialogContent {

    /**
     * Locale chosen for SGF text, where null means the default locale; it is set through
     * setSgfLocale, handed to the language dialog as its start value and stored by applyToValue.
     */
    Locale sgfLoc;
    /**
     * Creates new form SGFOptionPanel
     */
    public SGFOptionPanel() {
	// Must come first, because the combo boxes filled below are created inside initComponents and
	// are null before it runs.
	initComponents();

	// putNewValue always selects index 0 before trying the stored name, so it relies on this list
	// giving the charset box at least one entry.
	ArrayList<String> sets = GuiUtil.getCharsets();
	for (int ct = 0; ct < sets.size(); ct++) {
	    charsetComboBox.addItem(sets.get(ct));
	}

	// The order matters: keep is index 0 and ignore is index 1, and applyToValue and putNewValue
	// translate these indexes to the setting values 0 and 2.
	igonreCgobanCircle.addItem(Utilities.getString(
		"alromex/text/EditText", "SGFOPT_CGOBAN_CIRCLE_KEEP"));
	igonreCgobanCircle.addItem(Utilities.getString(
		"alromex/text/EditText", "SGFOPT_CGOBAN_CIRCLE_IGNORE"));
    }

    private void initComponents() {
		sgfLocaleButtonGroup = new ButtonGroup();
		jLabel5 = new JLabel();
		defaultLocaleRadioButton = new JRadioButton();
		customLocaleRadioButton = new JRadioButton();
		localeTextField = new JTextField();
		changeLocaleButton = new JButton();
		jLabel2 = new JLabel();
		jLabel4 = new JLabel();
		igonreCgobanCircle = new JComboBox<>();
		autoCharsetCheckBox = new JCheckBox();
		jLabel3 = new JLabel();
		jLabel1 = new JLabel();
		charsetComboBox = new JComboBox<>();
		jLabel6 = new JLabel();
		variationOrderCheckBox = new JCheckBox();
		variationLabelCheckBox = new JCheckBox();
		avoidTextCheckBox = new JCheckBox();
	
		FormListener formListener = new FormListener();
	
		jLabel5.setText(Utilities.getString("alromex/text/EditText", "SGFOPT_LANGUAGE"));
	
		// One ButtonGroup makes the two locale buttons exclusive; default starts selected to match
		// sgfLoc being null.
		sgfLocaleButtonGroup.add(defaultLocaleRadioButton);
		defaultLocaleRadioButton.setSelected(true);
		defaultLocaleRadioButton.setText(Utilities.getString("alromex/text/EditText", "SGF_LANGUAGE_USE_DEFAULT"));
		defaultLocaleRadioButton.addActionListener(formListener);
	
		sgfLocaleButtonGroup.add(customLocaleRadioButton);
		customLocaleRadioButton.setText(Utilities.getString("alromex/text/EditText", "SGF_LANGUAGE_USE_OTHER"));
		customLocaleRadioButton.addActionListener(formListener);
	
		// Read-only display; the locale is changed only through the dialog opened by the change
		// button.
		localeTextField.setEditable(false);
	
		changeLocaleButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_CHANGE"));
		// Stays disabled until the custom radio button is chosen, because each radio handler sets
		// it from the custom button's state.
		changeLocaleButton.setEnabled(false);
		changeLocaleButton.addActionListener(formListener);
	
		jLabel2.setText(Utilities.getString("alromex/text/EditText", "SGFOPT_READ_OPTIONS"));
	
		jLabel4.setLabelFor(igonreCgobanCircle);
		jLabel4.setText(Utilities.getString("alromex/text/EditText", "SGFOPT_READ_CIRCLE_STRIP"));
	
	
		// Only a starting state; putNewValue overwrites it from the stored settings.
		autoCharsetCheckBox.setSelected(true);
		autoCharsetCheckBox.setText(Utilities.getString("alromex/text/EditText", "SGFOPT_DEF_CHARSET_AUTO"));
	
		jLabel3.setText(Utilities.getString("alromex/text/EditText", "SGF_OPT_DEFAULTS"));
	
		jLabel1.setText(EditUtil.getString("SGFOPT_DEF_CHARSET_LABEL"));
	
	
			jLabel6.setText(Utilities.getString("alromex/text/EditText", "SGFOPT_VARIATION_PRESENTATION"));
		
			variationOrderCheckBox.setText(Utilities.getString("alromex/text/EditText", "SGFOPT_SHOW_FIRST"));
		
			variationLabelCheckBox.setText(Utilities.getString("alromex/text/EditText", "SGFOPT_SHOW_VAR_LABELS"));
		
		
			avoidTextCheckBox.setText(Utilities.getString("alromex/text/EditText", "SGF_LANGUAGE_AVOID_TEXT"));
		
		// Horizontally, sub-options are indented by fixed 12-pixel gaps under their heading
		// labels; vertically, the rows are stacked in display order, with each label and its field
		// aligned on the baseline.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
		    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		    .add(layout.createSequentialGroup()
		        .addContainerGap()
		        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		            .add(layout.createSequentialGroup()
		                .add(jLabel5)
		                .addContainerGap(266, Short.MAX_VALUE))
		            .add(layout.createSequentialGroup()
		                .add(12, 12, 12)
		                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		                    .add(customLocaleRadioButton)
		                    .add(defaultLocaleRadioButton)
		                    .add(layout.createSequentialGroup()
		                        .add(17, 17, 17)
		                        .add(localeTextField, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
		                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		                        .add(changeLocaleButton))
		                    .add(avoidTextCheckBox))
		                .add(78, 78, 78))
		            .add(layout.createSequentialGroup()
		                .add(jLabel2)
		                .addContainerGap(353, Short.MAX_VALUE))
		            .add(layout.createSequentialGroup()
		                .add(jLabel3)
		                .addContainerGap(326, Short.MAX_VALUE))
		            .add(layout.createSequentialGroup()
		                .add(12, 12, 12)
		                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		                    .add(layout.createSequentialGroup()
		                        .add(jLabel1)
		                        .add(15, 15, 15)
		                        .add(charsetComboBox, 0, 373, Short.MAX_VALUE))
		                    .add(jLabel6)
		                    .add(layout.createSequentialGroup()
		                        .add(12, 12, 12)
		                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		                            .add(variationLabelCheckBox)
		                            .add(variationOrderCheckBox))))
		                .addContainerGap())
		            .add(layout.createSequentialGroup()
		                .add(12, 12, 12)
		                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		                    .add(autoCharsetCheckBox)
		                    .add(layout.createSequentialGroup()
		                        .add(jLabel4)
		                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		                        .add(igonreCgobanCircle, GroupLayout.PREFERRED_SIZE, 143, GroupLayout.PREFERRED_SIZE)))
		                .add(81, 81, 81))))
		);
		layout.setVerticalGroup(
		    layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
		    .add(layout.createSequentialGroup()
		        .addContainerGap()
		        .add(jLabel5)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(defaultLocaleRadioButton)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(customLocaleRadioButton)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
		            .add(localeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		            .add(changeLocaleButton))
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(avoidTextCheckBox)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(jLabel2)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
		            .add(jLabel4)
		            .add(igonreCgobanCircle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(autoCharsetCheckBox)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(jLabel3)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
		            .add(jLabel1)
		            .add(charsetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(jLabel6)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(variationOrderCheckBox)
		        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
		        .add(variationLabelCheckBox)
		        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
    }

    private class FormListener implements java.awt.event.ActionListener {

	FormListener() {
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	    // The event source is compared by identity with each component, so an event from any other
	    // source is ignored.
	    if (evt.getSource() == defaultLocaleRadioButton) {
		SGFOptionPanel.this.defaultLocaleRadioButtonActionPerformed(
			evt);
	    } else if (evt.getSource() == customLocaleRadioButton) {
		SGFOptionPanel.this.customLocaleRadioButtonActionPerformed(evt);
	    } else if (evt.getSource() == changeLocaleButton) {
		SGFOptionPanel.this.changeLocaleButtonActionPerformed(evt);
	    }
	}
    }

    private void changeLocaleButtonActionPerformed(ActionEvent evt) {
	// The dialog starts from the current sgfLoc; after show returns, the result is applied only
	// when the return status is 1, and any other status leaves the locale unchanged.
	BaseDialog langSel = new BaseDialog(GuiUtil.getDialog(this),
		new LanguageSelectionPanel(), 
		"alromex.dialogs.sgflanguage");
	langSel.putNewValue(sgfLoc);
	langSel.show();
	if (langSel.getReturnStatus() != 1)
	    return;
	// The language panel's result is cast to Locale; a null result sends setSgfLocale back to the
	// default button and an empty text field.
	setSgfLocale((Locale)langSel.applyToValue(null));
    }

    private void customLocaleRadioButtonActionPerformed(
	    @SuppressWarnings("unused") ActionEvent evt) {
	// The group makes the buttons exclusive, so the check below is false once the custom button is
	// chosen, and sgfLoc keeps its value until the dialog supplies a locale.
	changeLocaleButton.setEnabled(customLocaleRadioButton.isSelected());
	if (defaultLocaleRadioButton.isSelected())
	    setSgfLocale(null);
    }

    private void defaultLocaleRadioButtonActionPerformed(
	    @SuppressWarnings("unused") ActionEvent evt) {
	// Choosing the default disables the change button and clears sgfLoc through
	// setSgfLocale(null), which also empties the text field.
	changeLocaleButton.setEnabled(customLocaleRadioButton.isSelected());
	if (defaultLocaleRadioButton.isSelected())
	    setSgfLocale(null);
    }

    /** If null, then use default locale */
    private void setSgfLocale(Locale loc) {
	// Calling setSelected on the radio buttons fires no action event, so the handlers are not
	// re-entered from here.
	sgfLoc = loc;
	if (loc == null) {
	    defaultLocaleRadioButton.setSelected(true);
	    localeTextField.setText("");
	} else {
	    customLocaleRadioButton.setSelected(true);
	    // Shows the locale code and the language name in the default locale, for example "ja_JP:
	    // Japanese" for a Japan locale when the default is English.
	    localeTextField.setText(loc.toString() + ": "
		    + loc.getDisplayLanguage());
	}
    }

    private JCheckBox avoidTextCheckBox;
    private JButton changeLocaleButton;
    private JCheckBox autoCharsetCheckBox;
    /**
     * Holds the charset names from GuiUtil.getCharsets; the text of the selected entry is stored
     * as the SGF character set.
     */
    private JComboBox charsetComboBox;
    private JRadioButton customLocaleRadioButton;
    private JRadioButton defaultLocaleRadioButton;
    /**
     * Two entries, keep at index 0 and ignore at index 1.
     */
    private JComboBox igonreCgobanCircle;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JTextField localeTextField;
    private ButtonGroup sgfLocaleButtonGroup;
    private JCheckBox variationLabelCheckBox;
    private JCheckBox variationOrderCheckBox;

    /**
     * Has no effect; the widgets change only through putNewValue and user input.
     */
    @Override
    public void resetValue() {
    }

    @Override
    public Object applyToValue(Object val) {
	// The argument must be a UserSettings, or the cast throws; values go into its existing
	// SGFSettings and GuiSettings objects, and the same object is returned.
	UserSettings set = (UserSettings) val;
	SGFSettings gc = set.getSGFSettings();

	gc.setAvoidText(avoidTextCheckBox.isSelected());
	gc.setAutoCharacterSet(autoCharsetCheckBox.isSelected());

	// Needs a selected entry, because toString is called on the selected item without a null
	// check.
	String cset = charsetComboBox.getSelectedItem().toString();
	gc.setCharacterSet(cset);

	// Index 0 stores 0 and any other index stores 2; putNewValue maps any nonzero value back to
	// index 1, so a stored 1 becomes 2 after a round trip.
	int inx = igonreCgobanCircle.getSelectedIndex();
	if (inx == 0) {
	    gc.setIgnoreCGobanCircle(0);
	} else {
	    gc.setIgnoreCGobanCircle(2);
	}

	// bit 1: show first variation, bit 2: hide variation labels
	int style = 0;
	// The label box is inverted, because bit 2 means hide: first shown with labels shown gives 1,
	// neither checked gives 2, and first shown with labels hidden gives 3.
	if (variationOrderCheckBox.isSelected()) {
	    style = style | 1;
	}
	if (!variationLabelCheckBox.isSelected()) {
	    style = style | 2;
	}
	gc.setVariationStyle(style);

	GuiSettings gset = set.getGuiSettings();
	// The locale is kept in GuiSettings, not SGFSettings; null stores the choice of the default
	// locale.
	gset.setSgfLocale(sgfLoc);

	return val;
    }

    @Override
    public String getDialogHelpID() {
	// Help key passed to the dialog that hosts this panel.
	return "alromex.dialogs.sgfoptions";
    }

    @Override
    public String getDialogTitle() {
	return Utilities.getString("alromex/text/EditText", "SGFOPT_TITLE");
    }

    @Override
    public void putNewValue(Object val) {
	// Same cast and precondition as in applyToValue; only widgets and sgfLoc are changed, not the
	// settings object.
	UserSettings set = (UserSettings) val;
	SGFSettings gc = set.getSGFSettings();

	avoidTextCheckBox.setSelected(gc.isAvoidText());
	autoCharsetCheckBox.setSelected(gc.isAutoCharacterSet());
	
	String cset = gc.getCharacterSet();
	// Index 0 is chosen first so the box has a defined selection; when the name is null or empty,
	// or not in the list of this non-editable box, setSelectedItem leaves that choice in place.
	charsetComboBox.setSelectedIndex(0);
	if (cset != null && cset.length() > 0) {
	    charsetComboBox.setSelectedItem(cset);
	}

	// Zero selects keep; any other value, including 1, selects ignore.
	int inx = gc.getIgnoreCGobanCircle();
	if (inx == 0) {
	    igonreCgobanCircle.setSelectedIndex(0);
	} else {
	    igonreCgobanCircle.setSelectedIndex(1);
	}

	// Decodes the same bits that applyToValue encodes; for example, style 2 leaves both boxes
	// unchecked, and style 1 checks both.
	int style = gc.getVariationStyle();
	variationOrderCheckBox
		.setSelected((style & 1) != 0);
	variationLabelCheckBox
		.setSelected((style & 2) == 0);

	GuiSettings gset = set.getGuiSettings();
	// Sets sgfLoc and the radio buttons and text together; null selects the default button and
	// clears the text field.
	setSgfLocale(gset.getSgfLocale());
    }
}
