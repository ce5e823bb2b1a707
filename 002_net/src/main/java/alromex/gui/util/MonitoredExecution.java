/*
 * Tracks progress and cancellation for a long-running Runnable whose run() a subclass supplies.
 * Progress goes to a JProgressBar given at construction or, if there is none, to a monitor made by
 * createMonitor. Worker code calls setProgress and checkCancel. checkCancel throws ThreadDeath
 * once cancel() was called, the calling thread was interrupted while a task is recorded, or the
 * monitor was cancelled. setTask must record the worker thread so cancel() can interrupt it.
 */
package alromex.gui.util;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.ProgressMonitor;

import net.alromex.sgf.util.CancelStatus;

public abstract class MonitoredExecution implements Runnable, CancelStatus
{
    private ProgressMonitor monitor;
    private JProgressBar bar;
    private int progress = 0;
    private boolean cancel = false;
    private Thread task;

    public MonitoredExecution()
    {}
    
    public MonitoredExecution(JProgressBar b)
    {
        bar = b;
    }

    public void clear()
    {
        // Sets the bar to the same 0..1000 range that createMonitor gives the monitor, so callers
        // can use one progress scale for both.
        if (bar != null)
            bar.setMaximum(1000);
        cancel = false;
    } // clear

    /** Get the current progress. */
    public int getProgress()
    {
        return progress;
    }

    /** Set the current progress. */
    public void setProgress(int p)
    {
        // Returns early on an unchanged value, so repeated calls cause no widget updates.
        if (progress == p)
            return;
        progress = p;
        if (monitor != null)
            monitor.setProgress(progress);
        if (bar != null)
            bar.setValue(progress);
    }

    /** Get the maximum progress value.
     * @return maximum progress value.
     */
    public int getProgressMax()
    {
        if (monitor != null)
            return monitor.getMaximum();
        // Returns 0 when progress goes only to a bar or nowhere.
        return 0;
    }
    
    public boolean isCancelled()
    {
        if (cancel)
            return true;
        // Thread.interrupted() tests and clears the flag of the calling thread, not of task, so
        // this detects cancel() only when the worker itself polls.
        if (task != null && Thread.interrupted())
            return true;
        if (monitor != null && monitor.isCanceled())
            return true;
        return false;
    } // isCancelled

    /** Check if cancelled.
     * @throws ThreadDeath if cancelled. 
     **/
    public void checkCancel()
    {
        if (isCancelled())
            throw new ThreadDeath();
    }

    /** Cancel the operation.
     * 
     */
    public void cancel()
    {
        cancel = true;
        if (task != null)
            task.interrupt();
    }

    /** Set the current phase. */
    public void setPhase(String p)
    {
    }
    
    public void createMonitor(Component comp)
    {
        if (bar == null)
        {
            monitor = new ProgMon(comp, "", "", 0, 1000);
        }
    }

    public ProgressMonitor getMonitor()
    {
        return monitor;
    }

    public JProgressBar getBar()
    {
        return bar;
    }

    public Thread getTask()
    {
        return task;
    }
    
    public void setTask(Thread task)
    {
        this.task = task;
    }
}
