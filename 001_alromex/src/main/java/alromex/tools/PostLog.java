/*
 * A dialog that sends the current log text as an uploaded text file, preceded by the name, email
 * and notes the user enters. The log must be set with setLogText before OK is pressed, or only the
 * header lines are sent. OK builds the upload, sends it with the program version as a form
 * parameter, and shows either the server reply or the error. The dialog closes in both cases, and
 * Cancel or the close button just disposes it.
 */
package alromex.tools;

import alromex.gui.GuiUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JOptionPane;

import net.alromex.sgf.SGFUtil;

public class PostLog extends javax.swing.JDialog {

    /**
     * Starts empty, so OK without a prior setLogText sends only the header lines.
     */
    String log = "";

    /**
     * The two constructors differ only in their owner type.
     */
    public PostLog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public PostLog(javax.swing.JDialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel3 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        emailTextField = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        notesTextField = new javax.swing.JTextField();

        FormListener formListener = new FormListener();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Send Translation");
        // The text starts with <html>, so Swing renders it as HTML: the newlines are ignored and
        // <br> breaks the lines.
        jLabel4.setText("<html><b>Log sending</b>\nThis is intended for sending logs for trouble shooting AlroMex2.\n<br>\nIf you want to have response from me, please include name and email address.\n<br>\n");
        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Holds the header label at its preferred width and lets the right-hand gap absorb extra
        // width.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 473, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(18, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The header goes at PAGE_START, the buttons at SOUTH and the form at CENTER, so any extra
        // height goes to the form panel.
        getContentPane().add(jPanel3, java.awt.BorderLayout.PAGE_START);
        // Right-aligns the buttons, with OK before Cancel.
        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        okButton.setText("OK");
        // Both buttons share one FormListener, which dispatches by event source.
        okButton.addActionListener(formListener);
        jPanel1.add(okButton);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(formListener);
        jPanel1.add(cancelButton);
        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);
        jLabel2.setText("Name");
        jLabel3.setText("email");
        jLabel5.setText("Notes");
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Each row pairs a label with a field. The fields can stretch up to Short.MAX_VALUE with
        // the dialog width, while the labels keep their natural size.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel2)
                        .add(37, 37, 37)
                        .add(nameTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel3)
                        .add(38, 38, 38)
                        .add(emailTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel5)
                        .add(36, 36, 36)
                        .add(notesTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Rows are aligned on the baseline so the label text lines up with the field text.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(nameTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(emailTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(notesTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(45, Short.MAX_VALUE))
        );
        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);
        // Sizes the dialog to the preferred sizes set above, so it has to run after every
        // component is added.
        pack();
    }//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField emailTextField;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JTextField notesTextField;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
    // listener implementation
    private class FormListener implements java.awt.event.ActionListener {

        FormListener() {
        }

        /**
         * Compares the event source by identity with the two button fields; any other source is
         * ignored.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == okButton) {
                PostLog.this.okButtonActionPerformed(evt);
            } else if (evt.getSource() == cancelButton) {
                PostLog.this.cancelButtonActionPerformed(evt);
            }
        }
    }

    /**
     * Hides the dialog and then releases its window without sending anything.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * The only form parameter is name: the version with every dot replaced by x and a v in front,
     * so 2.3.1 becomes v2x3x1. The body is encoded in the platform default charset, while the
     * reply is decoded as UTF-8. A null reply shows nothing. An IOException shows an error box and
     * logs a warning.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            String name = "v"+GuiUtil.getVersion().replace(".","x");
            params.put("name",name);
            Properties prop = new Properties();
            prop.put("name", nameTextField.getText());
            prop.put("email", emailTextField.getText());
            prop.put("notes", notesTextField.getText());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStreamWriter out = new OutputStreamWriter(bos);
            out.write("log from " + nameTextField.getText() + " " + emailTextField.getText() + "\n");
            out.write("Notes " + notesTextField.getText() + "\n");
            out.write(log);
            // Flushes and closes before toByteArray so that buffered characters reach bos.
            out.flush();
            out.close();
            FileUpload req = new FileUpload("http://logs.example/translation/feedback.php5", params, "feedback", "feedback.txt", "text", bos.toByteArray());
            byte[] res = req.send();
            if (res != null) {
                String reponse = new String(res, "UTF-8");
                // Here 1 and 0 are JOptionPane's INFORMATION_MESSAGE and ERROR_MESSAGE values.
                JOptionPane.showMessageDialog(this, reponse, "Server response",1);
                SGFUtil.logInfo("Sending log: " + reponse);
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, "Error sending log "+ ex, "Sending failed",0);
            SGFUtil.logWarning("Sending log",ex);
        }
        setVisible(false);
        dispose();
    }

    /**
     * Keeps only the last 100000 characters, so the newest part of a long log is sent. A
     * 150000-character text keeps characters 50000 onward. A null txt throws NullPointerException.
     */
    public void setLogText(String txt) {
        if (txt.length() > 100000) {
            txt = txt.substring(txt.length() - 100000);
        }
        log = txt;
    }
}
