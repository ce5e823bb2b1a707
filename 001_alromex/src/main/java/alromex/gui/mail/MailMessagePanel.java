/*
 * Swing form that edits the recipient, subject and body of an outgoing mail and exchanges them
 * with a Properties object under the keys to, topic and message. A dialog host passes the
 * Properties in through putNewValue and reads the fields back with applyToValue.
 * MailUtil.showMessage shows this panel without calling putNewValue, so the user starts from the
 * defaults set in initComponents, and it then applies the fields to a fresh Properties. The
 * settings button opens MailUtil.showConfig, which edits and saves the shared mail-session
 * settings separately from these three values.
 */
package alromex.gui.mail;

import alromex.gui.editor.BaseDialogContent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * GUI to prompt message parameters before sending the game.
 */
public class MailMessagePanel extends JPanel implements BaseDialogContent {

	@Override
	public void putNewValue(Object val) {
		// A value that is not a Properties throws ClassCastException. A missing key becomes an
		// empty string, so calling this replaces the "Go Game" and attachment-message defaults set
		// in initComponents.
		Properties p = (Properties) val;
		toTextField.setText(p.getProperty("to", "")); //NON-NLS
		topicTextField.setText(p.getProperty("topic", "")); //NON-NLS
		messageTextArea.setText(p.getProperty("message", "")); //NON-NLS
		
	}

	@Override
	public Object applyToValue(Object val) {
		Properties p = (Properties) val;
		// Writes into the caller's own object and returns it, so the caller's Properties changes
		// in place. The raw field text is stored, including an empty string.
		p.put("to", toTextField.getText()); //NON-NLS
		p.put("topic", topicTextField.getText()); //NON-NLS
		p.put("message", messageTextArea.getText()); //NON-NLS
		return p;
	}

	/**
	 * No reset behaviour: the fields keep whatever text they currently hold.
	 */
	@Override
	public void resetValue() {
	}

	@Override
	public String getDialogHelpID() {
		return null;
	}

	@Override
	public String getDialogTitle() {
		return "Mail settings"; //NON-NLS
	}

	
    /**
     * The fields must exist before putNewValue or applyToValue run, because both dereference them
     * without null checks.
     */
    public MailMessagePanel() {
        initComponents();
    }

            
    private void initComponents() {

        // Every component is created before the layout below, which refers to all of them.
        jLabel1 = new JLabel();
        toTextField = new JTextField();
        jLabel2 = new JLabel();
        topicTextField = new JTextField();
        jLabel3 = new JLabel();
        settingButton = new JButton();
        jScrollPane1 = new JScrollPane();
        messageTextArea = new JTextArea();

        // A single listener serves the panel and dispatches on the event source.
        FormListener formListener = new FormListener();

        jLabel1.setText("Mail to"); //NON-NLS

        jLabel2.setText("Topic"); //NON-NLS

        // Default subject. It survives only when putNewValue is not called.
        topicTextField.setText("Go Game"); //NON-NLS

        jLabel3.setText("Message"); //NON-NLS

        settingButton.setText("settings..."); //NON-NLS
        settingButton.addActionListener(formListener);

        // Twenty columns by five rows set the preferred size. Line wrap folds long lines instead
        // of scrolling sideways.
        messageTextArea.setColumns(20);
        messageTextArea.setLineWrap(true);
        messageTextArea.setRows(5);
        messageTextArea.setText("Game included as attachment."); //NON-NLS
        // The layout adds the scroll pane, not the text area itself.
        jScrollPane1.setViewportView(messageTextArea);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, the labels share one column with a preferred width of 73, and the fields
        // share the next with 324, and both can grow. The scroll pane spans both columns. A gap
        // with zero minimum and unbounded maximum pushes the button to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(topicTextField, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                            .addComponent(toTextField, GroupLayout.Alignment.TRAILING)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(settingButton)))
                .addContainerGap())
        );
        // Vertically, a fixed 21-pixel top gap comes first and each label/field pair is aligned on
        // its baseline. The text fields are pinned to their preferred height, so only the scroll
        // pane (preferred 95) takes extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(toTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(topicTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(settingButton)
                .addContainerGap())
        );
    }


    // Code for dispatching events from components to event handlers.

    private class FormListener implements ActionListener {
        FormListener() {}
        public void actionPerformed(ActionEvent evt) {
            // Only the settings button registers this listener, so any other source is ignored.
            if (evt.getSource() == settingButton) {
                MailMessagePanel.this.settingButtonActionPerformed(evt);
            }
        }
    }

	private void settingButtonActionPerformed(ActionEvent evt) {
		// showConfig uses this panel's window as owner when it is a Dialog. On OK it saves the
		// shared settings file. Its boolean result is discarded and the fields here are untouched.
		MailUtil.showConfig(this);
	}


    // Variables declaration
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JTextArea messageTextArea;
    private JButton settingButton;
    private JTextField toTextField;
    private JTextField topicTextField;
    // End of variables declaration
}
