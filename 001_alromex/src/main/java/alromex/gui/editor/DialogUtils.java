/*
 * Provides a base JDialog with shared OK, Cancel and Help handling. A subclass builds its buttons
 * and then calls initUtil, which sets their mnemonics from resource strings, binds Escape to
 * clicking Cancel and F1 to clicking Help, enables Help only when a help ID exists, and sets the
 * title from getDialogTitle. Closing the window or calling doClose stores a return status and
 * hides and disposes the dialog; getReturnStatus reads it after show, which first packs and
 * applies the default button from getCurrentDefault.
 */
package alromex.gui.editor;

import alromex.gui.HelpViewer;
import alromex.gui.Utilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base class for quick creation of Dialog boxes.
 *
 * @see javax.swing.JDialog
 */

public class DialogUtils extends JDialog implements BaseDialogConstant {

  /**
   * Stays 0 unless doClose is given another value; closing the window through its frame also
   * records 0.
   */
  protected int returnStatus = 0;
  protected String dialogHelpID;
  protected JButton baseDefaultButton;

  private javax.swing.JButton baseOkButton;
  private javax.swing.JButton baseCancelButton;
  private javax.swing.JButton baseHelpButton;

  /** Creates new form DialogUtils */
  protected DialogUtils(java.awt.Dialog parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  protected DialogUtils(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  protected void setMnemonic(javax.swing.JButton item, String key) {
    if (item == null) {
      return;
    }
    // Only the first character of the resource string is used; a missing string leaves the button
    // without a mnemonic.
    String kval = Utilities.getString(key);
    if (kval == null) {
      return;
    }
    item.setMnemonic(kval.charAt(0));
  }

  protected void initUtil(
    JPanel content,
    JButton ok,
    JButton cancel,
    JButton help) {
    baseOkButton = ok;
    baseCancelButton = cancel;
    baseHelpButton = help;

    setMnemonic(baseOkButton, "DIALOG_OK_MN");
    setMnemonic(baseCancelButton, "DIALOG_CANCEL_MN");
    setMnemonic(baseHelpButton, "DIALOG_HELP_MN");

    // The bindings sit on the root pane in the focused-window input map, so Escape and F1 work
    // whichever child component has focus.
    configureButtons(getRootPane(), baseCancelButton, baseHelpButton);

    // Turn off the help button if no help is attached.
    if (baseHelpButton != null) {
      // getDialogHelpID and getDialogTitle can be overridden, so a subclass's values are read
      // here, at the time initUtil runs.
      baseHelpButton.setEnabled(getDialogHelpID() != null);
    }
    setTitle(getDialogTitle());
  }

  public static void configureButtons(
    JRootPane rp,
    final JButton cancelButton,
    final JButton helpButton) {

    ActionMap am = rp.getActionMap();
    rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
      KeyStroke.getKeyStroke("ESCAPE"),
      "cancel");
    // Escape acts by clicking the Cancel button, so it runs the same listeners a mouse click on
    // Cancel would.
    Action cancel = new AbstractAction("cancel") {
      public void actionPerformed(ActionEvent e) {
        cancelButton.doClick();
      }
    };

    am.put("cancel", cancel);

    rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
      KeyStroke.getKeyStroke("F1"),
      "help");
    Action help = new AbstractAction("help") {
      public void actionPerformed(ActionEvent e) {
        if (helpButton != null) {
          helpButton.doClick();
        }
      }
    };

    am.put("help", help);
  }

  public int getReturnStatus() {
    return returnStatus;
  }

  private void initComponents() {
    // Add a listener to close the dialog
    FormListener formListener = new FormListener();
    addWindowListener(formListener);
  }

  private class FormListener
    implements java.awt.event.WindowListener {
    FormListener() {
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
      if (evt.getSource() == DialogUtils.this) {
        DialogUtils.this.formWindowActivated(evt);
      }
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
      if (evt.getSource() == DialogUtils.this) {
        DialogUtils.this.closeDialog(evt);
      }
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
    }
  }

  private void formWindowActivated(java.awt.event.WindowEvent evt) { // GEN-FIRST:event_formWindowActivated
    dialogActivated(evt);
  } // GEN-LAST:event_formWindowActivated

  private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    doClose(0);
  } //GEN-LAST:event_closeDialog

  protected void dialogActivated(java.awt.event.WindowEvent evt) {
  }

  protected void doClose(int retStatus) {
    returnStatus = retStatus;
    setVisible(false);
    dispose();
  }

  protected void showHelp(String id) {
    if (id == null) {
      // A null id falls back to the dialog's own help ID.
      id = getDialogHelpID();
    }

    HelpViewer hv = HelpViewer.getHelpViewer();
    hv.showHelp(this, id);
  }

  protected void showHelp() {
    showHelp(null);
  }

  public String getDialogTitle() {
    return null;
  }

  public String getDialogHelpID() {
    return dialogHelpID;
  }

  public JButton getCurrentDefault() {
    return null;
  }

  public void setDialogHelpID(String dialogHelpID) {
    // Changing the ID after initUtil also updates whether the Help button is enabled.
    this.dialogHelpID = dialogHelpID;

    // Turn off the help button if no help is attached.
    if (baseHelpButton != null) {
      baseHelpButton.setEnabled(getDialogHelpID() != null);
    }
  }

  public void setRootDefaultButton(JButton def) {
    JRootPane rp = getRootPane();
    // The default button is replaced only when it differs from the current one.
    if (rp.getDefaultButton() != def) {
      rp.setDefaultButton(def);
    }
  }

  public void show() {
    // pack runs first so the dialog sizes to its content; when getCurrentDefault returns null, as
    // the base version does, the existing default button is kept.
    pack();

    JButton def = getCurrentDefault();
    if (def != null) {
      setRootDefaultButton(def);
    }

    super.show();
  }
}
