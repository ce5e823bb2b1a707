/*
 * Panel that edits the export GraphicStyle: the active output media, a default option set for it,
 * and the settings in an embedded GraphicStylePanel. setMediaList must run before putNewValue; the
 * media array supplies the format combo items by index. Selecting a media runs itemStateChanged,
 * which rebuilds the option combo from that media's SettingGroup. Unlike the comment panel, the
 * chosen option is read from and stored as the SettingGroup's default id, not in the style. The
 * options button edits the media's configuration in a nested BaseDialog, saving it only on
 * confirmation.
 */
package alromex.gui.editor;

import alromex.export.Media;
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
 * Dialog to select graphic style for exported game
 */
public class ExportStylePanel extends JPanel implements BaseDialogContent,
        ItemListener {

    public ExportStylePanel() {
        initComponents();
        // Attached only after the components exist, so building the form does not trigger an
        // option refresh.
        defaultFormat.addItemListener(this);
    }

    //Update contents when selection changes
    public void itemStateChanged(ItemEvent e) {
        // Clears and rebuilds the option list on every select or deselect event for the format
        // combo.
        Media m = getCurrentFormat();
        optionComboBox.removeAllItems();
        if (m == null) {
            return;
        }
        SettingGroup sg = m.getConfiguration();
        for (int ct = 0; ct < sg.getSettingCount(); ct++) {
            optionComboBox.addItem(sg.getSetting(ct).getName());
        }
        // Preselects the first setting and enables the combo only when there is more than one to
        // choose from.
        optionComboBox.setSelectedIndex(0);
        optionComboBox.setEnabled(sg.getSettingCount() > 1);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Rows 0 and 1 hold the format and option label/combo pairs, with the options button
        // beside the format combo. Row 2 holds the GraphicStylePanel across two columns with
        // weighty 1.0, so it takes the extra vertical space.
        jLabel1 = new javax.swing.JLabel();
        defaultFormat = new javax.swing.JComboBox();
        formatOptionButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        optionComboBox = new javax.swing.JComboBox();
        stylePanel = new alromex.gui.editor.GraphicStylePanel();

        FormListener formListener = new FormListener();

        setLayout(new java.awt.GridBagLayout());

        jLabel1.setLabelFor(defaultFormat);
        jLabel1.setText(Utilities.getString("alromex/text/EditText", "EXPORTOPT_DEFAULT_FORMAT")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(defaultFormat, gridBagConstraints);

        formatOptionButton.setText(Utilities.getString("alromex/text/EditText", "EXPORT_OPT_FORMAT_OPTIONS")); // NOI18N
        formatOptionButton.addActionListener(formListener);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        add(formatOptionButton, gridBagConstraints);

        jLabel2.setLabelFor(optionComboBox);
        jLabel2.setText(Utilities.getString("alromex/text/EditText", "EXPORTOPT_DEFAULT_OPTIONS")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(optionComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(stylePanel, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * Sends the options button's action events to its handler and ignores other sources.
     */
    private class FormListener implements java.awt.event.ActionListener {

        FormListener() {
        }

        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == formatOptionButton) {
                ExportStylePanel.this.formatOptionButtonActionPerformed(evt);
            }
        }
    }

    private void formatOptionButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_formatOptionButtonActionPerformed
        // Returns early when no media is selected or the media offers no configuration panel,
        // which must be a JPanel to be wrapped.
        Media m = getCurrentFormat();
        if (m == null) {
            return;
        }
        BaseDialogContent bdc = m.getConfigurationPanel();
        if (bdc == null) {
            return;
        }
        FormatOptions fo = new FormatOptions((JPanel) bdc);
        BaseDialog bd = new BaseDialog(JOptionPane.getFrameForComponent(this),
                fo, 22);
        // The nested dialog edits the media's own SettingGroup, and the edits are written back
        // only on return status 1.
        fo.putNewValue(m.getConfiguration());
        bd.show();
        if (bd.getReturnStatus() == 1) {
            fo.applyToValue(m.getConfiguration());
        }
    }//GEN-LAST:event_formatOptionButtonActionPerformed

    public Media getCurrentFormat() {
        // Index -1, from an empty combo or no selection, gives null; otherwise it indexes the
        // media array in step with the combo items.
        int inx = defaultFormat.getSelectedIndex();
        if (inx < 0) {
            return null;
        }
        return media[inx];
    }

    public SavedSettings getCurrentFormatOption() {
        Media m = getCurrentFormat();
        // Depends on the option combo having been filled from this media's SettingGroup, so the
        // same index picks the same setting.
        int inx = optionComboBox.getSelectedIndex();
        if (inx < 0) {
            return null;
        }
        return m.getConfiguration().getSetting(inx);
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JComboBox defaultFormat;
    private javax.swing.JButton formatOptionButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JComboBox optionComboBox;
    private alromex.gui.editor.GraphicStylePanel stylePanel;
    // End of variables declaration//GEN-END:variables

    /**
     * Apply panels to a value
     */
    public Object applyToValue(Object val) {
        GraphicStyle style = (GraphicStyle) val;
        // The embedded style panel is applied first, then the format and option chosen in this
        // panel are added to the same style.
        stylePanel.applyToValue(style);

        Media m = this.getCurrentFormat();
        if (m != null) {
            style.addActiveFormat(m.getId());
        }
        SavedSettings ss = this.getCurrentFormatOption();
        if (ss != null) {
            // The chosen option is stored as the default id of the media's SettingGroup rather
            // than in the style, which is where putNewValue reads it back from.
            m.getConfiguration().setDefaultId(ss.getId());
        }
        return val;
    }

    public String getDialogHelpID() {
        return "alromex.dialogs.exportgraphic";
    }

    /**
     * Return the dialog title
     */
    public String getDialogTitle() {
        return Utilities.getString("alromex/text/EditText", "EXPORTOPT_EXPORT_CAP");
    }

    /**
     * Place values in the panel's components
     */
    public void putNewValue(Object val) {
        GraphicStyle style = (GraphicStyle) val;
        String format = style.getActiveFormat();

        int sel = -1;
        // Adding the first item to the emptied combo selects it in Swing, so itemStateChanged
        // fills the options before any matching format is chosen. Example: media ids P, Q and an
        // active format Q give sel 1; no match keeps the first media.
        defaultFormat.removeAllItems();
        for (int ct = 0; ct < media.length; ct++) {
            defaultFormat.addItem(media[ct].getName());
            if (format != null) {
                if (format.equals(media[ct].getId())) {
                    sel = ct;
                }
            }
        }
        if (sel >= 0) {
            defaultFormat.setSelectedIndex(sel);
        }

        Media m = this.getCurrentFormat();
        if (m != null) {
            SettingGroup sg = m.getConfiguration();
            // The option to show comes from the media's stored default id; if getById finds no
            // match, the first option stays selected.
            String option = sg.getDefaultId();
            int inx = sg.getById(option);
            if (inx >= 0) {
                optionComboBox.setSelectedIndex(inx);
            }
        }

        // The embedded panel is filled last, from the same style object.
        stylePanel.putNewValue(style);
    }

    /**
     * Reset the form to the last set value
     */
    public void resetValue() {
        //not implemented
    }
    /**
     * Parallel to the items of defaultFormat, and null until setMediaList is called.
     */
    Media[] media;

    public Media[] getMediaList() {
        return media;
    }

    /**
     * Must run before putNewValue, because every lookup by index reads this array.
     */
    public void setMediaList(Media[] mediaList) {
        this.media = mediaList;
    }
}
