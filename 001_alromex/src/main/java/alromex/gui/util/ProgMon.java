package alromex.gui.util;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Progress monitor of MonitoredExecution: pops up after half a second when the task looks
 * like it takes longer than a second.
 */
public class ProgMon extends ProgressMonitor {
    public ProgMon(Component parent, Object message, String note, int min, int max) {
        super(parent, message, note, min, max);
        // Times in milliseconds: after 500 the monitor estimates the total and pops up if that
        // exceeds 1000.
        setMillisToDecideToPopup(500);
        setMillisToPopup(1000);
    }
}
