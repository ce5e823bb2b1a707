/*
 * Runs a two-tab Swing dialog that turns translation and troubleshooting switches on and off in
 * the shared DebugSettings object, and offers an F12 mode for picking a component to translate.
 * Every button writes to ds, and changeListener then calls updateButtonStatus to refresh the
 * controls from ds and from the runtime flags in Utilities. Pressing F12 reaches
 * TranslateKeyListener, which calls findTranslation to put a crosshair glass pane over the focused
 * window. The next mouse press on that pane finds the component under the pointer.
 * getComponentMarkings then gathers the private-use marker characters in its texts, and
 * translateString opens a TranslateText dialog for them. Component texts are read and written by
 * reflection, so any class with public getText/setText or getTitle/setTitle methods works.
 */
package alromex.tools;

import alromex.gui.GuiUtil;
import alromex.gui.TopFrame;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.setting.LanguageSelectionPanel;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.alromex.sgf.SGFUtil;

public class DevTest extends javax.swing.JDialog {

    /**
     * The single settings object from DebugSettings.getDebugSettings(). Every action handler
     * writes to it, and updateButtonStatus reads the button states back from it.
     */
    protected DebugSettings ds = DebugSettings.getDebugSettings();
    
    /**
     * Kept between picks and reused while its parent matches the dialog the pick came from;
     * translateString creates a new one otherwise.
     */
    protected TranslateText translateTextDialog;
    /** Creates new form DevTest */
    public DevTest(java.awt.Frame parent, boolean modal) {
        // Field initializers such as changeListener and translateKeyListener run before this body,
        // so neither is null when it is registered below.
        super(parent, modal);
        // Must come before updateButtonStatus, which dereferences the widgets created here.
        initComponents();
        KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The F12 dispatcher goes to the global focus manager, so it sees key events for every
        // window, not only this dialog. setVisible(true) removes it and adds it again, so it is
        // registered once.
        fm.addKeyEventDispatcher(translateKeyListener);
        ds.addSettingChangeListener(changeListener);
        updateButtonStatus();
        // Packs after updateButtonStatus, so the preferred sizes are computed with the real
        // message text and button states in place.
        pack();
    }
    

    /**
     * None of the action handlers calls updateButtonStatus itself, so the controls follow whatever
     * setting-change events ds fires after its setters.
     */
    SettingChangeListener changeListener = new SettingChangeListener() {
        public void settingChanged(SettingChangeEvent e) {
            updateButtonStatus();
        }
    };
	
    /**
     * Combines two sources: the flags stored in ds, which are what has been requested, and the
     * Utilities flags, which are what is active in the running process. No button can be enabled
     * for a translation action until a language is chosen, apart from the two disable buttons.
     */
    void updateButtonStatus() {
    	disableDelayedExitCheckBox.setSelected(ds.isDelayedExitDisabled());
        // Caches the locale that the enable handlers and both send actions use, so that field is
        // only as current as the last call here.
        translationLocale = ds.getTranslationLanguage();
        boolean langOK = translationLocale != null;
        if (translationLocale != null)
        	languageTextField.setText(translationLocale.toString());
        else
        	languageTextField.setText("");
        boolean transEna = ds.isTranslating();
        boolean transEnaUse = ds.isUseTranslation();
        // Example: a language is set, translation is running and ds.isTranslating() is true, so
        // the button is disabled. If ds is cleared while translation still runs, the button turns
        // on again so the request can be repeated.
        enableTranslation.setEnabled(langOK && (!Utilities.isTranslationEnabled() || !transEna));
        // Enabled whenever any of the four flags is set, because its handler clears both the
        // translating and the use-translation settings.
        disableTranslation.setEnabled(Utilities.isTranslationEnabled() || transEna || Utilities.isTranslationUseEnabled() || transEnaUse);
        enableTranslationUse.setEnabled(langOK && (!Utilities.isTranslationUseEnabled() || !transEnaUse));
        disableTranslationUse.setEnabled(Utilities.isTranslationUseEnabled() || transEnaUse);
        editTranslationButton.setEnabled(langOK);
        sendTranslationButton.setEnabled(langOK);
        // The message reflects the runtime flags only, and interactive translation takes
        // precedence over the translation test.
        if (Utilities.isTranslationEnabled())
        	translationMessage.setText("Interactive translation is now enabled. Press F12 and then click object to translate. See Help for more information.");
        else if (Utilities.isTranslationUseEnabled())
        	translationMessage.setText("Translation test enabled.  To translate:\n*Enable Translation here,\n*Select language and\n*restart AlroMex to start translation.\nSee Help for more information.");
        else
        	translationMessage.setText("Interactive translation is disabled.  To translate:\n*Enable Translation here,\n*Select language and\n*restart AlroMex to start translation.\nSee Help for more information.");
    }
	
    /**
     * Returning true consumes F12 so the focused component never gets it. Every other key returns
     * false and is delivered normally. A press and a release both carry VK_F12, so findTranslation
     * runs for each, and the second call hides and re-arms the glass pane.
     */
    class TranslateKeyListener implements KeyEventDispatcher {
        public boolean dispatchKeyEvent(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F12) {
                // The event's component is the one that holds keyboard focus, so the pick overlay
                // covers the window containing it.
                findTranslation(e.getComponent());
                return true;
            }
            return false;
        }
    }
    TranslateKeyListener translateKeyListener = new TranslateKeyListener();
		
    /**
     * The glass pane that is currently armed, if any. It is non-null only while a pick is waiting
     * for a click, and it is shared by findTranslation and the mouse listener it installs.
     */
    Component glass = null;
    /**
     * Key listener whose methods do nothing. It is attached to the focused glass pane while a pick
     * is armed, so typed keys have no effect there.
     */
    KeyListener eatKeys;
    /**
     * Mouse listener that ends a pick on the first press over the glass pane.
     */
    MouseListener disabledMouse;

    private void findTranslation(Component comp) {
        // New listener instances are created on every call and stored in the fields, so the
        // teardown code always refers to the latest pair.
        eatKeys = new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {}
        };
        disabledMouse = new MouseListener() {
            public void mouseClicked(MouseEvent e) {}
            public void mousePressed(MouseEvent e) {
            	// The root pane is found from the glass pane before the glass reference is cleared
            	// below.
            	JRootPane c = GuiUtil.getRootPaneContainer(e.getComponent()).getRootPane();
                if (glass != null) {
                    glass.setCursor(null);
                    // Hiding the glass pane first matters: getDeepestComponentAt skips invisible
                    // children, so the search returns the component beneath it rather than the
                    // glass pane itself.
                    glass.setVisible(false);
                    glass.removeKeyListener(eatKeys);
                    glass.removeMouseListener(disabledMouse);
                    glass = null;
                    // With no root pane the pick simply ends; nothing is translated.
                    if (c == null) return;
                    // The glass pane covers the root pane from its origin, so the press point in
                    // glass coordinates can be used directly inside the root pane.
                    Component tc = SwingUtilities.getDeepestComponentAt(c, e.getPoint().x, e.getPoint().y);
                    // The owning window decides the parent of the TranslateText dialog: a Dialog
                    // owner is passed on, and anything else, such as a frame, gives null.
                    if (SwingUtilities.getWindowAncestor(tc) instanceof Dialog)
                    	translateString((Dialog)SwingUtilities.getWindowAncestor(tc), tc);
                    else
                    	translateString(null, tc);
                }
            }
            public void mouseReleased(MouseEvent e) {}
            public void mouseEntered(MouseEvent e) {}
            public void mouseExited(MouseEvent e) {}
        };
        // Hides any glass pane from an earlier F12 that is still armed and clears glass before a
        // new one is set up.
        if (glass != null) {
            glass.setCursor(null);
            glass.setVisible(false);
            glass.removeKeyListener(eatKeys);
            glass.removeMouseListener(disabledMouse);
            glass = null;
        }
        // Uses the glass pane of the root pane container that holds the focused component. A null
        // component leaves nothing armed.
        glass = comp != null ? GuiUtil.getRootPaneContainer(comp).getGlassPane() : null;
        if (glass != null) {
            glass.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            glass.addKeyListener(eatKeys);
            glass.addMouseListener(disabledMouse);
            glass.setVisible(true);
            // Takes focus so keystrokes go to the glass pane and its no-op listener while the user
            // chooses a target.
            glass.requestFocus();
        }
    }
	
    private javax.swing.JButton editTranslationButton;
    private javax.swing.JButton enableTranslation;
    private javax.swing.JButton disableTranslation;
    private javax.swing.JCheckBox disableDelayedExitCheckBox;
    private javax.swing.JButton enableTranslationUse;
    private javax.swing.JButton disableTranslationUse;
    private javax.swing.JButton LogActivateButton;
    private javax.swing.JButton LogDeactivateButton;
    private javax.swing.JButton editFileButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JPanel basicPanel;
    private javax.swing.JTextArea translationMessage;
    private javax.swing.JButton languageButton;
    private javax.swing.JTextField languageTextField;
    private javax.swing.JButton sendTranslationButton;
    private javax.swing.JButton viewLogButton;
    private javax.swing.JButton sendTranslationButton2;
    /**
     * Null until a language is chosen; updateButtonStatus disables the language-dependent controls
     * in that case.
     */
    private Locale translationLocale;

    /**
     * Builds the Translation and Troubleshooting tabs. Every button and the checkbox share one
     * FormListener, which routes each event by its source.
     */
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        enableTranslation = new javax.swing.JButton();
        enableTranslationUse = new javax.swing.JButton();
        disableTranslationUse = new javax.swing.JButton();
        editTranslationButton = new javax.swing.JButton();
        disableTranslation = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        translationMessage = new JTextArea();
        languageTextField = new JTextField();
        jLabel4 = new javax.swing.JLabel();
        languageButton = new javax.swing.JButton();
        sendTranslationButton = new javax.swing.JButton();
        basicPanel = new javax.swing.JPanel();
        disableDelayedExitCheckBox = new JCheckBox();
        LogActivateButton = new javax.swing.JButton();
        LogDeactivateButton = new javax.swing.JButton();
        editFileButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        viewLogButton = new javax.swing.JButton();
        sendTranslationButton2 = new javax.swing.JButton();

        FormListener formListener = new FormListener();

        setTitle("AlroMex Translation & test");
        addWindowListener(formListener);

        enableTranslation.setText("Enable Interactive Translation");
        enableTranslation.addActionListener(formListener);

        enableTranslationUse.setText("Enable Translation Test");
        enableTranslationUse.addActionListener(formListener);

        disableTranslationUse.setText("Disable Translation Test");
        disableTranslationUse.addActionListener(formListener);

        editTranslationButton.setText("Edit Translation...");
        editTranslationButton.addActionListener(formListener);

        disableTranslation.setText("Disable Interactive Translation");
        disableTranslation.addActionListener(formListener);

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // The minimum and preferred heights of 120 keep the message area readable; the vertical
        // layout below lets it grow to fill the tab.
        jScrollPane1.setMinimumSize(new Dimension(100,120));
        jScrollPane1.setPreferredSize(new Dimension(150,120));

        // Uses the panel background and no editing, so the area reads as a wrapped label and not
        // as an input field.
        translationMessage.setBackground(UIManager.getDefaults().getColor("Panel.background"));
        translationMessage.setEditable(false);
        translationMessage.setLineWrap(true);
        translationMessage.setRows(4);
        // Three newlines give four blank rows as the starting height; updateButtonStatus replaces
        // the text in the constructor.
        translationMessage.setText("\n\n\n");
        translationMessage.setWrapStyleWord(true);
        translationMessage.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        jScrollPane1.setViewportView(translationMessage);

        // Read-only, because the language can only be changed through the Select button.
        languageTextField.setEditable(false);

        jLabel4.setText("Translation Target Language:");

        languageButton.setText("Select");
        languageButton.addActionListener(formListener);

        sendTranslationButton.setText("Send Translation");
        sendTranslationButton.addActionListener(formListener);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Horizontally the message area is fixed at 207 px beside a column of controls. The
        // language field is fixed at 173 px and indented 12 px under its label.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addComponent(languageTextField, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(languageButton))
                    .addComponent(enableTranslation)
                    .addComponent(disableTranslation)
                    .addComponent(enableTranslationUse)
                    .addComponent(disableTranslationUse)
                    .addComponent(editTranslationButton)
                    .addComponent(sendTranslationButton))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        // Vertically the message area spans the full height of the control column, and 18 px gaps
        // separate the interactive, test, edit and send groups.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(languageTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(languageButton))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(enableTranslation)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(disableTranslation)
                        .addGap(18, 18, 18)
                        .addComponent(enableTranslationUse)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(disableTranslationUse)
                        .addGap(18, 18, 18)
                        .addComponent(editTranslationButton)
                        .addGap(18, 18, 18)
                        .addComponent(sendTranslationButton)))
                .addContainerGap())
        );
        jTabbedPane1.addTab("Translation", jPanel2);

        disableDelayedExitCheckBox.setText("Disable AlroMex delayed exit");
        disableDelayedExitCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        disableDelayedExitCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // The checkbox fires ActionEvents, so it is routed through the same dispatcher as the
        // buttons.
        disableDelayedExitCheckBox.addActionListener(formListener);

        LogActivateButton.setText("Activate AlroMex log");
        LogActivateButton.addActionListener(formListener);

        LogDeactivateButton.setText("Deactivate AlroMex log");
        LogDeactivateButton.addActionListener(formListener);

        editFileButton.setText("Edit File...");
        editFileButton.addActionListener(formListener);

        jLabel1.setText("These buttons activate logging to file.");

        jLabel2.setText("Normally AlroMex delays actual exit of process.");

        jLabel3.setText("This allows editing of files with different characater sets.");

        viewLogButton.setText("View log in memory");
        viewLogButton.addActionListener(formListener);

        sendTranslationButton2.setText("Send AlroMex2 log");
        sendTranslationButton2.addActionListener(formListener);

        GroupLayout basicPanelLayout = new GroupLayout(basicPanel);
        basicPanel.setLayout(basicPanelLayout);
        // Horizontally the options under each explanatory label are indented 12 px, and a trailing
        // gap of at least 142 px absorbs extra width.
        basicPanelLayout.setHorizontalGroup(
            basicPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(basicPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(basicPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(viewLogButton)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addGroup(basicPanelLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(basicPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(editFileButton)
                            .addComponent(disableDelayedExitCheckBox)
                            .addComponent(LogDeactivateButton)
                            .addComponent(LogActivateButton)))
                    .addComponent(sendTranslationButton2))
                .addContainerGap(142, Short.MAX_VALUE))
        );
        // Vertically the controls stack top-down in their declared order, and the trailing gap of
        // at least 82 px takes any extra height.
        basicPanelLayout.setVerticalGroup(
            basicPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(basicPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(viewLogButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sendTranslationButton2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(LogActivateButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(LogDeactivateButton)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(disableDelayedExitCheckBox)
                .addGap(18, 18, 18)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editFileButton)
                .addContainerGap(82, Short.MAX_VALUE))
        );
        jTabbedPane1.addTab("Troubleshooting", basicPanel);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

    }

    /**
     * Dispatches by identity of the event source; an action from any other source is ignored. Of
     * the window events, only closing and opening are forwarded.
     */
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.WindowListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == enableTranslation) {
                DevTest.this.enableTranslationActionPerformed(evt);
            }
            else if (evt.getSource() == enableTranslationUse) {
                DevTest.this.enableTranslationUseActionPerformed(evt);
            }
            else if (evt.getSource() == disableTranslationUse) {
                DevTest.this.disableTranslationUseActionPerformed(evt);
            }
            else if (evt.getSource() == editTranslationButton) {
                DevTest.this.editTranslationButtonActionPerformed(evt);
            }
            else if (evt.getSource() == disableTranslation) {
                DevTest.this.disableTranslationActionPerformed(evt);
            }
            else if (evt.getSource() == languageButton) {
                DevTest.this.languageButtonActionPerformed(evt);
            }
            else if (evt.getSource() == sendTranslationButton) {
                DevTest.this.sendTranslationButtonActionPerformed(evt);
            }
            else if (evt.getSource() == disableDelayedExitCheckBox) {
            	DevTest.this.disableDelayedExitCheckBoxActionPerformed(evt);
            }
            else if (evt.getSource() == LogActivateButton) {
                DevTest.this.LogActivateButtonActionPerformed(evt);
            }
            else if (evt.getSource() == LogDeactivateButton) {
                DevTest.this.LogDeactivateButtonActionPerformed(evt);
            }
            else if (evt.getSource() == editFileButton) {
                DevTest.this.editFileButtonActionPerformed(evt);
            }
            else if (evt.getSource() == viewLogButton) {
                DevTest.this.viewLogButtonActionPerformed(evt);
            } else if (evt.getSource() == sendTranslationButton2) {
                DevTest.this.sendTranslationButton2ActionPerformed(evt);
            }
        }

        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        /**
         * Closing the window, for example with the title-bar close button, goes through
         * closeDialog, so the F12 dispatcher is removed as well as the window disposed.
         */
        public void windowClosing(java.awt.event.WindowEvent evt) {
            if (evt.getSource() == DevTest.this) {
                DevTest.this.closeDialog(evt);
            }
        }

        public void windowDeactivated(java.awt.event.WindowEvent evt) {
        }

        public void windowDeiconified(java.awt.event.WindowEvent evt) {
        }

        public void windowIconified(java.awt.event.WindowEvent evt) {
        }

        public void windowOpened(java.awt.event.WindowEvent evt) {
            if (evt.getSource() == DevTest.this) {
                DevTest.this.formWindowOpened(evt);
            }
        }
    }

	private void disableDelayedExitCheckBoxActionPerformed(ActionEvent evt) {
		// Writes the checkbox state straight to ds; the checkbox is re-synced from ds through
		// changeListener.
		ds.setDelayedExitDisabled(disableDelayedExitCheckBox.isSelected());
	}

	private void disableTranslationUseActionPerformed(java.awt.event.ActionEvent evt) {
        // Clears only the use-translation flag; the interactive translating flag is left as it is.
        ds.setUseTranslation(false);
        // The setting is only stored here. The message tells the user it takes effect once every
        // AlroMex window is closed.
        JOptionPane.showMessageDialog(this, "Please close all AlroMex windows\n to end translation use.", "Translation will be disabled.",  JOptionPane.INFORMATION_MESSAGE);
    }

    private void enableTranslationUseActionPerformed(java.awt.event.ActionEvent evt) {
        ds.setUseTranslation(true);
        // Precondition: the owner must be a TopFrame, or the cast throws ClassCastException. The
        // dialog built by main has a plain JFrame owner, so this button cannot work there.
        TopFrame tf = (TopFrame)getParent();
        // The button is enabled only while translationLocale was non-null at the last refresh, so
        // a chosen locale is normally passed here.
        tf.selectLanguage(translationLocale);
        JOptionPane.showMessageDialog(this, "Please close all AlroMex windows\n to use translation.", "Translation will be enabled.",  JOptionPane.INFORMATION_MESSAGE);
    }

    private void enableTranslationActionPerformed(java.awt.event.ActionEvent evt) {
        // Same steps as the translation test handler, but this sets the interactive translating
        // flag. The owner must again be a TopFrame.
        ds.setTranslating(true);
        TopFrame tf = (TopFrame)getParent();
        tf.selectLanguage(translationLocale);
        JOptionPane.showMessageDialog(this, "Please close all AlroMex windows\n to start translation.", "Translation will be enabled.",  JOptionPane.INFORMATION_MESSAGE);
    }

    private void disableTranslationActionPerformed(java.awt.event.ActionEvent evt) {
        // Clears both flags with no message, which is why updateButtonStatus enables this button
        // when any translation flag is on.
        ds.setTranslating(false);
        ds.setUseTranslation(false);
    }

    /**
     * Registers the F12 dispatcher each time the dialog is shown, replacing any earlier
     * registration such as the constructor's, so it is held only once. windowOpened comes only for
     * the first show, and closeDialog removes the dispatcher, so a reopened dialog needs this.
     */
    @Override
    public void setVisible(boolean b) {
        if (b) {
            KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            fm.removeKeyEventDispatcher(translateKeyListener);
            fm.addKeyEventDispatcher(translateKeyListener);
        }
        super.setVisible(b);
    }

    private void formWindowOpened(java.awt.event.WindowEvent evt) {
    }

    private void LogDeactivateButtonActionPerformed(java.awt.event.ActionEvent evt) {
       ds.setWriteLog(false);
    }

    private void LogActivateButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ds.setWriteLog(true);
     }

    private void editFileButtonActionPerformed(java.awt.event.ActionEvent evt) {
        TextEditor.start();
    }

    private void editTranslationButtonActionPerformed(java.awt.event.ActionEvent evt) {
        new Translator().setVisible(true);
    }

    /**
     * The dispatcher is removed first so F12 stops starting picks once the dialog is gone. dispose
     * frees the window's native resources, and a later setVisible(true) registers the dispatcher
     * again.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        fm.removeKeyEventDispatcher(translateKeyListener);
        setVisible(false);
        dispose();
    }

    private void languageButtonActionPerformed(java.awt.event.ActionEvent evt) {
        selectLanguage();
    }

    private void viewLogButtonActionPerformed(java.awt.event.ActionEvent evt) {
        showErrorLog(this);
    }

    private void sendTranslationButtonActionPerformed(java.awt.event.ActionEvent evt) {
	    // Opens a PostTranslation dialog for the cached locale; the send button is enabled only
	    // when a locale exists.
	    PostTranslation post = new PostTranslation(this, true);
	    post.showLocale(translationLocale);
	}

    private void sendTranslationButton2ActionPerformed(java.awt.event.ActionEvent evt) {
	    PostLog logSend = new PostLog(this, true);
	    // Takes a snapshot of the in-memory log at the time of the click; later log entries do not
	    // reach this PostLog dialog.
	    String log = SGFUtil.getMemoryLogContent();
	    logSend.setLogText(log);
	    logSend.setVisible(true);
	}

    public Locale getTranslationLocale() {
        return translationLocale;
    }
    /**
     * Static, so it can be called with any parent component. The text area is editable by default,
     * which lets the user select and copy the log. The scroll pane's 700×400 preferred size bounds
     * the dialog, and longer logs scroll.
     */
    static public void showErrorLog(Component parent) {
        String log = SGFUtil.getMemoryLogContent();
        JTextArea ta = new JTextArea(log);
        JScrollPane scroll  = new JScrollPane(ta);
        scroll.setPreferredSize(new Dimension(700,400));
        JOptionPane.showMessageDialog(parent, scroll, "Last 50 messages", JOptionPane.INFORMATION_MESSAGE);
    }

    /* Select a translation language */
    public void selectLanguage() {
        // The picker is pre-filled with the interface locale from UserSettings, not with the
        // current translation language.
        BaseDialog langSel = new BaseDialog(this, new LanguageSelectionPanel());
        UserSettings set = UserSettings.getSettings();
        Locale orig = set.getLocale();
        langSel.putNewValue(orig);
        langSel.show();
        // Any return status other than 1 leaves ds unchanged. On acceptance the new locale reaches
        // the controls through changeListener.
        if (langSel.getReturnStatus() != 1)
            return;
        ds.setTranslationLanguage((Locale)langSel.applyToValue(null));
    }
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Opens the dialog on its own with a fresh, hidden JFrame owner. The dialog is modal, so
        // setVisible blocks until it closes.
        new DevTest(new javax.swing.JFrame(), true).setVisible(true);
    }

    /**
     * Walks str one code point at a time and treats every private-use character as a marker.
     * Utilities.getMarkedString turns each marker into a two-element array, used as storage and
     * key. A pair already in clist is skipped, so each storage/key pair appears at most once. tc
     * is recorded as the target's source; callers that pass null have no component whose text
     * could be written back. A null str adds nothing.
     */
    void getMarkings(Component tc, String str, ArrayList<TranslationTarget> clist) {

        if (str == null) return;
        for (int ct = 0; ct<str.length(); ct++) {
            int ch = str.codePointAt(ct);
            if (Character.getType(ch) == Character.PRIVATE_USE) {
                // Supplementary private-use code points (planes 15 and 16) take two chars.
                // Example: U+E000 advances the index by 1 and U+F0000 by 2, so the loop never
                // lands on a low surrogate.
                if (ch >= 65536) ct++;
                String[] val = Utilities.getMarkedString(ch);
                boolean add = true;
                for (int cc = 0; cc<clist.size(); cc++) {
                    TranslationTarget tl = clist.get(cc);
                    if (tl.getStorage().equals(val[0]) 
                        && tl.getKey().equals(val[1]))
                        add = false;
                }
                if (add) {
                    TranslationTarget tt = new TranslationTarget(val[0], val[1]);
                    tt.setSource(tc);
                    clist.add(tt);
                }
            }
        }
    }

    /**
     * Writes txt by reflection, trying a public setText(String) and then setTitle(String), which
     * covers frames and dialogs. If neither exists, nothing happens. A null component or null text
     * is a no-op, and invocation failures are only logged.
     */
    void setComponentText(Component tc, String txt) {
        if (tc == null || txt == null)
            return;
        Class c = tc.getClass();
        Class[] parameterTypes = new Class[] { "".getClass() };
        Object[] arguments = new Object[] { txt };
        try {
            try {
                Method setTextMethod = c.getMethod("setText", parameterTypes);
                setTextMethod.invoke(tc, arguments);
            } catch (NoSuchMethodException e) {
                try {
                    Method setTitleMethod = c.getMethod("setTitle", parameterTypes);
                    setTitleMethod.invoke(tc, arguments);
                } catch (NoSuchMethodException e1) {
                }
            }
        } catch (IllegalAccessException e) {
            SGFUtil.logInternal("", e);
        } catch (InvocationTargetException e) {
            SGFUtil.logInternal("", e);
        }
    }

    /**
     * Counterpart of setComponentText. It returns getText() or else getTitle(), found only among
     * public methods, and null when neither exists or the call fails. tc must not be null.
     */
    String getComponentText(Component tc) {
        Class c = tc.getClass();
        Class[] parameterTypes = new Class[] {};
        Object[] arguments = new Object[] {};
        try {
            try {
                Method getTextMethod = c.getMethod("getText", parameterTypes);
                return (String)getTextMethod.invoke(tc, arguments);
            } catch (NoSuchMethodException e) {
                try {
                    Method getTitleMethod = c.getMethod("getTitle", parameterTypes);
                    return (String)getTitleMethod.invoke(tc, arguments);
                } catch (NoSuchMethodException e1) {
                }
            }
        } catch (IllegalAccessException e) {
            SGFUtil.logInternal("", e);
        } catch (InvocationTargetException e) {
            SGFUtil.logInternal("", e);
        }
        return null;
    }

    /**
     * Recurses through the menu tree. A JMenu's sub-element is its popup menu, and a popup's
     * sub-elements are its items, so the text of every nested item is scanned.
     */
    void collectMenuMarkings(MenuElement m, ArrayList<TranslationTarget> clist) {
            MenuElement[] c = m.getSubElements();
            for (int ct = 0; ct < c.length; ct++) {
                if (c[ct] instanceof Component) {
                    Component jc = (Component) c[ct];
                    getMarkings(jc, getComponentText(jc), clist);
                }
                if (c[ct] instanceof JMenu)
                    collectMenuMarkings((JMenu) c[ct], clist);
                else if (c[ct] instanceof javax.swing.JPopupMenu)
                    collectMenuMarkings((javax.swing.JPopupMenu) c[ct], clist);
            }
    }
    
    /**
     * Search in stages. First it scans the clicked component's own text plus any contents its type
     * adds. If that finds nothing, it climbs the parent chain and returns at the first ancestor
     * whose text has markers, the first titled border, or the first non-null popup menu. The
     * result may be empty but is never null.
     */
    ArrayList<TranslationTarget> getComponentMarkings(Component tc) {
        ArrayList<TranslationTarget> clist = new ArrayList<TranslationTarget>();
        getMarkings(tc, getComponentText(tc), clist);
        if (tc instanceof JMenu) {
            JMenu m = (JMenu)tc;
            collectMenuMarkings(m, clist);
        } else if (tc instanceof JPopupMenu) {
            JPopupMenu m = (JPopupMenu)tc;
            collectMenuMarkings(m, clist);
        } else if (tc instanceof JTabbedPane) {
            JTabbedPane tp = (JTabbedPane)tc;
            // Every tab title is scanned, not just the clicked tab, with the tabbed pane as the
            // source.
            for (int ct = 0; ct<tp.getTabCount(); ct++) {
                getMarkings(tp, tp.getTitleAt(ct), clist);
            }
        } else if (tc instanceof JTable) {
            JTable tb = (JTable)tc;
            // Each cell is rendered through its own renderer as unselected and unfocused so its
            // displayed text can be read. Example: 3 columns by 100 rows means 300 renderer calls.
            for (int cc = 0; cc<tb.getColumnCount(); cc++) {
                for (int cr = 0; cr < tb.getRowCount(); cr++) {
                    TableCellRenderer v = tb.getCellRenderer(cr, cc);
                    Component tcr = v.getTableCellRendererComponent(tb, tb.getValueAt(cr, cc), false, false, cr, cc);
                    getMarkings(null, getComponentText(tcr), clist);
                }
            }
        } else if (tc instanceof JTableHeader) {
            JTableHeader th = (JTableHeader)tc;
            TableColumnModel tcm = th.getColumnModel();
            for (int cc = 0; cc < tcm.getColumnCount(); cc++) {
                Object v = tcm.getColumn(cc).getHeaderValue();
                if (v != null) getMarkings(null, v.toString(), clist);
            }
        }
        // Climbing the parents lets a click on a combo box's inner button or editor still scan
        // every item in the combo's model. When tc itself is a JList, every list element is
        // scanned; repeats are dropped by getMarkings.
        for(Component pc = tc; pc != null; pc = pc.getParent()) {
            if (pc instanceof JComboBox) {
                JComboBox c = (JComboBox)pc;
                ComboBoxModel cbm = c.getModel();
                for (int ct = 0; ct < cbm.getSize(); ct++) {
                    getMarkings(null, cbm.getElementAt(ct).toString(), clist);
                }
            } else if (tc instanceof JList) {
                JList c = (JList)tc;
                ListModel lm = c.getModel();
                for (int ct = 0; ct < lm.getSize(); ct++) {
                    getMarkings(null, lm.getElementAt(ct).toString(), clist);
                }
            }
        }        
        // Any markers found in the first two stages end the search before the fallback walk.
        if (!clist.isEmpty())
            return clist;
        // Example: a label with no markers inside a panel with a titled border. The label gives no
        // text marks, has no titled border and no public getPopupMenu, so the walk moves to the
        // panel. The panel has no public getText or getTitle, so its titled border is scanned and
        // the result is returned.
        for(Component pc = tc; pc != null; pc = pc.getParent()) {
            getMarkings(pc, getComponentText(pc), clist);
            if (!clist.isEmpty())
                return clist;
            if (pc instanceof JComponent) {
                JComponent c = (JComponent)pc;
                Border b = c.getBorder();
                if (b instanceof javax.swing.border.TitledBorder) {
                    javax.swing.border.TitledBorder tb = (javax.swing.border.TitledBorder)b;
                    getMarkings(null, tb.getTitle(), clist);
                    // Returns at the first titled border even when its title holds no markers.
                    return clist;
                }
            }
            Class cl = pc.getClass();
            Class[] parameterTypes = new Class[] {};
            Object[] arguments = new Object[] {};
            try {
                // Found by reflection, so any component with a public getPopupMenu(), such as
                // JMenu, hands the search over to that popup.
                Method getPopupMenuMethod = cl.getMethod("getPopupMenu", parameterTypes);
                JPopupMenu popup = (JPopupMenu)getPopupMenuMethod.invoke(pc, arguments);
                // A null popup does not stop the search; the walk moves on to the parent.
                if (popup == null) continue;
                return getComponentMarkings(popup);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
                SGFUtil.logInternal("", e);
            } catch (InvocationTargetException e) {
                SGFUtil.logInternal("", e);
            }
        }
        return clist;
    }

    /**
     * Logs each target through SGFUtil.printLog before handing the list on.
     */
    private ArrayList<TranslationTarget> collectTarget(Component tc) {
        ArrayList<TranslationTarget> clist = getComponentMarkings(tc);
        if (clist == null) return null;
        for (int ct = 0; ct < clist.size(); ct++) {
            TranslationTarget val = clist.get(ct);
            SGFUtil.printLog(val.toString());
        }
        return clist;
    }
    
    /**
     * An empty list opens nothing.
     */
    void translateString(Dialog dlg, Component tc) {
        ArrayList<TranslationTarget> clist = collectTarget(tc);
        if (clist.size() > 0) {
            // The dialog is reused only when its parent equals dlg; otherwise a new modal
            // TranslateText is created, owned by dlg or with a null frame owner.
            if (translateTextDialog == null 
                || translateTextDialog.getParent() != dlg) {
                if (dlg != null)
                    translateTextDialog = new TranslateText(dlg, true);
                else 
                    translateTextDialog = new TranslateText((java.awt.Frame)null, true);
            }
            // Passes this DevTest and the targets; the dialog is modal, so setVisible blocks until
            // the user closes it.
            translateTextDialog.setEditTarget(this, clist);
            translateTextDialog.setVisible(true);
        }
    }
}
