/*
 * A Swing panel for editing a PostScript export configuration, showing a font export selector with
 * a preview check box beside it. putNewValue copies the configuration into both widgets, and
 * applyToValue writes them back. The panel therefore holds no settings of its own between the two
 * calls.
 */
package alromex.export.ps;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.FontExportSelector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PSMediaPanel extends JPanel implements BaseDialogContent {
    private FontExportSelector fontSelector;
    private JCheckBox previewButton;

    /** Creates new form PSMediaPanel */
    public PSMediaPanel() {
        initComponents();
    }
    
    private void initComponents() {
        fontSelector = new FontExportSelector();
        previewButton = new JCheckBox();

        previewButton.setText("Generate Preview");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(fontSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(previewButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // In the vertical layout a container gap comes before the check box, so it sits lower than
        // the top of the selector.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(fontSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(previewButton)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * The value must be a PSMediaConfiguration, or the cast fails. The preview flag is set first,
     * then the selector applies its settings to the same object, and the caller receives the
     * selector's return value.
     */
    public Object applyToValue(Object val) {
        PSMediaConfiguration conf = (PSMediaConfiguration) val;
        conf.setMakePreview( previewButton.isSelected() );
        return fontSelector.applyToValue(val);
    }

    public String getDialogHelpID() {
        return null;
    }

    public String getDialogTitle() {
        return null;
    }

    /**
     * The same cast rule applies. The check box mirrors isMakePreview, and the selector loads the
     * remaining settings from the same object.
     */
    public void putNewValue(Object val) {
        PSMediaConfiguration conf = (PSMediaConfiguration) val;
        previewButton.setSelected(conf.isMakePreview());
        fontSelector.putNewValue(val);
    }

    /**
     * Does nothing; the widgets change only through putNewValue.
     */
    public void resetValue() {
    }
}
