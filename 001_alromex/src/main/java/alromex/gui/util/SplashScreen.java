/*
 * Shows a borderless window holding a splash panel on a white background with a black line border,
 * sized to the panel by pack. A window listener ends the whole program when this window is
 * closing, and main displays the splash on its own.
 */
package alromex.gui.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JWindow;

public class SplashScreen extends JWindow {

    private SplashPanel splashPanel;

    public SplashScreen() {
        initComponents();
    }

    public SplashScreen(Frame f) {
        // The frame becomes the window's owner.
        super(f);
        initComponents();
    }

    private void initComponents() {
        splashPanel = new SplashPanel();
        FormListener formListener = new FormListener();

        addWindowListener(formListener);


        splashPanel.setBackground(new java.awt.Color(255, 255, 255));
        splashPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        splashPanel.setFont(new java.awt.Font("Dialog", 0, 11));
        getContentPane().add(splashPanel, BorderLayout.CENTER);

        // Sizes the window to the preferred size of its content.
        pack();
    }

    /**
     * Window listener that exits the application when the splash window is closed.
     */
    private class FormListener implements WindowListener {

        public void windowActivated(WindowEvent evt) {
        }

        public void windowClosed(WindowEvent evt) {
        }

        public void windowClosing(WindowEvent evt) {
            // Only a closing event from this window itself triggers the exit.
            if (evt.getSource() == SplashScreen.this) {
                exitForm(evt);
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


    private void exitForm(WindowEvent evt) {

        // Ends the whole virtual machine with status 0, not just this window.
        System.exit(0);
    }


    /**
     * Shows the splash screen.
     */
    public static void main(String[] args) {
        new SplashScreen().setVisible(true);
    }

}
