/*
 * Hosts a wizard state object in a Swing dialog. The state's pages go into a card layout in the
 * centre, their headers into a step list on the left, and back, next, finish, cancel and help
 * buttons sit at the bottom. The dialog listens to the state's property change events and
 * refreshes buttons, header highlighting and the visible card from them. In the default state, a
 * back or next click only asks the state to move, and the screen changes through the events that
 * follow. Setting a wizard loads its stored BaseState under the prefix "Wizard" and starts at page
 * 0; finishing saves that state again, and cancelling calls cancel on the state.
 */
package alromex.gui.editor;

import alromex.gui.GuiUtil;
import alromex.gui.Utilities;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;

import net.alromex.sgf.SGFUtil;

public class BaseWizardDialog 
    extends DialogUtils implements BaseDialogConstant {

    /**
     * Listener for wizard state property changes.
     */

    private class ChangeListener implements PropertyChangeListener {

        /**
         * Dispatches on the property names BaseWizardState fires; the literals must match its
         * PROPERTY_ constants, and any other name is ignored. Next and finish changes also
         * recompute the default button, because getCurrentDefault depends on both flags.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("currentPages")) {
                // The step list is filled only here, so the list follows every setCurrentPages
                // call and the first lazy getCurrentPages call.
                updatePages();
            } else if (evt.getPropertyName().equals("backEnabled")) {
                backButton.setEnabled(wizard.isBackEnabled());
            } else if (evt.getPropertyName().equals("nextEnabled")) {
                nextButton.setEnabled(wizard.isNextEnabled());
                updateDefaultButton();
            } else if (evt.getPropertyName().equals("finishEnabled")) {
                finishButton.setEnabled(wizard.isFinishEnabled());
                updateDefaultButton();
            } else if (evt.getPropertyName().equals("currentPageNro")) {
                updateCurrentPage();
            }
        }

    }

    /**
     * Null until setWizard runs; the button handlers, getCurrentDefault and doClose use it
     * unchecked, so a wizard must be set before the dialog is used.
     */
    private BaseWizardState wizard;
    /**
     * Kept as one instance so setWizard can detach it from the previous state before attaching it
     * to the new one.
     */
    private ChangeListener listener = new ChangeListener();
    /**
     * Kept so a later setWizard can remove the old preview from the EAST slot before adding the
     * new one.
     */
    private JComponent preview;


    /** Creates new form BaseWizardDialog */
    public BaseWizardDialog(java.awt.Frame parent, boolean modal, BaseWizardState bwc) {
        super(parent, modal);
        // Components must exist before setWizard, which fills mainContent, title and the buttons.
        initComponents();
        if (bwc != null) {
            setWizard(bwc);
        }
        initUtil(buttonPanel, null, cancelButton, helpButton);
        if (parent != null) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    /**
     * Leaves the dialog without a wizard; setWizard has to be called before the buttons are used.
     */
    public BaseWizardDialog(java.awt.Frame parent, boolean modal) {
        this(parent, modal, null);
    }

    /** Creates new form BaseWizardDialog */
    public BaseWizardDialog(java.awt.Dialog parent, boolean modal, BaseWizardState bwc) {
        super(parent, modal);
        initComponents();
        if (bwc != null) {
            setWizard(bwc);
        }
        initUtil(buttonPanel, null, cancelButton, helpButton);
        if (parent != null) {
            GuiUtil.adjustWindowPosition(parent, this);
        }
    }

    public BaseWizardDialog(java.awt.Dialog parent, boolean modal) {
        this(parent, modal, null);
    }

    /**
     * Picks the constructor by owner type: a Dialog owner uses the Dialog constructor and a JFrame
     * owner uses the Frame one. Any other window, including a plain Frame or no window, yields
     * null, so callers must check the result. The dialog returned has no wizard yet.
     */
    public static BaseWizardDialog createDialog(Component comp, boolean modal) {
        java.awt.Window w;
        w = GuiUtil.getWindow(comp);
        if (w instanceof java.awt.Dialog) {
            return new BaseWizardDialog((java.awt.Dialog) w, modal, null);
        } else if (w instanceof javax.swing.JFrame) {
            return new BaseWizardDialog((javax.swing.JFrame) w, modal);
        }
        return null;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the fixed layout: title header NORTH, step list WEST, page cards CENTER and
        // buttons SOUTH; setWizard adds an optional preview EAST.
        header = new javax.swing.JPanel();
        title = new javax.swing.JLabel();
        contentListing = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        contentListPanel = new javax.swing.JPanel();
        mainContent = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        backButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        finishButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();

        // One listener serves all five buttons and tells them apart by event source.
        FormListener formListener = new FormListener();

        // Only the bottom edge gets a 1-pixel black line, separating the title from the content.
        header.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(0, 0, 0)));
        title.setFont(new java.awt.Font("Dialog", 1, 14));
        header.add(title);

        getContentPane().add(header, java.awt.BorderLayout.NORTH);

        contentListing.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jLabel1.setText(Utilities.getString("alromex/text/WizardText", "WIZARD_STEPS"));

        contentListPanel.setLayout(new javax.swing.BoxLayout(contentListPanel, javax.swing.BoxLayout.Y_AXIS));

        org.jdesktop.layout.GroupLayout contentListingLayout = new org.jdesktop.layout.GroupLayout(contentListing);
        contentListing.setLayout(contentListingLayout);
        // Indents the step headers 12 pixels under the "steps" label.
        contentListingLayout.setHorizontalGroup(
            contentListingLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(contentListingLayout.createSequentialGroup()
                .addContainerGap()
                .add(contentListingLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(contentListingLayout.createSequentialGroup()
                        .add(12, 12, 12)
                        .add(contentListPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE))
                    .add(contentListingLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addContainerGap(61, Short.MAX_VALUE)))
                )
        );
        contentListingLayout.setVerticalGroup(
            contentListingLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(contentListingLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(contentListPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                )
        );

        getContentPane().add(contentListing, java.awt.BorderLayout.WEST);

        // Cards are named by their index in getAllPages; updateAllPages adds them and
        // updateCurrentPage selects one.
        mainContent.setLayout(new java.awt.CardLayout());

        mainContent.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        getContentPane().add(mainContent, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        backButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_BACK"));
        backButton.addActionListener(formListener);

        buttonPanel.add(backButton);

        nextButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_NEXT"));
        nextButton.addActionListener(formListener);

        buttonPanel.add(nextButton);

        finishButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_FINISH"));
        finishButton.addActionListener(formListener);

        buttonPanel.add(finishButton);

        cancelButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_CANCEL"));
        cancelButton.addActionListener(formListener);

        buttonPanel.add(cancelButton);

        helpButton.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_HELP"));
        helpButton.addActionListener(formListener);

        buttonPanel.add(helpButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents

    private class FormListener implements java.awt.event.ActionListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == backButton) {
                BaseWizardDialog.this.backButtonActionPerformed(evt);
            }
            else if (evt.getSource() == nextButton) {
                BaseWizardDialog.this.nextButtonActionPerformed(evt);
            }
            else if (evt.getSource() == finishButton) {
                BaseWizardDialog.this.finishButtonActionPerformed(evt);
            }
            else if (evt.getSource() == cancelButton) {
                BaseWizardDialog.this.cancelButtonActionPerformed(evt);
            }
            else if (evt.getSource() == helpButton) {
                BaseWizardDialog.this.helpButtonActionPerformed(evt);
            }
        }
    }

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        showHelp();
    }//GEN-LAST:event_helpButtonActionPerformed

    /**
     * Status 0 makes doClose call cancel on the wizard instead of finish.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // 0: cancelled
        doClose(0);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void finishButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_finishButtonActionPerformed
        // Rechecks the flag because the button can still fire as the root default button.
        if (wizard.isFinishEnabled()) {
            // 1: finished
            doClose(1);
        }
    }//GEN-LAST:event_finishButtonActionPerformed

    private void backButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
        // A failed transition is only logged, so the dialog stays on the current page.
        if (wizard.isBackEnabled()) {
            try {
                wizard.gotoBackPage();
            } catch (BaseWizardException e) {
            	SGFUtil.printLog("Wizard back page failed:", e);
            }
        }
    }//GEN-LAST:event_backButtonActionPerformed

    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed
        if (wizard.isNextEnabled()) {
            try {
                wizard.gotoNextPage();
            } catch (BaseWizardException e) {
            	SGFUtil.printLog("Wizard next page failed:", e);
            }
        }
    }

    protected void doClose(int retStatus) {
        // super.doClose runs first, so finishing or cancelling happens after the base dialog has
        // handled the status.
        super.doClose(retStatus);
        if (retStatus == 1) {
            try {
                // If finish throws, the state is not saved and the error is only logged.
                wizard.finish();
                BaseState bs = wizard.getBaseState();
                if (bs != null) {
                    // The "Wizard" prefix makes the file name "Wizard" + storage name + ".dsx" in
                    // the config directory, the same name setWizard loads from.
                    bs.saveState("Wizard");
                }
            } catch (BaseWizardException e) {
            	SGFUtil.printLog("Wizard state saving failed:", e);
            }
        } else {
            // Any status other than 1 counts as cancel.
            wizard.cancel();
        }
    }

    /**
     * Next is preferred over finish. With three pages and page 2 current, next is off (2 < 2
     * fails) and finish is on, so Enter triggers finish. It returns null when neither is enabled.
     */
    public JButton getCurrentDefault() {
        if (wizard.isNextEnabled()) {
            return nextButton;
        }
        if (wizard.isFinishEnabled()) {
            return finishButton;
        }
        return null;
    }

    protected void updateAllPages() {
       BaseWizardPage allPages[] = wizard.getAllPages();
       mainContent.removeAll();
       for (int ct = 0; ct < allPages.length; ct++) {
           // Each card is named by its index in all pages, not by its position in the current page
           // list.
           mainContent.add(allPages[ct], Integer.toString(ct), ct);
       }
       mainContent.invalidate();
       mainContent.repaint();
    }

    /**
     * Uses the position in the current page list, the same index as currentPageNro. With page 1 of
     * three steps, header 0 is disabled with no border, header 1 gets a line in the panel
     * foreground colour, and header 2 stays enabled without a border.
     */
    protected void updateHeaders() {
        int page = wizard.getCurrentPageNro();
        JComponent headers[] = wizard.getCurrentHeaders();
        for (int ct = 0; ct < headers.length; ct++) {
            if (ct < page) {
                headers[ct].setEnabled(false);
                headers[ct].setBorder(null);
            } else if (ct == page) {
                headers[ct].setEnabled(true);
                Color c = UIManager.getDefaults().getColor("Panel.foreground");
                headers[ct].setBorder(BorderFactory.createLineBorder(c));
            } else {
                headers[ct].setEnabled(true);
                headers[ct].setBorder(null);
            }
        }
        contentListPanel.invalidate();
        contentListPanel.repaint();
        contentListPanel.revalidate();
    }

    protected void updatePages() {
        JComponent headers[] = wizard.getCurrentHeaders();
        // Rebuilds the list from scratch, so steps dropped or reordered by setCurrentPages
        // disappear or move here.
        contentListPanel.removeAll();
        for (int ct = 0; ct < headers.length; ct++) {
            contentListPanel.add(headers[ct]);
        }
        updateHeaders();
    }


    protected void updateDefaultButton() {
        setRootDefaultButton(getCurrentDefault());
    }

    protected void updateCurrentPage() {
        int page = wizard.getCurrentPageNro();
        int pages[] = wizard.getCurrentPages();
        CardLayout lm = (CardLayout) mainContent.getLayout();
        // currentPageNro indexes currentPages, whose entry is the card name. With currentPages {0,
        // 2, 3} and page 1, card "2" is shown.
        lm.show(mainContent, Integer.toString(pages[page]));
        updateHeaders();
    }

    public String getDialogHelpID() {
        // With no wizard, help ID and title fall back to the base dialog's values.
        if (wizard == null) {
            return super.getDialogHelpID();
        }
        return wizard.getDialogHelpId();
    }

    public String getDialogTitle() {
        if (wizard == null) {
            return super.getDialogTitle();
        }
        return wizard.getTitle();
    }

    public BaseWizardState getWizard() {
        return wizard;
    }

    public void setWizard(BaseWizardState newWizard) {
        // Detaches from the old state so its later events no longer drive this dialog.
        if (wizard != null) {
            wizard.removePropertyChangeListener(listener);
        }
        wizard = newWizard;
        if (wizard != null) {
            wizard.addPropertyChangeListener(listener);
        }
        mainContent.removeAll();
        contentListPanel.removeAll();
        if (wizard == null) {
            return;
        }
        // loadNewState returns either the stored object or the same instance when no matching file
        // loads; setBaseState receives it either way.
        BaseState bs = wizard.getBaseState();
        if (bs != null) {
            wizard.setBaseState(bs.loadNewState("Wizard"));
        }
        // start runs after the base state is loaded and before the first page is selected,
        // matching BaseWizardState's documented order.
        wizard.start();
        // The first getCurrentPages call fires the currentPages event, and the listener fills the
        // step list from it. Setting the page also recomputes the button flags.
        wizard.setCurrentPageNro(0);
        title.setText(wizard.getTitle());
        // Cards must exist before updateCurrentPage shows one. If the page number was already 0,
        // no change event fires, so the card is selected explicitly.
        updateAllPages();
        updateCurrentPage();
        // Events fire only on value changes, so the buttons are synced directly in case they still
        // show the previous wizard's flags.
        backButton.setEnabled(wizard.isBackEnabled());
        nextButton.setEnabled(wizard.isNextEnabled());
        finishButton.setEnabled(wizard.isFinishEnabled());
        if (preview != null) {
            getContentPane().remove(preview);
        }
        // Requested after start, as getPreview expects.
        preview = newWizard.getPreview();
        if (preview != null) {
            getContentPane().add(preview, java.awt.BorderLayout.EAST);
        }
        initUtil(buttonPanel, null, cancelButton, helpButton);
        invalidate();
        // Resizes the dialog to fit the new pages and preview.
        pack();
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton backButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentListPanel;
    private javax.swing.JPanel contentListing;
    private javax.swing.JButton finishButton;
    private javax.swing.JPanel header;
    private javax.swing.JButton helpButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel mainContent;
    private javax.swing.JButton nextButton;
    private javax.swing.JLabel title;
    // End of variables declaration//GEN-END:variables

}
