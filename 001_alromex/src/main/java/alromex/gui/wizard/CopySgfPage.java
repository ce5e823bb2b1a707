package alromex.gui.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseWizardPage;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

/**
 * Wizard page for copying SGF text: the whole game or the moves from the
 * current one to the end.
 */
public class CopySgfPage extends BaseWizardPage
{
    
    /** Creates new form */
    public CopySgfPage()
    {
        initComponents();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // The group keeps at most one button selected, and selecting allRadioButton below means
        // exactly one is always selected.
        copyGroup = new ButtonGroup();
        jLabel1 = new JLabel();
        allRadioButton = new JRadioButton();
        toEndRadioButton = new JRadioButton();

        setHeaderText(Utilities.getString(
                        "alromex/text/WizardText", "COPYWIZARD_SGF_CAP"));

        jLabel1.setText(Utilities.getString(
                        "alromex/text/WizardText", "COPYWIZARD_SGF_WHAT"));

        // The texts are those of the copy actions in the edit menu.
        copyGroup.add(allRadioButton);
        // Copying the whole game is the default until setCopyAll changes it.
        allRadioButton.setSelected(true);
        // Reusing the menu action names keeps the wizard wording the same as the edit menu.
        allRadioButton.setText(Utilities.getActionString("ACTION_COPY_SGF_ALL_NAME"));

        copyGroup.add(toEndRadioButton);
        toEndRadioButton.setText(Utilities.getActionString("ACTION_COPY_SGF_TOEND_NAME"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(allRadioButton)
                            .addComponent(toEndRadioButton))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toEndRadioButton)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
    
    /**
     * Should the whole game be copied?
     * @return true for the whole game, false for the moves from the current
     * one to the end.
     */
    boolean getCopyAll()
    {
        // Exactly one button is selected, so false always means the moves from the current one to
        // the end.
        return allRadioButton.isSelected();
    }
    
    void setCopyAll(boolean all)
    {
        // Selecting one button deselects the other through copyGroup.
        if (all)
            allRadioButton.setSelected(true);
        else
            toEndRadioButton.setSelected(true);
    }
    
    private ButtonGroup copyGroup;
    private JLabel jLabel1;
    private JRadioButton allRadioButton;
    private JRadioButton toEndRadioButton;
    
}
