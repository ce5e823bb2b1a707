/*
 * Shows two option pages, BoardOptionMiscPanel and ExceptionOptionPanel, as tabs and forwards each
 * BaseDialogContent call to every tab in tab order. Every tab receives the same value object, so
 * each page edits its own part of that shared object.
 */
package alromex.gui.setting;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * All board options (BoardOptions) in one dialog: one tab for the board and coordinates, one
 * for the exceptions.
 */
public class BoardOptionPanel extends javax.swing.JPanel implements BaseDialogContent {

    private JTabbedPane optionPanels;

    public BoardOptionPanel() {
        // The tabbed pane must exist before addPanel adds tabs to it.
        optionPanels = new JTabbedPane();
        setLayout(new BorderLayout());
        add(optionPanels, BorderLayout.CENTER);
        addPanel(new BoardOptionMiscPanel());
        addPanel(new ExceptionOptionPanel());
    }

    private void addPanel(BaseDialogContent bdc) {
        // Each page passed in must be a JPanel as well as a BaseDialogContent, or this cast fails.
        // The title goes on the last index, which is the tab just added.
        optionPanels.add((JPanel) bdc);
        optionPanels.setTitleAt(optionPanels.getTabCount() - 1, bdc.getDialogTitle());
    }

    private BaseDialogContent getPanel(int inx) {
        // The cast back holds because addPanel is the only place that adds tabs.
        return (BaseDialogContent) optionPanels.getComponentAt(inx);
    }

    @Override
    public String getDialogHelpID() {
        return "alromex.dialogs.boardoptions";
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("BOARDOPT_CAP");
    }

    /** Shows the BoardOptions in every tab. */
    @Override
    public void putNewValue(Object val) {
        for (int ct = 0; ct < optionPanels.getTabCount(); ct++) {
            getPanel(ct).putNewValue(val);
        }
    }

    /** Writes every tab into the BoardOptions, which is returned. */
    @Override
    public Object applyToValue(Object val) {
        for (int ct = 0; ct < optionPanels.getTabCount(); ct++) {
            getPanel(ct).applyToValue(val);
        }
        // The tabs' return values are ignored; the object they wrote into is returned.
        return val;
    }

    @Override
    public void resetValue() {
        for (int ct = 0; ct < optionPanels.getTabCount(); ct++) {
            getPanel(ct).resetValue();
        }
    }
}
