/*
 * Shows the SGF settings as tabs of one tabbed pane and passes every dialog operation on to each
 * tab. The constructor builds the pane first, then adds each sub-panel as a tab titled with that
 * panel's own dialog title. The apply, put and reset methods walk the tabs in index order and cast
 * each tab back to BaseDialogContent, so every added tab must implement that interface.
 */
package alromex.gui.setting;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Basically all SGF-related settings. Uses two separate panels for this.
 * 
 */
public class SGFSettingCollectionPanel extends javax.swing.JPanel implements BaseDialogContent {

    
    /* **********************************************************
     *  constructors
     * ***********************************************************/ 

    public SGFSettingCollectionPanel() {
        // Must run before addPanel, because addPanel uses optionPanels, which stays null until
        // this call.
        initComponents();
        addPanel(new SGFOptionPanel());
        addPanel(new SGFPropertyOptions());
    }
    
    private void addPanel(BaseDialogContent bdc) {
        // Content that is not a JPanel fails here with a ClassCastException.
        JPanel pan = (JPanel)bdc;
        optionPanels.add(pan);
        // The new tab is always the last one, so after the second addition its index is 1.
        optionPanels.setTitleAt(optionPanels.getTabCount() - 1, bdc.getDialogTitle());
    }


    /* **********************************************************
     *  read/write settings
     * ***********************************************************/ 

    
    
    /** Applies the value of every tab. */
    @Override
    public Object applyToValue(Object val) {
        for (int ct = 0; ct < optionPanels.getTabCount(); ct++){
            BaseDialogContent bdc = (BaseDialogContent)optionPanels.getComponentAt(ct);
            bdc.applyToValue(val);
        }
        // Each tab's own result is discarded, and this method returns null.
        return null;
    }

    @Override
    public String getDialogHelpID() {
        return "alromex.dialogs.sgfoptions";
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("GENOPT_CAP");
    }

    @Override
    public void putNewValue(Object val) {
        for (int ct = 0; ct < optionPanels.getTabCount(); ct++){
            BaseDialogContent bdc = (BaseDialogContent)optionPanels.getComponentAt(ct);
            bdc.putNewValue(val);
        }
    }

    @Override
    public void resetValue() {
        for (int ct = 0; ct < optionPanels.getTabCount(); ct++){
            BaseDialogContent bdc = (BaseDialogContent)optionPanels.getComponentAt(ct);
            bdc.resetValue();
        }
    }

    /* **********************************************************
     *  GUI
     * ***********************************************************/ 

    private JTabbedPane optionPanels;

    private void initComponents() {
        optionPanels = new JTabbedPane();

        setLayout(new BorderLayout());
        add(optionPanels, BorderLayout.CENTER);
    }
    

}
