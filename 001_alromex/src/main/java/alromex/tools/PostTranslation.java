/*
 * Reads the translation files kept for one locale from the configuration folder and shows them
 * read-only. On OK it sends them, with the user's name, email and notes, as a single UTF-8 text
 * file through a FileUpload multipart POST. The dialog is meant to be built and then given to
 * showLocale. showLocale sets the locale that the OK handler later writes, and either disposes the
 * dialog early or makes it visible. Both buttons hide and dispose the dialog. OK does so also
 * after a failed send, once the error has been shown.
 */
package alromex.tools;

import alromex.gui.GuiUtil;
import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.alromex.sgf.SGFUtil;

/**
 * Dialog that takes name, email and notes and uploads them together with the strings translated
 * for one locale. The translated strings are the files that Utilities.setTranslatedString keeps
 * per storage in the configuration folder, &lt;storage name&gt;_&lt;locale&gt;.properties; they
 * are shown before sending.
 */
public class PostTranslation extends javax.swing.JDialog {

    /**
     * The locale whose translations are shown and sent; set by showLocale.
     */
    Locale locale;

    /**
     * Only builds the components; nothing is read and the dialog stays hidden until showLocale is
     * called.
     */
    public PostTranslation(DevTest parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        JPanel infoPanel = new JPanel(new BorderLayout());
        JPanel fieldPanel = new JPanel(new GridBagLayout());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JLabel infoLabel = new JLabel();
        nameTextField = new JTextField(30);
        emailTextField = new JTextField(30);
        notesTextField = new JTextField(30);
        translationText = new JTextArea();
        okButton = new JButton();
        cancelButton = new JButton();

        // A single listener serves both buttons and tells them apart by event source.
        FormListener formListener = new FormListener();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Send Translation");
        infoLabel.setText("<html><b>Translation sending</b><br>The strings below are sent to the AlroMex author.<br>If you want to have response from me, please include name and email address.<br>");
        infoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
        infoPanel.add(infoLabel, BorderLayout.NORTH);

        // Rows 0 to 2 of the grid, each a label with its field.
        addField(fieldPanel, 0, "Name", nameTextField);
        addField(fieldPanel, 1, "email", emailTextField);
        addField(fieldPanel, 2, "Notes", notesTextField);
        infoPanel.add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(infoPanel, BorderLayout.NORTH);

        // Read-only, so the text sent on OK is exactly the text read from the files.
        translationText.setEditable(false);
        JScrollPane scroll = new JScrollPane(translationText);
        scroll.setPreferredSize(new Dimension(500, 300));
        getContentPane().add(scroll, BorderLayout.CENTER);

        okButton.setText("OK");
        okButton.addActionListener(formListener);
        buttonPanel.add(okButton);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(formListener);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    /**
     * The label sits in column 0, aligned left. The field in column 1 fills horizontally with
     * weightx 1.0, so any extra width of the dialog goes to the fields.
     */
    private void addField(JPanel panel, int row, String label, JTextField field) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(2, 10, 2, 10);
        panel.add(new JLabel(label), gc);
        gc = new GridBagConstraints();
        gc.gridx = 1;
        gc.gridy = row;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        gc.insets = new Insets(2, 0, 2, 10);
        panel.add(field, gc);
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField emailTextField;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JTextField notesTextField;
    private javax.swing.JButton okButton;
    private javax.swing.JTextArea translationText;

    private class FormListener implements java.awt.event.ActionListener {

        FormListener() {
        }

        /**
         * Events from any other source are ignored.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == okButton) {
                PostTranslation.this.okButtonActionPerformed(evt);
            } else if (evt.getSource() == cancelButton) {
                PostTranslation.this.cancelButtonActionPerformed(evt);
            }
        }
    }

    /**
     * Shows the translations of loc and lets the user send them. With no translated strings for
     * loc the user is told so and nothing is shown.
     */
    public void showLocale(Locale loc) {
        // Stored before reading so the OK handler can name the locale. On a read error or an empty
        // result the dialog is disposed without ever being shown.
        locale = loc;
        String txt;
        try {
            txt = getTranslationText(loc);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(getOwner(), "Error reading translation "+ ex, "Send Translation", JOptionPane.ERROR_MESSAGE);
            SGFUtil.logWarning("Reading translation", ex);
            dispose();
            return;
        }
        // Empty means no storage of the locale had a file, since every file found adds at least
        // its header line.
        if (txt.length() == 0) {
            JOptionPane.showMessageDialog(getOwner(), "No translated strings found for " + loc + ".", "Send Translation", JOptionPane.INFORMATION_MESSAGE);
            dispose();
            return;
        }
        setTitle("Send Translation " + loc);
        translationText.setText(txt);
        translationText.setCaretPosition(0);
        // For a dialog created modal, this call returns only after the dialog is closed.
        setVisible(true);
    }

    /**
     * The translation files of loc, one after another in storage order, each headed by a line
     * "### &lt;file name&gt;". Storages without a file are left out, so the result is empty when
     * nothing has been translated.
     */
    static String getTranslationText(Locale loc) throws IOException {
        // Only the storage names, the map's keys, are used. They are sorted so the files come in
        // the same order each time, whatever the map's iteration order.
        HashMap<String, HashMap<String, String>> dist = Utilities.getDistributedStrings(loc);
        ArrayList<String> storages = new ArrayList<String>(dist.keySet());
        Collections.sort(storages);
        StringBuilder sb = new StringBuilder();
        for (String storage : storages) {
            // Keeps the part after the last '/'. For storage "alromex/text/FormatText" and locale
            // de_DE the file read is FormatText_de_DE.properties in the configuration folder.
            String name = storage.substring(storage.lastIndexOf('/') + 1);
            File f = new File(GuiUtil.getConfDir(), name + "_" + loc + ".properties");
            if (!f.exists())
                continue;
            sb.append("### ").append(f.getName()).append('\n');
            // The whole file is decoded as UTF-8.
            sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            // The buffer is never empty here, because a header was just appended. The newline
            // makes the next header start on its own line.
            if (sb.charAt(sb.length() - 1) != '\n')
                sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * Nothing is sent; the dialog is just closed.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            // The same version name as PostLog sends, dots replaced by 'x'.
            String name = "v"+GuiUtil.getVersion().replace(".","x");
            // For version 1.2.3 the name is v1x2x3. It is the only plain form field of the upload.
            params.put("name",name);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Translations hold characters of any script, so the upload is UTF-8.
            OutputStreamWriter out = new OutputStreamWriter(bos, StandardCharsets.UTF_8);
            // First line: the locale, then the name and email joined by spaces, even when they are
            // empty. Then the notes line, and then the shown translation text unchanged.
            out.write("translation " + locale + " from " + nameTextField.getText() + " " + emailTextField.getText() + "\n");
            out.write("Notes " + notesTextField.getText() + "\n");
            out.write(translationText.getText());
            out.flush();
            out.close();
            // The text is sent as a file part named "feedback" with file name
            // translation_<locale>.txt, for example translation_de_DE.txt.
            FileUpload req = new FileUpload("http://logs.example/translation/feedback.php5", params, "feedback", "translation_" + locale + ".txt", "text/plain; charset=UTF-8", bos.toByteArray());
            byte[] res = req.send();
            if (res != null) {
                // The server's reply is shown to the user and logged as UTF-8 text.
                String reponse = new String(res, "UTF-8");
                JOptionPane.showMessageDialog(this, reponse, "Server response", JOptionPane.INFORMATION_MESSAGE);
                SGFUtil.logInfo("Sending translation: " + reponse);
            }
        } catch (IOException ex) {
            // Covers both an HTTP error status and a failed connection, which send reports as
            // IOException.
            JOptionPane.showMessageDialog(this, "Error sending translation "+ ex, "Sending failed", JOptionPane.ERROR_MESSAGE);
            SGFUtil.logWarning("Sending translation",ex);
        }
        // Reached after both success and failure, so the dialog always closes once OK is pressed.
        setVisible(false);
        dispose();
    }
}
