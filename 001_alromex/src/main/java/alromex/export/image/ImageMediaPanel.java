/*
 * Swing panel that edits an ImageMediaConfiguration: a font export selector on the left and, on
 * the right, two antialiasing checkboxes under a heading. putNewValue copies a configuration into
 * the controls, and applyToValue writes the controls back into the same object. Each first hands
 * the value to the font selector for its own settings.
 */
package alromex.export.image;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

public class ImageMediaPanel extends javax.swing.JPanel implements BaseDialogContent {

    /**
     * Creates new form ImageMediaPanel
     */
    public ImageMediaPanel() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // In the GridBagLayout, the font selector fills column 0 across ten rows with a 10 pixel
        // gap on its right. The heading sits in row 0 of column 1, and the text and move
        // checkboxes take rows 1 and 2.
        java.awt.GridBagConstraints gridBagConstraints;

        fontSelector = new alromex.gui.editor.FontExportSelector();
        jLabel1 = new javax.swing.JLabel();
        AntialiasedTextCheckBox = new javax.swing.JCheckBox();
        AntialiasedMoveCheckBox = new javax.swing.JCheckBox();

        setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 10;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(fontSelector, gridBagConstraints);

        jLabel1.setText(Utilities.getString("alromex/text/FormatText", "BITMAP_ANTIALIAS"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(jLabel1, gridBagConstraints);

        AntialiasedTextCheckBox.setText(Utilities.getString("alromex/text/FormatText", "BITMAP_ANTIALIAS_TEXT"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(AntialiasedTextCheckBox, gridBagConstraints);

        AntialiasedMoveCheckBox.setText(Utilities.getString("alromex/text/FormatText", "BITMAP_ANTIALIAS_MOVE"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(AntialiasedMoveCheckBox, gridBagConstraints);

    }//GEN-END:initComponents

    @Override
    public Object applyToValue(Object val) {
        // val must be an ImageMediaConfiguration or the cast throws. The object is changed in
        // place and returned as is.
        fontSelector.applyToValue(val);
        ImageMediaConfiguration conf = (ImageMediaConfiguration) val;
        conf.setAntialiasMoves(AntialiasedMoveCheckBox.isSelected());
        conf.setAntialiasText(AntialiasedTextCheckBox.isSelected());
        return val;
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    @Override
    public String getDialogTitle() {
        return null;
    }

    @Override
    public void putNewValue(Object val) {
        fontSelector.putNewValue(val);
        ImageMediaConfiguration conf = (ImageMediaConfiguration) val;
        // The move checkbox follows antialiasMoves and the text checkbox follows antialiasText,
        // the same pairing applyToValue uses in reverse.
        AntialiasedMoveCheckBox.setSelected(conf.isAntialiasMoves());
        AntialiasedTextCheckBox.setSelected(conf.isAntialiasText());
    }

    @Override
    public void resetValue() {
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox AntialiasedMoveCheckBox;
    private javax.swing.JCheckBox AntialiasedTextCheckBox;
    private alromex.gui.editor.FontExportSelector fontSelector;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

}
