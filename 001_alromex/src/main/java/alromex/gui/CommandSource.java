package alromex.gui;

/**
 * Where a request to open frames comes from: the command line, a further
 * instance passing its commands, or the program itself. It carries the state
 * of a command list while Loader.processParam goes through it, and the
 * FrameManager calls postLoadAction for each frame opened for it.
 */
public class CommandSource {

    /**
     * Whether a file may go to the frame kept for single instance mode.
     */
    public boolean useSingleInstance = false;

    /**
     * Whether files opened go to the file history (-history / -nohistory).
     */
    public boolean history = true;

    /**
     * Frames opened since the last -open or -url; -endopen opens an empty frame
     * only if this is 0.
     */
    public int opened = 0;

    /**
     * The last mode command; plain arguments are read for it. Plain arguments
     * before any mode command are files to open.
     */
    public String lastCommand = "-open";

    /**
     * Folder of relative file names, from -workdir; null for the current folder.
     */
    public String currentDir = null;

    /**
     * The defaults fit a command line with no commands: files open, go to the history and are read
     * relative to the current folder.
     */
    public CommandSource() {
    }

    /**
     * Called once the frame holds the requested content, or for the frame that
     * already had the file open. Shows the frame and brings it to the front.
     *
     * @param frame the frame opened
     */
    public void postLoadAction(TopFrame frame) {
        // The frame is shown first, because toFront brings forward only a visible window.
        frame.setVisible(true);
        frame.toFront();
    }
}
