package alromex.gui.editor;

import alromex.gui.GuiUtil;
import alromex.gui.HelpViewer;
import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import net.alromex.sgf.SGFUtil;

/** A generic dialog with OK, cancel, and help buttons.
Implements BaseDialogContent and delegates to it's embedded 
content, which must implement BaseDialogContent as well.
Includes special buttons for changing the default value in 
a property dialog.
*/
public class BaseDialog extends JDialog implements BaseDialogContent {

	/** Return status */
	private int returnStatus = 0;


	/** whether to show the "change default" button 
	default value: false
	*/
	private boolean showSaveDefault;

	/** whether to use the reset button 
	default value: false
	*/
	private boolean showReset;
	
	
	/** must have at least one. */
	private boolean showOk;
	/** must have at least one. */
	private boolean showClose;
	
	/** meaningless since closing the window acts like cancel */
	private boolean showCancel;
	
    /**
      dialog help id. 
      If null it will be retrieved from embedded content.
     */
    private String dialogHelpID;
    

	/** true if all changes take immediate effect
	for property dialogs, i.e. OK sets default
	 */
	private boolean okSavesDefault;

	/** default value */
	private Object defaultValue;

	private JPanel dialogContent;

    private JButton defaultButton;
    private JPanel buttonPanel;
    private JButton cancelButton;
	private JButton helpButton;
    private JButton okButton;
    private JButton resetButton;
    private JButton saveDefaultButton;
    
	
	/**
	 * Called by the constructors and again by setDialogContent. The content is added before the
	 * help and title checks, because both fall back to the content's own help id and title.
	 */
	private void init(JPanel content, int buttons) {
	    setMnemonic(okButton, "DIALOG_OK_MN");
	    setMnemonic(cancelButton, "DIALOG_CANCEL_MN");
	    setMnemonic(resetButton, "DIALOG_RESET_MN");
	    setMnemonic(helpButton, "DIALOG_HELP_MN");
		if (content != null) {
			if (dialogContent != null)
				getContentPane().remove(dialogContent);
			dialogContent = content;
			getContentPane().add(dialogContent, BorderLayout.CENTER);
		}
		configureButtons(buttons);
		// configureOtherButtons
		configureButtons(getRootPane(), cancelButton, helpButton);
		// A help id may come from this dialog or from the content. With neither, the help button
		// stays disabled.
		helpButton.setEnabled(getDialogHelpID() != null);
		setTitle(getDialogTitle());
		
	}
	
	/** constructor for setting up dialog */
	protected BaseDialog (Frame parent, boolean modal, JPanel content, int buttons) {
		super (parent, modal);
		initComponents();
		// initComponents makes the dialog modal, so the requested modality is set again.
		setModal(modal);
		// These protected constructors neither pack nor position the dialog, so callers must do
		// both.
		init(content, buttons);
	}

	/** constructor for setting up dialog */
	protected BaseDialog (Dialog parent, boolean modal, JPanel content, int buttons) {
		super (parent, modal);
		 initComponents();
		 setModal(modal);
		 init(content, buttons);
	}

	
	/** create a dialog and use content to compute dialogHelpID etc 
	 for help button. contained dialogs must follow the help id conventions.
	 Set Dialog Title, if possible
	*/
	public BaseDialog (Frame parent, JPanel content) {
		// 20 is 4 | 16, which shows OK and cancel only.
		this(parent, true, content, 20);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}
	
	/** create a dialog and use content to compute dialogHelpID etc 
	 for help button. contained dialogs must follow the help id conventions.
	 Set Dialog Title, if possible
	*/
	public BaseDialog (Frame parent, boolean modal, JPanel content) {
		this(parent, modal, content, 20);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}

	/** create a dialog and use content to compute dialogHelpID etc 
	 for help button. contained dialogs must follow the help id conventions.
	 Set Dialog Title, if possible
	*/
	public BaseDialog (Frame parent, JPanel content, int buttons) {
		this(parent, true, content, buttons);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}
	
	/**
	 * create a dialog and use content to compute dialogHelpID etc 
	 for help button. contained dialogs must follow the help id conventions.
	 Set Dialog Title, if possible
	 */
	public BaseDialog (Dialog parent, JPanel content) {
		this(parent, true, content, 20);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}
	
	/**
	 * create a dialog and use content to compute dialogHelpID etc 
	 for help button. contained dialogs must follow the help id conventions.
	 Set Dialog Title, if possible
	 */
	public BaseDialog (Dialog parent, boolean modal, JPanel content) {
		this(parent, modal, content, 20);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}

	/**
	 * create a dialog and use content to compute dialogHelpID etc 
	 for help button. contained dialogs must follow the help id conventions.
	 Set Dialog Title, if possible
	 */
	public BaseDialog (Dialog parent, JPanel content, String helpID) {
		this(parent, true, content, 20);
		// The help id is set after init, so the help button's enabled state is recomputed here.
		setDialogHelpID(helpID);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}
	
	public BaseDialog (Frame parent, JPanel content, String helpID) {
		this(parent, true, content, 20);
		setDialogHelpID(helpID);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}

	public BaseDialog (Frame parent, JPanel content, String helpID, String title) {
		this(parent, true, content, 20);
		setDialogHelpID(helpID);
		// An explicit title replaces the one taken from the content in init, because
		// getDialogTitle prefers a nonempty own title.
		setTitle(title);
		pack();
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}

	/** create a dialog without content; the content is set later with setDialogContent. */
	public BaseDialog (Frame parent, String helpID) {
		this(parent, true, null, 20);
		setDialogHelpID(helpID);
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}

	/** create a dialog without content; the content is set later with setDialogContent. */
	public BaseDialog (Dialog parent, String helpID) {
		this(parent, true, null, 20);
		setDialogHelpID(helpID);
		if (parent != null) 
			GuiUtil.adjustWindowPosition(parent, this);
	}
	
	
	/** create a BaseDialog from a component. Returns null if the
	 * component has no dialog or frame window */
	public static BaseDialog createDialog(Component comp, boolean modal, JPanel content) {
		// Stays null when the component has no window, or when its window is neither a Dialog nor
		// a Frame.
		BaseDialog dialog = null;
		Window w = GuiUtil.getWindow(comp);
		if (w instanceof Dialog)
			dialog = new BaseDialog((Dialog)w, modal, content);
		else if (w instanceof Frame)
			dialog = new BaseDialog((Frame)w, modal, content);
		return dialog;
	}
	
	
	/** @return 1 after OK, 0 after cancel or closing the window */
	public int getReturnStatus() {
		return returnStatus;
	}


	/** attach cancel to ESC key and help to F1 key */
	static public void configureButtons(final JRootPane rp, final JButton otherB, final JButton helpB){
		// WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component inside the window has
		// focus.
		rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("ESCAPE"), "cancel");
		Action yaction = new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent ev) {otherB.doClick(); };
		};
		rp.getActionMap().put("cancel", yaction);
		//
		rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke("F1"), "help");
		Action help = new AbstractAction("help") {
			public void actionPerformed(ActionEvent ev) {helpB.doClick(); };
		};
		rp.getActionMap().put("help", help);

	}
	
	
	
	
	/**
	 * A missing resource leaves the button without a mnemonic. An empty one is logged and ignored.
	 * Only the first code point is used.
	 */
	private void setMnemonic(JButton item, String key) {
		String kval = Utilities.getString(key);
		if (kval == null)
			return;
		if (kval.length() < 1) {
			SGFUtil.logInternal("too short mnemonic " + key);
			return;
		}
		item.setMnemonic(kval.codePointAt(0));
	}

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the FormEditor.
     */
    private void initComponents() {
        buttonPanel = new JPanel();
        resetButton = new JButton();
        saveDefaultButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();

        FormListener formListener = new FormListener();

        setModal(true);
        addWindowListener(formListener);

        // FlowLayout(2) is FlowLayout.RIGHT, so the buttons line up on the right.
        buttonPanel.setLayout(new FlowLayout(2));

        resetButton.setText(Utilities.getString("DIALOG_RESET")); // NOI18N
        resetButton.addActionListener(formListener);
        buttonPanel.add(resetButton);

        saveDefaultButton.setText(Utilities.getString("DIALOG_SAVE_DEFAULT")); // NOI18N
        saveDefaultButton.addActionListener(formListener);
        buttonPanel.add(saveDefaultButton);

        okButton.setText(Utilities.getString("DIALOG_OK")); // NOI18N
        okButton.setName("OK");
        okButton.addActionListener(formListener);
        buttonPanel.add(okButton);

        cancelButton.setText(Utilities.getString("DIALOG_CANCEL")); // NOI18N
        cancelButton.setName("cancel");
        cancelButton.addActionListener(formListener);
        buttonPanel.add(cancelButton);

        helpButton.setText(Utilities.getString("DIALOG_HELP")); // NOI18N
        helpButton.setEnabled(false);
        helpButton.addActionListener(formListener);
        buttonPanel.add(helpButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * One listener serves all buttons and dispatches by event source. Closing the window counts as
     * cancel.
     */
    private class FormListener implements ActionListener, WindowListener {
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == resetButton) {
                BaseDialog.this.resetButtonActionPerformed(evt);
            }
            else if (evt.getSource() == saveDefaultButton) {
                BaseDialog.this.saveDefaultButtonActionPerformed(evt);
            }
            else if (evt.getSource() == okButton) {
                BaseDialog.this.okButtonActionPerformed(evt);
            }
            else if (evt.getSource() == cancelButton) {
                BaseDialog.this.cancelButtonActionPerformed(evt);
            }
            else if (evt.getSource() == helpButton) {
                BaseDialog.this.helpButtonActionPerformed(evt);
            }
        }

        public void windowActivated(WindowEvent evt) {
        }

        public void windowClosed(WindowEvent evt) {
        }

        public void windowClosing(WindowEvent evt) {
            if (evt.getSource() == BaseDialog.this) {
                BaseDialog.this.closeDialog(evt);
            }
        }

        public void windowDeactivated(WindowEvent evt) {
        }

        public void windowDeiconified(WindowEvent evt) {
        }

        public void windowIconified(WindowEvent evt) {
        }

        public void windowOpened(WindowEvent evt) {
        }
    }

    private void resetButtonActionPerformed(ActionEvent evt) {
    	// The content must implement BaseDialogContent, as must any content of this dialog.
    	// Otherwise the cast fails.
    	BaseDialogContent dc = (BaseDialogContent)dialogContent;
    	dc.resetValue();
    }

    private void saveDefaultButtonActionPerformed(ActionEvent evt) {
    	// Applies the stored default to the content. Nothing happens while no default is set.
    	if (defaultValue != null)
    		applyToValue(defaultValue);
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
    	HelpViewer hv = HelpViewer.getHelpViewer();
    	hv.showHelp(this, getDialogHelpID());
    }

    private void okButtonActionPerformed(ActionEvent evt) {
    	doClose (1);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
    	doClose (0);
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        doClose (0);
    }
    
    protected void doClose(int retStatus) {
		// The status is stored before hiding. Hiding a modal dialog releases the blocked show
		// call, and the caller then reads getReturnStatus. The content learns the status before
		// dispose.
		returnStatus = retStatus;
        setVisible(false);
		JPanel con = getDialogContent(); 
		if (con instanceof BaseDialogContentVisibility)
			((BaseDialogContentVisibility)con).doClose(retStatus);
		dispose();
    }
	
    public boolean isShowSaveDefault() {
        return showSaveDefault;
    }

    public void setShowSaveDefault(boolean show) {
        this.showSaveDefault = show;
        saveDefaultButton.setVisible(showSaveDefault);
    }

    public boolean isShowReset() {
        return showReset;
    }

    public void setShowReset(boolean show) {
        this.showReset = show;
        resetButton.setVisible(showReset);
    }
	/**
	 * @return the dialog title, or the title of the embedded content if none is set.
	 */
	public String getDialogTitle() {
    	String t = getTitle();
    	// An empty own title falls through to the content's title, which may be null.
    	if ((t != null) && (t.length() > 0))
    		return t;
		if (dialogContent == null)
			return null;
    	BaseDialogContent dc = (BaseDialogContent)dialogContent;
		return dc.getDialogTitle();
	}

	/**
	 * @return the dialog help id, or the help id of the embedded content if none is set.
	 */
	public String getDialogHelpID() {
		// An own help id wins over the content's.
		if (dialogHelpID != null)
			return dialogHelpID;
		if (dialogContent == null)
			return null;
    	BaseDialogContent dc = (BaseDialogContent)dialogContent;
		return dc.getDialogHelpID();
	}


	/**
	 * @param dialogHelpID the dialogHelpID to set
	 */
	public void setDialogHelpID(String dialogHelpID) {
		this.dialogHelpID = dialogHelpID;
		helpButton.setEnabled(getDialogHelpID() != null);
	}


	/** true if all changes take immediate effect
	for property dialogs, i.e. OK sets default
	 * @return the okSavesDefault
	 */
	public boolean isOkSavesDefault() {
		return okSavesDefault;
	}


	/**
	 * @param okSavesDefault the okSavesDefault to set
	 */
	public void setOkSavesDefault(boolean okSavesDefault) {
		this.okSavesDefault = okSavesDefault;
	}


	/**
	 * @return default value
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}


	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/** applies the value, or each element of an array value, to the content 
	 * @param val value */
	public Object applyToValue(Object val) {
		BaseDialogContent dc = (BaseDialogContent)dialogContent;
		// For an array, each element is applied in order and the array itself is returned, not the
		// content's results. A single value returns whatever the content returns.
		if (val instanceof Object[]) {
			Object[] valArr = (Object[])val;
			for (int ct = 0; ct < valArr.length; ct++)
				dc.applyToValue(valArr[ct]);
			return val;
		} else {
			return dc.applyToValue(val);
		}
	}


	public void putNewValue(Object val) {
		BaseDialogContent dc = (BaseDialogContent)dialogContent;
		// A whole array goes only to multi-value content. Any other content receives the array as
		// one value.
		if ((dc instanceof BaseDialogMultiContent) 
				&& (val instanceof Object [])) {
			((BaseDialogMultiContent)dc).putNewValue((Object[])val);
		} else {
			dc.putNewValue(val);
		}
	}


	/**
	 * @return the dialogContent
	 */
	public JPanel getDialogContent() {
		return dialogContent;
	}


	/**
	 * @param aDialogContent the dialogContent to set
	 */
	public void setDialogContent(JPanel aDialogContent) {
		// This reruns init with buttons 20, resetting all button visibility to OK and cancel. With
		// null content the previous content stays.
		init(aDialogContent, 20);
	}
	
	@Override
	public void show() {
		// Packs on every show. Without an explicit default button, OK becomes the default. The
		// content's doShow runs before the dialog becomes visible, and so before a modal show
		// blocks.
		pack();
		JRootPane rp = getRootPane();
		JButton def = getDefaultButton();
		if (def == null)
			def = okButton;
		rp.setDefaultButton(def);
		JPanel con = getDialogContent(); 
		if (con instanceof BaseDialogContentVisibility)
			((BaseDialogContentVisibility)con).doShow();
		super.show();
	}


	/**
	 * The dialog holds no value of its own to reset.
	 */
	public void resetValue() {
		// none provided
		
	}
	
	public boolean isShowOk() {
		return showOk;
	}

	
	public void setShowOk(boolean showIt) {
		// OK and close share okButton, and only the label differs. Turning OK on clears close, and
		// the button stays visible while either flag is set.
		if (! showOk && showIt)
			okButton.setText(Utilities.getString("DIALOG_OK"));
		showOk = showIt;
		if (showOk)
			showClose = false;
		okButton.setVisible(showOk || showClose);
	}

	public boolean isShowClose() {
		return showClose;
	}

	
	public void setShowClose(boolean showIt) {
		// The early return leaves the label alone when nothing changes. It also keeps a false
		// value passed by configureButtons from touching the OK label.
		if (showClose == showIt)
			return;
		if (! showClose && showIt)
			okButton.setText(Utilities.getString("DIALOG_CLOSE"));
		showClose = showIt;
		if (showClose)
			showOk = false;
		okButton.setVisible(showOk || showClose);
	}

	public boolean isShowCancel() {
		return showCancel;
	}

	
	public void setShowCancel(boolean showIt) {
		showCancel = showIt;
		cancelButton.setVisible(showCancel);
	}


	/**
	 * @return the defaultButton
	 */
	public JButton getDefaultButton() {
		return defaultButton;
	}


	/**
	 * @param defaultButton the defaultButton to set
	 */
	public void setDefaultButton(JButton defaultButton) {
		// With null, show falls back to the OK button.
		this.defaultButton = defaultButton;
	}

	
	/** looks at button bits: 1 save default, 2 reset, 4 OK, 8 close, 16 cancel */
	public void configureButtons(int buttons) {
		// For example, 22 = 16 + 4 + 2 shows cancel, OK and reset. If bits 4 and 8 are both set,
		// close wins, because setShowClose runs last.
		setShowSaveDefault ((buttons & 1) != 0);
		setShowReset ((buttons & 2) != 0);
		setShowOk ((buttons & 4) != 0);
		setShowClose ((buttons & 8) != 0);
		setShowCancel ((buttons & 0x10) != 0);
	}

}
