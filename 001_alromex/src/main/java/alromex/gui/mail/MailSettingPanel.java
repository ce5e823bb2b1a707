/*
 * Shows JavaMail SMTP settings from a Properties object in a grid of labelled text fields and
 * check boxes, and writes the edits back into that same object. putNewValue fills every control
 * from the keys, and applyToValue copies the controls back. resetValue calls putNewValue with an
 * empty Properties, so the default values come from one place. Any value that is not a Properties
 * fails the cast in both methods.
 */
package alromex.gui.mail;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * GUI to set up the mail server used to send games. The value is the JavaMail session
 * Properties (MailUtil.settings); the password is not stored, it is asked for when sending.
 */
public class MailSettingPanel extends JPanel implements BaseDialogContent {

	private static final String HOST = "mail.smtp.host"; //NON-NLS
	private static final String PORT = "mail.smtp.port"; //NON-NLS
	private static final String USER = "mail.smtp.user"; //NON-NLS
	private static final String FROM = "mail.from"; //NON-NLS
	private static final String AUTH = "mail.smtp.auth"; //NON-NLS
	private static final String STARTTLS = "mail.smtp.starttls.enable"; //NON-NLS
	private static final String SSL = "mail.smtp.ssl.enable"; //NON-NLS

	/**
	 * Shown when the port key is absent, for example after resetValue. Because the field is then
	 * not empty, applyToValue stores "25" as an explicit entry.
	 */
	private static final String DEFAULT_PORT = "25"; //NON-NLS

	private final JTextField hostTextField = new JTextField(25);
	private final JTextField portTextField = new JTextField(6);
	private final JTextField fromTextField = new JTextField(25);
	private final JTextField userTextField = new JTextField(25);
	private final JCheckBox authCheckBox = new JCheckBox();
	private final JCheckBox startTlsCheckBox = new JCheckBox();
	private final JCheckBox sslCheckBox = new JCheckBox();

	public MailSettingPanel() {
		setLayout(new GridBagLayout());
		addRow(0, "MAILSET_HOST", hostTextField);
		addRow(1, "MAILSET_PORT", portTextField);
		addRow(2, "MAILSET_FROM", fromTextField);
		addRow(3, "MAILSET_USER", userTextField);
		authCheckBox.setText(EditUtil.getString("MAILSET_AUTH"));
		startTlsCheckBox.setText(EditUtil.getString("MAILSET_STARTTLS"));
		sslCheckBox.setText(EditUtil.getString("MAILSET_SSL"));
		addRow(4, null, authCheckBox);
		addRow(5, null, startTlsCheckBox);
		addRow(6, null, sslCheckBox);
	}

	/** A field with its label (key of the label text, null for none) in one row. */
	private void addRow(int row, String labelKey, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		if (labelKey != null) {
			JLabel label = new JLabel(EditUtil.getString(labelKey));
			label.setLabelFor(field);
			c.gridx = 0;
			c.gridy = row;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(5, 5, 0, 5);
			add(label, c);
		}
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		// Text fields stretch across the free width, except the six-column port field, which keeps
		// its preferred size. Check boxes never stretch.
		c.fill = (field instanceof JTextField) && (field != portTextField)
				? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		// Only column 1 gets a weight, so all extra width goes to the fields and the labels in
		// column 0 keep their own width.
		c.weightx = 1.0;
		c.insets = new Insets(5, 0, 0, 5);
		add(field, c);
	}

	@Override
	public void putNewValue(Object val) {
		Properties p = (Properties) val;
		hostTextField.setText(p.getProperty(HOST, ""));
		portTextField.setText(p.getProperty(PORT, DEFAULT_PORT));
		fromTextField.setText(p.getProperty(FROM, ""));
		userTextField.setText(p.getProperty(USER, ""));
		// Boolean.parseBoolean returns false for a missing key or for any text other than "true"
		// (ignoring case), so such boxes show unchecked.
		authCheckBox.setSelected(Boolean.parseBoolean(p.getProperty(AUTH)));
		startTlsCheckBox.setSelected(Boolean.parseBoolean(p.getProperty(STARTTLS)));
		sslCheckBox.setSelected(Boolean.parseBoolean(p.getProperty(SSL)));
	}

	/** Writes the fields into the Properties; an empty field removes its entry. */
	@Override
	public Object applyToValue(Object val) {
		Properties p = (Properties) val;
		setText(p, HOST, hostTextField);
		setText(p, PORT, portTextField);
		setText(p, FROM, fromTextField);
		setText(p, USER, userTextField);
		// Check boxes are always written as "true" or "false" and never removed, unlike the text
		// fields.
		p.setProperty(AUTH, Boolean.toString(authCheckBox.isSelected()));
		p.setProperty(STARTTLS, Boolean.toString(startTlsCheckBox.isSelected()));
		p.setProperty(SSL, Boolean.toString(sslCheckBox.isSelected()));
		return p;
	}

	private static void setText(Properties p, String key, JTextField field) {
		String txt = field.getText().trim();
		// A field holding only spaces trims to empty, so its key is removed rather than stored
		// blank. With the port key removed, putNewValue shows 25 again next time.
		if (txt.length() == 0) {
			p.remove(key);
		} else {
			p.setProperty(key, txt);
		}
	}

	/** Clears the server settings. */
	@Override
	public void resetValue() {
		// An empty Properties leaves every text field empty, sets the port to 25 and unchecks all
		// boxes.
		putNewValue(new Properties());
	}

	@Override
	public String getDialogHelpID() {
		return null;
	}

	@Override
	public String getDialogTitle() {
		return EditUtil.getString("MAILSET_CAP");
	}
}
