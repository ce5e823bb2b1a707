/*
 * Panel that edits which comment generation format, and which saved option set for it, a
 * GraphicStyle uses for export. setGenerationList must run before putNewValue, because both combo
 * boxes index straight into that array. putNewValue fills the format combo and selects the style's
 * format; each selection change runs itemStateChanged, which rebuilds the option combo from that
 * format's SettingGroup, before the style's option is selected by id. applyToValue writes the
 * chosen ids back into the style. The options button opens a nested BaseDialog around the format's
 * own configuration panel and writes it back into the SettingGroup only when confirmed.
 */
package alromex.gui.editor;

import alromex.export.ExportGeneration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.GraphicStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * Panel to select comment format and its options for exported game
 */
public class ExportCommentStylePanel extends JPanel implements BaseDialogContent,
        ItemListener {

    /**
     * Parallel to the items of defaultFormatComboBox: item i shows generation[i].getName(). It
     * stays null until setGenerationList is called.
     */
    ExportGeneration[] generation;

    /** Creates new form ExportCommentStylePanel */
    public ExportCommentStylePanel() {
        initComponents();
        // Registered after initComponents so building the form fires no option refresh.
        defaultFormatComboBox.addItemListener(this);
    }

    //Update contents when selection changes
    public void itemStateChanged(ItemEvent e) {
        // Runs on both deselect and select events; each call clears the option list and rebuilds
        // it from the current format.
        ExportGeneration gen = getCurrentFormat();
        optionComboBox.removeAllItems();
        if (gen == null) {
            return;
        }
        SettingGroup sg = gen.getConfiguration();
        for (int ct = 0; ct < sg.getSettingCount(); ct++) {
            optionComboBox.addItem(sg.getSetting(ct).getName());
        }
        // The first setting is selected by default. Example: a format with 3 settings gives an
        // enabled combo showing the first; one with a single setting gives a disabled combo.
        optionComboBox.setSelectedIndex(0);
        optionComboBox.setEnabled(sg.getSettingCount() > 1);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Two GridBag rows: format label, stretching format combo and options button on row 0,
        // then option label and stretching option combo on row 1. Texts come from the EditText
        // resource bundle.
        jLabel1 = new javax.swing.JLabel();
        defaultFormatComboBox = new javax.swing.JComboBox();
        optionEditButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        optionComboBox = new javax.swing.JComboBox();

        FormListener formListener = new FormListener();

        setLayout(new java.awt.GridBagLayout());

        jLabel1.setLabelFor(defaultFormatComboBox);
        jLabel1.setText(Utilities.getString("alromex/text/EditText", "EXPORTCOMMENT_FORMAT")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 5);
        add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 5);
        add(defaultFormatComboBox, gridBagConstraints);

        optionEditButton.setText(Utilities.getString("alromex/text/EditText", "EXPORTCOMMENT_EDITOPTIONS")); // NOI18N
        optionEditButton.addActionListener(formListener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 5);
        add(optionEditButton, gridBagConstraints);

        jLabel2.setLabelFor(optionComboBox);
        jLabel2.setText(Utilities.getString("alromex/text/EditText", "EXPORTCOMMENT_OPTIONS")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        add(optionComboBox, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Sends action events from the options button to its handler; events from other sources are
     * ignored.
     */
    private class FormListener implements java.awt.event.ActionListener {

        FormListener() {
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == optionEditButton) {
                ExportCommentStylePanel.this.optionEditButtonActionPerformed(evt);
            }
        }
    }

    private void optionEditButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_optionEditButtonActionPerformed
        // Does nothing when no format is selected or the format has no configuration panel; that
        // panel must be a JPanel to be wrapped in FormatOptions.
        ExportGeneration gen = getCurrentFormat();
        if (gen == null) {
            return;
        }
        BaseDialogContent bdc = gen.getConfigurationPanel();
        if (bdc == null) {
            return;
        }
        FormatOptions fo = new FormatOptions((JPanel) bdc);
        BaseDialog bd = new BaseDialog(JOptionPane.getFrameForComponent(this),
                fo, 22);
        bd.setDialogHelpID("alromex.dialogs.commentoptions");
        // The dialog works on the format's live SettingGroup, and applyToValue runs only on return
        // status 1, so cancelling leaves the settings untouched.
        fo.putNewValue(gen.getConfiguration());
        bd.show();
        if (bd.getReturnStatus() == 1) {
            fo.applyToValue(gen.getConfiguration());
        }
    }//GEN-LAST:event_optionEditButtonActionPerformed

    public ExportGeneration getCurrentFormat() {
        // The selected index maps straight into the generation array; -1 (empty combo or no
        // selection) yields null.
        int inx = defaultFormatComboBox.getSelectedIndex();
        if (inx < 0) {
            return null;
        }
        return generation[inx];
    }

    public SavedSettings getCurrentFormatOption() {
        ExportGeneration gen = getCurrentFormat();
        // The option index is valid only because itemStateChanged built the option combo from this
        // same format's SettingGroup, in the same order.
        int inx = optionComboBox.getSelectedIndex();
        if (inx < 0) {
            return null;
        }
        return gen.getConfiguration().getSetting(inx);
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JComboBox defaultFormatComboBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JComboBox optionComboBox;
    private javax.swing.JButton optionEditButton;
    // End of variables declaration//GEN-END:variables

    /**
     * Apply panels to a value
     */
    public Object applyToValue(Object val) {
        // The value must be a GraphicStyle; it is changed in place and returned. When a combo has
        // no selection, that field of the style keeps its old value.
        GraphicStyle style = (GraphicStyle) val;

        ExportGeneration gen = getCurrentFormat();
        if (gen != null) {
            style.setGeneration(gen.getId());
        }
        SavedSettings ss = this.getCurrentFormatOption();
        if (ss != null) {
            style.setGenerationOption(ss.getId());
        }
        return val;
    }

    public String getDialogHelpID() {
        return "alromex.dialogs.exportcomment";
    }

    /**
     * Return the dialog title
     */
    public String getDialogTitle() {
        return Utilities.getString("alromex/text/EditText", "EXPORTCOMMENT_CAP");
    }

    /**
     * Place values in the panel's components
     */
    public void putNewValue(Object val) {
        GraphicStyle style = (GraphicStyle) val;
        String format = style.getGeneration();
        String option = style.getGenerationOption();

        int sel = -1;
        // In a Swing JComboBox, adding the first item to an empty list selects it, which fires
        // itemStateChanged and fills the options for the first format.
        defaultFormatComboBox.removeAllItems();
        for (int ct = 0; ct < generation.length; ct++) {
            defaultFormatComboBox.addItem(generation[ct].getName());
            if (format != null) {
                // Example: with formats whose ids are X and Y and a style format of Y, sel becomes
                // 1. A null or unmatched format leaves the first format selected.
                if (format.equals(generation[ct].getId())) {
                    sel = ct;
                }
            }
        }
        if (sel >= 0) {
            defaultFormatComboBox.setSelectedIndex(sel);
        }

        ExportGeneration gen = getCurrentFormat();
        if (gen != null) {
            SettingGroup sg = gen.getConfiguration();
            // A negative result from getById leaves the first option, chosen by itemStateChanged,
            // in place.
            int inx = sg.getById(option);
            if (inx >= 0) {
                optionComboBox.setSelectedIndex(inx);
            }
        }
    }

    /**
     * Reset the form to the last set value
     */
    public void resetValue() {
        //not implemented
    }

    public ExportGeneration[] getGenerationList() {
        return generation;
    }

    /**
     * Must be called before putNewValue or any of the lookups by index.
     */
    public void setGenerationList(ExportGeneration[] generationList) {
        this.generation = generationList;
    }
}
