/*
 * Shows an about dialog with a splash panel above a white panel that holds the Java runtime
 * version, buttons opening the license and contributions texts, and an OK button. initComponents
 * builds the layout and wires one FormListener to every button and to window events, and the
 * listener dispatches to the handlers by event source. Both OK and the window close control hide
 * and dispose the dialog.
 */
package alromex.gui.util;

import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutBox extends JDialog {
	private JButton contributionButton;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel javaVersion;
	private JButton licenseButton;
	private JButton okButton;
	private SplashPanel splashPanel;

	public AboutBox(Frame parent) {
		super(parent, Utilities.getString("ABOUT_CAP"));
		initComponents();
		// Replaces the placeholder text set in initComponents, then packs again so the dialog fits
		// the longer label.
		javaVersion.setText("Java version: " + System.getProperty("java.runtime.version"));
		pack();
	}

	/**
	 * Puts the splash panel in the centre and a white GridBag panel at the south, with the version
	 * label, the button row and the OK button in rows 1 to 3, each spanning two columns.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		splashPanel = new SplashPanel();
		jPanel2 = new JPanel();
		javaVersion = new JLabel();
		jPanel1 = new JPanel();
		licenseButton = new JButton();
		contributionButton = new JButton();
		okButton = new JButton();

		FormListener formListener = new FormListener();

		addWindowListener(formListener);

		splashPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);
		// Font style 0 is Font.PLAIN.
		splashPanel.setFont(new Font("Dialog", 0, 11));
		getContentPane().add(splashPanel, BorderLayout.CENTER);

		jPanel2.setBackground(Color.white);
		jPanel2.setLayout(new GridBagLayout());

		javaVersion.setHorizontalAlignment(SwingConstants.CENTER);
		javaVersion.setText("Java");
		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		jPanel2.add(javaVersion, gridBagConstraints);

		jPanel1.setOpaque(false);
		// One row with as many columns as buttons, 30 pixels apart horizontally; the panel is not
		// opaque, so the white background shows between the buttons.
		jPanel1.setLayout(new GridLayout(1, 0, 30, 10));

		licenseButton.setText(Utilities.getString("LICENSE_SEE_TEXT"));
		licenseButton.addActionListener(formListener);
		jPanel1.add(licenseButton);

		contributionButton.setText(Utilities.getString("LICENSE_SEE_CONTRIBUTIONS"));
		contributionButton.addActionListener(formListener);
		jPanel1.add(contributionButton);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		jPanel2.add(jPanel1, gridBagConstraints);

		okButton.setText(Utilities.getString("DIALOG_OK"));
		okButton.addActionListener(formListener);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		jPanel2.add(okButton, gridBagConstraints);

		getContentPane().add(jPanel2, BorderLayout.SOUTH);

		pack();
	}//GEN-END:initComponents

    /**
     * A single listener for all controls: action events are routed by comparing the source with
     * each button, and windowClosing is the only window event that does anything.
     */
    private class FormListener implements ActionListener, WindowListener {
        FormListener() {}
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == okButton) {
                AboutBox.this.okButtonActionPerformed(evt);
            }
            else if (evt.getSource() == licenseButton) {
                AboutBox.this.licenseButtonActionPerformed(evt);
            }
            else if (evt.getSource() == contributionButton) {
                AboutBox.this.contributionButtonActionPerformed(evt);
            }
        }

        public void windowActivated(WindowEvent evt) {}
        public void windowClosed(WindowEvent evt) {}
        public void windowClosing(WindowEvent evt) {
            // Closing from the title bar takes the same doClose path as the OK button.
            if (evt.getSource() == AboutBox.this) {
                AboutBox.this.closeDialog(evt);
            }
        }

        public void windowDeactivated(WindowEvent evt) {}
        public void windowDeiconified(WindowEvent evt) {}
        public void windowIconified(WindowEvent evt) {}
        public void windowOpened(WindowEvent evt) {}
    }

	private void contributionButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_contributionButtonActionPerformed
		ScrollableText txt = new ScrollableText();
		// The contributions text is loaded from a classpath resource and shown inside a message
		// dialog parented to this one.
		txt.setResourceName("/alromex/contributions.txt");
		JOptionPane.showMessageDialog(this, txt);
	}//GEN-LAST:event_contributionButtonActionPerformed

	private void licenseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_licenseButtonActionPerformed
		// The license text component is shown inside a plain message dialog over this one.
		LicenseText txt = new LicenseText();
		JOptionPane.showMessageDialog(this, txt);
	}//GEN-LAST:event_licenseButtonActionPerformed

	private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		doClose();
	}//GEN-LAST:event_okButtonActionPerformed

	private void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
		doClose();
	}//GEN-LAST:event_closeDialog

	/**
	 * Hides the dialog and then releases its native window resources.
	 */
	private void doClose() {
		setVisible(false);
		dispose();
	}
}
