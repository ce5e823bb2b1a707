package alromex.gui.mail;

import alromex.gui.FileOperations;
import alromex.gui.GuiUtil;
import alromex.gui.editor.BaseDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import net.alromex.sgf.SGFFile;

/**
 * Mailing support.
 */
public class MailUtil {
	
	/**
	 * Shared by every mailing and passed directly as JavaMail session properties, so keys such as
	 * mail.smtp.user must use JavaMail names.
	 */
	static Properties settings = new Properties();
	static final String fileName = "javamail.cfgx"; //NON-NLS

	/**
	 * A missing or unreadable file is ignored. Loaded entries are added to the current table
	 * without clearing it, so keys already in memory survive.
	 */
	private static void loadSettings() {
		File f = new File(GuiUtil.getConfDir(), fileName);
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f), 512);
			settings.loadFromXML(in);
		} catch (IOException ex) {
		} finally {
			if (in!=null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}		
	}
	
	/**
	 * Write errors are swallowed, so the caller cannot tell whether the file was written.
	 */
	private static void saveSettings() {
		File f = new File(GuiUtil.getConfDir(), fileName);
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(f), 512);
			settings.storeToXML(out, fileName);
		} catch (IOException ex) {
		} finally {
			if (out!=null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}		
	}
	

	/**
	 * Returns true only when the dialog is confirmed, after the settings are applied and saved; a
	 * cancel leaves settings untouched. The owner's window becomes the parent only when it is a
	 * Dialog.
	 */
	public static boolean showConfig(Component owner) {
		MailSettingPanel setupPanel = new MailSettingPanel();			  
		final Window w = owner != null ? SwingUtilities.getWindowAncestor(owner) : null;
		final BaseDialog settingsDialog = (w instanceof Dialog) ?
            new BaseDialog((Dialog) w, setupPanel) :
            new BaseDialog((Dialog) null, setupPanel);  
		settingsDialog.putNewValue(settings);
        settingsDialog.show();
		if (settingsDialog.getReturnStatus()!=1) {
			return false;
		}
		settingsDialog.applyToValue(settings);
		saveSettings();
		return true;
	}

	/**
	 * The fields are copied into prop even when the dialog is cancelled, so callers must check the
	 * return value before using them.
	 */
	public static boolean showMessage(Properties prop) {
		MailMessagePanel setupPanel = new MailMessagePanel();			  
		final BaseDialog messageDialog = new BaseDialog((Frame) null, setupPanel);
		messageDialog.show();
		messageDialog.applyToValue(prop);
		return messageDialog.getReturnStatus()==1;
	}
	
	
	public static void saveAndMail(FileOperations fileOps, SGFFile sgf) {
		// Settings are reloaded from file on every call. Fewer than three entries counts as
		// unconfigured and opens the settings dialog before the message dialog.
		loadSettings();
		if (fileOps.saveFile(false, true)) {
			// game is known to be saved!
			if (settings.size()<3) {
				// configure mail settings
				if (!showConfig(null)) {
					return;
				}
			}
			Properties prop = new Properties();
			// configure to, topic and message
			if (!showMessage(prop)) {
				return;
			}
				// Only MessagingException is reported to the user, and that includes a malformed
				// recipient address. Other exceptions propagate.
				try {
					String toTxt = prop.getProperty("to"); //NON-NLS
					mail(sgf.getFile(), toTxt, prop.getProperty("topic"), prop.getProperty("message")); //NON-NLS
					JOptionPane.showMessageDialog(null, "Game mailed to " + toTxt, "Mail sent", JOptionPane.INFORMATION_MESSAGE); //NON-NLS
				} catch (MessagingException mex) {
					mex.printStackTrace();
					JOptionPane.showMessageDialog(null, mex.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE); //NON-NLS
				}
		}
	}
	
	/**
	 * Query for a password to log in.
	 * @param username accepted username
	 * @return authorization data to log in, or <code>null</code> in case of abort.
	 */
	public static PasswordAuthentication askPassword(String username) {
		// Returns null when the dialog is cancelled or closed. The password is copied into a
		// String.
		JPasswordField pf = new JPasswordField();
		int option = JOptionPane.showConfirmDialog(null, pf, "Enter eMail Password:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE); //NON-NLS
		if (option == JOptionPane.OK_OPTION) {
		  char[] password = pf.getPassword();
		  return new PasswordAuthentication(username, new String(password));
		}
		return null;
	}
	
	/**
	 * Send message and an attached file to the specified mail.
	 * @param file to attach
	 * @param to mail address destination
	 * @param subject message topic
	 * @param msg message body
	 * @throws MessagingException if the method cannot send the message.
	 */
    public static void mail(File file, String to, String subject, String msg) throws MessagingException {
        
        // Get a session object that asks for the password when needed.
    	final Session session = Session.getInstance(settings, new Authenticator() {
    		// JavaMail calls this when the server asks for authentication, so a password prompt
    		// may appear during Transport.send.
    		protected PasswordAuthentication getPasswordAuthentication() {
    			return askPassword(settings.getProperty("mail.smtp.user")); //NON-NLS
    		}
    	});
    	
        // Create a default MimeMessage object.
        MimeMessage message = new MimeMessage(session);

        // Set To: header field of the header.
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));

        // Set Subject: header field
        message.setSubject(subject);

        // Create the message part 
        BodyPart messageBodyPart = new MimeBodyPart();

        // Fill the message
        messageBodyPart.setText(msg);

        // Create a multipart message
        Multipart multipart = new MimeMultipart();

        // Set text message part
        multipart.addBodyPart(messageBodyPart);

        // Part two is attachment
        messageBodyPart = new MimeBodyPart();
        // The attachment is read from disk when sent and is named after the file, which
        // saveAndMail saved just before.
        DataSource source = new FileDataSource(file);
        messageBodyPart.setDataHandler(new DataHandler(source));
        messageBodyPart.setFileName(file.getName());
        multipart.addBodyPart(messageBodyPart);

        // Set the complete message parts
        message.setContent(multipart);

        // Send message
        Transport.send(message);
        System.out.println("Sent message successfully...."); //NON-NLS
        }
}
