package alromex.gui.util;

/**
 * A task for GuiUtil.executeBlocking that has a second part: run() works off the event thread,
 * then runAfter() is called on the event thread once run() has ended.
 */
public interface PostExecution extends Runnable {
    /**
     * Runs on the event thread after run() has ended, so it may update Swing components.
     */
    public void runAfter();
}
