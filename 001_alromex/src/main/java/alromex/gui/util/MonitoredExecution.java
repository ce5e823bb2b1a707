/*
 * Links a cancellable task's progress to a Swing progress bar or, when no bar was given, to a
 * progress monitor created on request. Progress and cancellation go through the inherited status
 * fields, and each update is mirrored to whichever widget exists. Cancelling also interrupts the
 * thread registered with setTask.
 */
package alromex.gui.util;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.ProgressMonitor;

import net.alromex.sgf.util.DefaultCancelStatus;

public abstract class MonitoredExecution extends DefaultCancelStatus
        implements Runnable {
    private ProgressMonitor monitor;
    private JProgressBar bar;
    private Thread task;

    public MonitoredExecution() {}

    public MonitoredExecution(JProgressBar progressBar) {
        bar = progressBar;
    }

    public void clear() {
        // Keeps the bar's scale at 0 to 1000, the same range createMonitor gives the monitor.
        if (bar != null) bar.setMaximum(1000);
        super.clear();
    }

    public void setProgress(int value) {
        // An unchanged value returns early, so the widgets are not updated again.
        if (progress == value) return;
        super.setProgress(value);
        if (monitor != null) monitor.setProgress(progress);
        if (bar != null) bar.setValue(progress);
    }

    public void setPhase(String p) {
    }

    public int getProgressMax() {
        if (monitor != null) return monitor.getMaximum();
        return 0;
    }

    /**
     * Polls for a cancel request, including thread interruption and the
     * progress monitor's cancel button.
     */
    public boolean isCancelled() {
        if (cancelled) return true;
        if (task != null) {
            // Thread.interrupted tests and clears the flag of the calling thread, not of task. It
            // is only consulted once a task has been registered.
            if (Thread.interrupted()) return true;
        }
        return monitor != null ? monitor.isCanceled() : false;
    }

    public void cancel() {
        super.cancel();
        if (task != null) task.interrupt();
    }

    public void createMonitor(Component comp) {
        // With a bar present no monitor is made, so getMonitor stays null and getProgressMax
        // returns 0.
        if (bar == null) monitor = new ProgMon(comp, "", "", 0, 1000);
    }

    public ProgressMonitor getMonitor() {
        return monitor;
    }

    public JProgressBar getBar() {
        return bar;
    }


    public Thread getTask() {
        return task;
    }

    public void setTask(Thread task) {
        this.task = task;
    }

}
