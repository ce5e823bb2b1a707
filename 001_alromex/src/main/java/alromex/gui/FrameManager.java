package alromex.gui;

import alromex.gui.database.DbManager;
import alromex.gui.fileio.FileOpenInfo;
import alromex.platf.NativeFactory;
import alromex.tools.DevTest;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GamePosition;

/**
 * Managing windows and frames of the application.
 * In case there are no windows open, exit can be initiated.
 */
public class FrameManager implements SGFUtil.OpenFileHandler {

    /**
     * Property with top-level windows changes
     */
    public static final String PROPERTY_TOP_LEVEL_WINDOW = "topLevelWindows";

    /**
     * Property for changed active window
     */
    public static final String PROPERTY_ACTIVE_WINDOW = "activeWindow";

    /**
     * Property when change in available window actions (window changes)
     */
    public static final String PROPERTY_WINDOW_ACTIONS = "windowActions";


    private static FrameManager manager = null;

    private final ArrayList<Window> topLevelWindow = new ArrayList<Window>();
    private final ArrayList<WindowAction> windowActions = new ArrayList<WindowAction>();

    private Window activeWindow;

    /**
     * Frame window considered for single instance mode
     */
    private TopFrame singleInstanceFrame;
    private boolean delayOpen = true;
    private ArrayList<createFrame> openQueue;


    /**
     * Map between used-supplied string identifying document and top-frame
     * (that is also map to file). If single document window is being
     * re-used, old mappings are removed.
     */
    HashMap<String, TopFrame> openId2Frame = new HashMap<String, TopFrame>();

    /**
     * List of open ids that the frame uses for being able to
     * remove it from openId2Frame table.
     */
    HashMap<TopFrame, ArrayList<String> > frame2OpenId =
            new HashMap<TopFrame, ArrayList<String> >();

    /**
     * Delay between last window closing and process exit.
     */
    private static final int EXIT_DELAY = 120000;

    /**
     * Flag to force immediate exit disregarding processes
     * running in background (database writing).
     */
    private boolean forcedImmediateExit = false;

    /**
     * Thread going in quiescent state to check
     * whether to close this process. It can be interrupted
     * by new window being created.
     */
    private Thread killThread;

    private final FrameDisposeHandler frameDisposeHandler =
            new FrameDisposeHandler();

    private final FileChangeListener fileChangeListener =
            new FileChangeListener();

    /**
     * Helper class to implement the PropertyChange-notifications.
     */
    private final PropertyChangeSupport propertyChangeSupport =
            new PropertyChangeSupport(this);

    /**
     * Class to respond to frame disposal and activation.
     */
    class FrameDisposeHandler extends WindowAdapter {

        @Override
        public void windowClosed(WindowEvent e) {
            removeTopLevelWindow((Window)e.getSource());
        }

        @Override
        public void windowActivated(WindowEvent e) {
            // The active window changes the selected marks of the window actions, so the titles
            // are refreshed.
            activeWindow = (Window)e.getSource();
            firePropertyChange(PROPERTY_ACTIVE_WINDOW, null, activeWindow);
            updateWindowTitles();
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
            // Cleared only if the window being deactivated is still the active one, so a later
            // activation is not overwritten.
            if (activeWindow == e.getSource()) {
                activeWindow = null;
                firePropertyChange(PROPERTY_ACTIVE_WINDOW, null, activeWindow);
                updateWindowTitles();
            }
        }

    }

    /**
     * Class to implement file change listener functionality to
     * detect if window being grouped by openId closes its attachment
     * to a single file.
     */
    class FileChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // When a frame switches to another disk file, its ids no longer describe its content,
            // so they are dropped and the native side is updated.
            if (evt.getPropertyName().equals("currentDiskFile")) {
                FileOperations fo = (FileOperations)evt.getSource();
                Frame f = fo.getParent();
                if (f instanceof TopFrame) {
                    removeFrameId((TopFrame)f);
                    updateFrameId();
                }
            }
        }
    }

    /**
     * Returns already open frame for file
     *
     * @param newFile File to be open
     * @return SGFFile if found
     */
    public SGFFile findOpenFile(File newFile) {
        // Compares the absolute file of each open file against newFile. The caller must pass an
        // absolute file for a match to be found.
        Iterator<Window> iter = topLevelWindow.iterator();
        while(iter.hasNext()) {
            Window frame = iter.next();
            if(frame instanceof TopFrame) {
                TopFrame fr = (TopFrame) frame;
                SGFFile sgf = fr.getFileOperations().getCurrentFile();
                if(sgf != null) {
                    File cf = sgf.getFile();
                    if(cf != null &&
                            cf.getAbsoluteFile().equals(newFile)) {
                        return sgf;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns frame that has opened file
     *
     * @param newFile File to be open
     * @return TopFrame if found
     */
    public TopFrame findFrame(File newFile) {
        Iterator<Window> iter = topLevelWindow.iterator();
        while(iter.hasNext()) {
            Window frame = iter.next();
            if(frame instanceof TopFrame) {
                TopFrame fr = (TopFrame) frame;
                SGFFile sgf = fr.getFileOperations().getCurrentFile();
                if(sgf != null) {
                    File cf = sgf.getFile();
                    if(cf != null &&
                            cf.getAbsoluteFile().equals(newFile)) {
                        return fr;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Update frame id list to the native service for
     * signaling open file help if needed.
     */
    public void updateFrameId() {
        NativeFactory.updateMainFrames(topLevelWindow, openId2Frame);
    }

    /**
     * Parameters for frame creation in swing thread
     */
    class createFrame implements Runnable {

        File file;
        String urlName;
        String openId;

        Reader sgfReader;
        InputStream sgfStream;

        CommandSource src;
        boolean history;

        /**
         * Runs on the Swing thread. A file that is already open brings its frame forward instead
         * of opening a second copy.
         */
        @Override
        public void run() {
            try {
                try {
                    File absFile = null;
                    if (file != null) {
                        absFile = file.getAbsoluteFile();
                    }
                    // Files are matched by absolute path. findFrame compares the frame's absolute
                    // file against this value.
                    if (absFile != null) {
                        TopFrame f = findFrame(absFile);
                        if (f != null) {
                            // found file open in this application process
                            // Bring to foreground and terminate.
                            f.setVisible(true);
                            int state = f.getExtendedState();
                            // Clears only the iconified bit so the other state bits, such as
                            // maximized, stay as they are.
                            if ((state & Frame.ICONIFIED) != 0) {
                                // not a very good idea to unconditionally
                                // set the frame state as this will reset
                                // other information, but do this if needed
                                f.setExtendedState(state & ~Frame.ICONIFIED);
                            }

                            // add to map just in case
                            if (openId != null) {
                                openId2Frame.put(openId, f);
                            }
                            updateFrameId();
                            if (src != null) {
                                src.postLoadAction(f);
                            }
                            return;
                        }
                    }

                    // open a new frame or reuse single instance one
                    TopFrame aTopFrame = null;
                    boolean isSingle = false;
                    // The single instance frame is reused only when both the source and the user
                    // setting ask for it, and only for files.
                    if (src != null && src.useSingleInstance &&
                        GuiSettings.getGuiSettings().isUseSingleInstance()) {
                        isSingle = true;
                    }
                    if (isSingle && file != null) {
                        aTopFrame = getSingleInstanceFrame();
                        if (aTopFrame != null) {
                            // askOpenFile returning false, for example when the user declines,
                            // falls back to opening a new frame.
                            if (aTopFrame.getFileOperations().
                                    askOpenFile(FileOpenInfo.create(file), history)) {
                                // file opened in the single instance frame: update ids
                                removeFrameId(aTopFrame);
                                addFrameOpenId(aTopFrame, openId);
                                updateFrameId();
                            } else {
                                aTopFrame =  null;
                            }
                        }
                    }
                    if (aTopFrame == null) {
                        aTopFrame = createTopFrame();
                        // Must come after createTopFrame: addTopLevelFrame creates the
                        // frame2OpenId list that addFrameOpenId appends to.
                        addFrameOpenId(aTopFrame, openId);
                        updateFrameId();
                        // Sources are tried in order: file, URL, reader, stream. If none is given,
                        // the default content is loaded.
                        boolean loadOK = false;
                        if (file != null) {
                            aTopFrame.loadInitialFile(file, history);
                            loadOK = true;
                        } else if (urlName != null) {
                            aTopFrame.loadInitialURL(urlName, history);
                            loadOK = true;
                        } else if (sgfReader != null) {
                            aTopFrame.loadInitialReader(sgfReader);
                            loadOK = true;
                        } else if (sgfStream != null) {
                            aTopFrame.loadInitialStream(sgfStream);
                            loadOK = true;
                        }
                        if (!loadOK) {
                            aTopFrame.loadDefault();
                        }
                    }
                    // Any frame opened in single mode, whether reused or new, becomes the target
                    // for the next single mode open.
                    if (isSingle) {
                        setSingleInstanceFrame(aTopFrame);
                    }

                    // When a source is given, showing the frame is left to postLoadAction.
                    if (src != null) {
                        src.postLoadAction(aTopFrame);
                    } else {
                        aTopFrame.setVisible(true);
                    }
                } finally {
                    Loader.getLoader().closeSplash();
                }
            } catch (RuntimeException e) {
                SGFUtil.logInternal("Starting", e);
                JOptionPane.showMessageDialog(new Frame(), "Internal error in AlroMex2", "Error",
                        JOptionPane.ERROR_MESSAGE);
                DevTest.showErrorLog(new Frame());
            }
        }
    }

    /**
     * Window action class to implement operation
     * of switching to a top-level window.
     */
    class WindowAction extends AbstractAction  {

        private final Window win;

        private final ButtonModel model = new DefaultButtonModel();

        WindowAction(int nro, Window f) {
            this.win = f;
            updateTitle(nro);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (win instanceof Frame) {
                GuiUtil.restoreFrame((Frame)win);
            } else {
                win.setVisible(true);
            }
        }


        /**
         * nro is zero-based, and the menu shows it one-based. For example, index 0 gives "1 -
         * title" with mnemonic key 1. Numbers 10 and above get no mnemonic.
         */
        void updateTitle(int nro) {
            int showNum = nro + 1;
            String txt = null;
            // Windows that are neither JFrame nor JDialog show "null" as the title text.
            if (win instanceof JFrame) {
                txt = ((JFrame)win).getTitle();
            } else if (win instanceof JDialog) {
                txt = ((JDialog)win).getTitle();
            }
            String newName = showNum + " - " + txt;
            // Properties are reset only on change, to avoid needless property events to the menu
            // items.
            if (getValue(Action.NAME) == null ||
                    !getValue(Action.NAME).equals(newName)) {
                putValue(Action.NAME, newName);
                if (showNum < 10) {
                    putValue(Action.MNEMONIC_KEY, KeyEvent.VK_0 + showNum);
                } else {
                    putValue(Action.MNEMONIC_KEY, null);
                }
            }
            // The selected state follows the active window even when the title has not changed.
            model.setSelected(win == activeWindow);
        }

        ButtonModel getModel() {
            return model;
        }

    }

    /**
     * Make creation via static factory method.
     */
    private FrameManager() {
    }

    /**
     * Initialize a frame manger.
     * Must be called from swing thread
     *
     * @return frame manager for this GUI
     */
    public static synchronized FrameManager getFrameManager() {
        // Lazy singleton. The method is synchronized so that only one instance is created.
        if (manager == null) {
            manager = new FrameManager();
        }
        return manager;
    }


    /**
     * Create a new top-level window and initialize with default window.
     *
     * @return new top-level window
     */
    public TopFrame createTopFrame() {
        // Cancels any pending exit before the new frame counts as open.
        interruptClose();
        TopFrame aTopFrame = new TopFrame();
        addTopLevelFrame(aTopFrame);
        return aTopFrame;
    }

    /**
     * Invoked when contents of titles of windows
     * change when focus changes.
     */
    void updateWindowTitles() {
        for (int ct = 0; ct < windowActions.size(); ct++) {
            WindowAction act = windowActions.get(ct);
            act.updateTitle(ct);
        }
    }

    /**
     * A null id is not recorded. The frame must already be registered, because its list comes from
     * addTopLevelFrame.
     */
    void addFrameOpenId(TopFrame tf, String openId) {
        if (openId == null) {
            return;
        }
        ArrayList<String> idList = frame2OpenId.get(tf);
        idList.add(openId);
        openId2Frame.put(openId, tf);
    }

    /**
     * Removes every id the frame owns from openId2Frame but keeps its empty list for later ids.
     */
    void removeFrameId(TopFrame tf) {
        ArrayList<String> idList = frame2OpenId.get(tf);
        for (int ct = 0; ct < idList.size(); ct++) {
            openId2Frame.remove(idList.get(ct));
        }
        idList.clear();
    }


    /**
     * Add a single top-level window.
     *
     * @param f Top-level GUI window of the application.
     */
    public void addTopLevelFrame(Window f) {
        topLevelWindow.add(f);
        // The size after the add gives a one-based number. updateWindowTitles then renumbers every
        // action by its index, so the number is corrected right away.
        windowActions.add(new WindowAction(topLevelWindow.size(), f));

        if (f instanceof TopFrame) {
            TopFrame tf = (TopFrame)f;
            tf.getFileOperations().addPropertyChangeListener(fileChangeListener);

            // The id list is created only once per frame, so a frame added twice keeps its ids.
            if (!frame2OpenId.containsKey(tf)) {
                frame2OpenId.put(tf, new ArrayList<String>());
            }
        }

        f.addWindowListener(frameDisposeHandler);
        NativeFactory.updateMainFrames(topLevelWindow, openId2Frame);
        firePropertyChange(PROPERTY_TOP_LEVEL_WINDOW, null, topLevelWindow);
        updateWindowTitles();
    }

    /**
     * Remove top-level window and close windows if
     * needed.
     *
     * @param f Top-level window to be removed
     */
    public void removeTopLevelWindow(Window f) {
        // Windows not managed here are ignored. This also makes a repeated windowClosed event
        // harmless.
        int inx = topLevelWindow.indexOf(f);
        if (inx < 0) {
            return;
        }
        // topLevelWindow and windowActions are parallel lists, so both are removed at the same
        // index.
        topLevelWindow.remove(inx);
        windowActions.remove(inx);
        f.removeWindowListener(frameDisposeHandler);

        // Clears the single instance frame so a closed frame is never reused.
        if (getSingleInstanceFrame() == f) {
            // remove for single instance handling
            setSingleInstanceFrame(null);
        }

        if (f instanceof TopFrame) {
            TopFrame tf = (TopFrame)f;
            tf.getFileOperations().removePropertyChangeListener(fileChangeListener);

            removeFrameId(tf);
            // removeFrameId clears the id mappings first. Then the frame's list is dropped.
            frame2OpenId.remove(tf);
        }
        NativeFactory.updateMainFrames(topLevelWindow, openId2Frame);
        firePropertyChange(PROPERTY_TOP_LEVEL_WINDOW, null, topLevelWindow);
        updateWindowTitles();

        // no more frames, clean up or close
        if (topLevelWindow.isEmpty()) {
            delayedClose();
        }
    }

    /**
     * Returns the top-level frames.
     *
     * @return the top-level frames.
     */
    public ArrayList<Window> getTopLevelFrames() {
        return topLevelWindow;
    }

    /**
     * Returns the active window.
     *
     * @return the active window.
     */
    public Window getActiveWindow() {
        return activeWindow;
    }

    /**
     * Returns the window actions that together implement
     * frame selection functionality
     *
     * @return window actions
     */
    public Action[] getWindowActions() {
        return windowActions.toArray(new Action[windowActions.size()]);
    }

    /**
     * Returns the window action model.
     *
     * @param pos Position of the window in the list
     *        of top-level windows.
     * @return Returns the button model of the position
     *        of the window action
     */
    public ButtonModel getWindowActionModel(int pos) {
        return windowActions.get(pos).getModel();
    }

    /**
     * Synchronized because frame requests and the switch of delayOpen may come from different
     * threads. While delayOpen is true, requests queue up; once it turns false, every queued
     * request is posted to the Swing thread in arrival order and the queue is dropped.
     */
    private synchronized void openDelayedFrame(createFrame f, Boolean delay) {
        // A null delay keeps the current mode. This lets openFrame queue a request without
        // changing the mode.
        if (delay != null) {
            delayOpen = delay;
        }
        if (f != null) {
            if (openQueue == null) {
                openQueue = new ArrayList<createFrame>();
            }
            openQueue.add(f);
        }
        if (!delayOpen) {
            // open previously not opened frames or now off the queue
            if (openQueue != null) {
                for (int ct = 0; ct < openQueue.size(); ct++) {
                    SwingUtilities.invokeLater(openQueue.get(ct));
                }
                openQueue = null;
            }
        }
    }

    /**
     * Open the frame using correct method for the time
     *
     * @param f Frame to be opened
     */
    private void openFrame(createFrame f) {
        // delayOpen is read outside the lock. If the mode changes at the same moment,
        // openDelayedFrame still posts the request once the delay is off.
        if (delayOpen) {
            openDelayedFrame(f, null);
        } else {
            SwingUtilities.invokeLater(f);
        }
        // Counts requests as they are posted, not as frames finish loading.
        if (f.src != null) {
            f.src.opened++;
        }
    }

    /**
     * Create an empty frame
     *
     * @param src Source for logging/handling logistics
     */
    public void createEmptyFrame(CommandSource src) {
        createFrame cf = new createFrame();
        cf.src = src;
        openFrame(cf);
    }

    /**
     * Open a frame using string representation of SGF.
     *
     * @param src Source for logging/handling logistics
     * @param sgfReader for SGF
     */
    public void openStringInFrame(CommandSource src, Reader sgfReader) {
        createFrame cf = new createFrame();
        cf.sgfReader = sgfReader;
        cf.src = src;
        cf.history = false;
        openFrame(cf);
    }

    /**
     * Open a frame using stream representation of SGF.
     *
     * @param src Source for logging/handling logistics
     * @param sgfStream stream for SGF
     */
    public void openSteamInFrame(CommandSource src, InputStream sgfStream) {
        createFrame cf = new createFrame();
        cf.sgfStream = sgfStream;
        cf.src = src;
        cf.history = false;
        openFrame(cf);
    }

    /**
     * Open a frame for given file
     *
     * @param src Source for logging/handling logistics
     * @param fileName Name of file to be opened
     * @param openId Id to remember the connection of
     *         opening
     */
    public void openFileInFrame(CommandSource src, String fileName, String openId) {
        openFileInFrame(src, new File(fileName), openId);
    }

    /**
     * Open a frame for given file
     *
     * @param src Source for logging/handling logistics
     * @param file File to be opened
     * @param openId Id to remember the connection of
     *         opening
     */
    public void openFileInFrame(CommandSource src, File file, String openId) {
        createFrame cf = new createFrame();
        cf.file = file;
        cf.src = src;
        if (src != null) {
            cf.history = src.history;
        }
        cf.openId = openId;
        openFrame(cf);
    }

    /**
     * Open a frame for given URL
     *
     * @param src Source for logging/handling logistics
     * @param urlName Name of url to be opened
     * @param openId Id to remember the connection of
     *         opening
     */
    public void openUrlInFrame(CommandSource src, String urlName, String openId) {
        createFrame cf = new createFrame();
        cf.urlName = urlName;
        cf.src = src;
        cf.history = false;
        cf.openId = openId;
        openFrame(cf);
    }

    /**
     * Open a frame into a game position defined by given move
     *
     * @param m Move referencing game and its current position to be shown
     */
    public void openGamePositionFrame(final GamePosition m) {

        final GameData gs = m.getGameData();
        CommandSource src = new CommandSource() {

            @Override
            public void postLoadAction(TopFrame frame) {
                int gnro = gs.getGameNro();
                FileView fview = frame.getFileView();
                SGFFile file = fview.getFile();
                // The game number from the position is used only if the loaded file has that many
                // games. Otherwise the default game stays.
                if (file.getGameCount() > gnro) {
                    Game g = file.getGame(gnro);
                    fview.setCurrentGame(g);
                    Node n = m.getNode(g);
                    if (n != null) {
                        frame.getGameView().setCurrentNode(n);
                    }
                }
                super.postLoadAction(frame);
            }
        };
        File f = gs.getFile();
        if(f != null) {
            openFileInFrame(src, f, null);
        } else {
            // If the stream cannot be opened, nothing is opened and no error is shown.
            try {
                InputStream is = gs.getStream();
                if (is != null) {
                    openSteamInFrame(src, is);
                }
            } catch (IOException e) { }
        }
    }

    /**
     * Returns whether application can close showing no dialogs.
     *
     * @return true, if closing can happen.
     */
    boolean canCloseNow() {
        // Closing needs no dialog only when every top-level window is gone.
        return topLevelWindow.isEmpty();
    }

    /**
     * Try to close all top-level windows. This is done by
     * removing all of them asking user whether the changes
     * in them are to be saved.
     *
     * @return true, if no windows are left.
     */
    public boolean closeAll() {
        // recompute the set each time: may throw ConcurrentModificationException otherwise
        HashSet<Window> closed = new HashSet<Window>();
        while (true) {
            // Works on a fresh copy each round, because closing a frame removes it from
            // topLevelWindow while we iterate.
            ArrayList<Window> all = new ArrayList<Window>(topLevelWindow);
            all.removeAll(closed);

            if (all.isEmpty()) {
                break;
            }

            Window win = all.get(0);
            if (win instanceof TopFrame) {
                TopFrame fr;
                fr = (TopFrame)win;
                boolean closeOK = fr.getFileOperations().closeExit();
                // Stops at the first frame the user declines to close. Frames already closed stay
                // closed.
                if (!closeOK) {
                    return false;
                }
                closed.add(fr);
            } else {
                // Other windows are only hidden. They count as handled so the loop ends.
                win.setVisible(false);
                closed.add(win);
            }
        }
        return true;
    }

    /**
     * Invoked if closing current is interrupted.
     */
    void interruptClose() {
        if (killThread != null) {
            killThread.interrupt();
            killThread = null;
        }
    }

    /**
     * Cleanup will actually close the GUI
     */
    private void closeCleanup() {
        // The database is stopped before the process ends.
        DbManager.getDbManager().stopDbManager();
        System.exit(0);
    }

    /**
     * Close and exit to native system immediately after saving user settings.
     */
    public void immediateClose() {
        // Settings are saved first, because closeCleanup ends the process.
        UserSettings.getSettings().saveSettings();
        closeCleanup();
    }

    /**
     * Close the GUI after spending some time in checking if
     * processes like disk writing in background threads
     * might be done in the mean time. If waiting time is too
     * long, write in progress will be interrupted and
     * exit is initiated. Exit request can cancel close later on.
     */
    void delayedClose() {
        // Exits at once when no files are waiting to be written, when an immediate exit is forced,
        // or when a restart is needed.
        if (!Loader.getLoader().isWaitingFiles() || forcedImmediateExit ||
            UserSettings.getSettings().isRestartNeeded()) {
            immediateClose();
        }

        // give time for garbage collection to handle frame data
        System.gc();
        System.runFinalization();

        // delay exit, but cancel exit if something new occurs
        killThread = new Thread() {

            @Override
            public void run() {
                try {
                    if (forcedImmediateExit || UserSettings.getSettings().isRestartNeeded()) {
                        // handled elsewhere
                    } else {
                        // The close runs in stages: 2 s, then garbage collection, 4 s, a second
                        // collection, EXIT_DELAY (120000 ms, two minutes), then database updates
                        // are disabled and 5 s more pass. Each sleep can be cut short by an
                        // interrupt.
                        Thread.sleep(2 * 1000);
                        // Checks the interrupt flag in case it was set after the sleep returned.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        System.gc();
                        System.runFinalization();
                        System.gc();
                        System.gc();

                        Thread.sleep(4 * 1000);
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        // Second round just in case of resources to be freed
                        System.gc();
                        System.runFinalization();

                        Thread.sleep(EXIT_DELAY);
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        // if still running: disable database updates
                        DbManager.getDbManager().disableUpdate();
                        Thread.sleep(5 * 1000);
                    }
                } catch (InterruptedException e) {
                    // An interrupt from disableWaiting sets forcedImmediateExit first, so it falls
                    // through to close; an interrupt from interruptClose ends the thread and
                    // leaves the process running.
                    if (forcedImmediateExit) {
                        // forced exit goes on to close
                    } else {
                        return;
                    }
                }
                // Exit only if the wait ran to the end, or a forced exit asked for it, and no
                // window has been opened in the meantime.
                if (forcedImmediateExit || !Thread.currentThread().isInterrupted()) {
                    if (canCloseNow()) {
                        closeCleanup();
                    }
                }
            }
        };
        killThread.start();
    }

    void disableWaiting() {
        // Set before the interrupt so the close thread sees a forced exit when it catches the
        // InterruptedException.
        forcedImmediateExit = true;
        // Takes a local copy because interruptClose may set killThread to null at the same time.
        Thread kt = killThread;
        if (kt != null) {
            kt.interrupt();
        }
    }

    /**
     * Return frame window considered for singe instance mode
     *
     * @return the frame
     */
    public TopFrame getSingleInstanceFrame() {
        return singleInstanceFrame;
    }

    /**
     * Set frame window considered for singe instance mode
     *
     * @param frame New frame for single instance handling
     */
    public void setSingleInstanceFrame(TopFrame frame) {
        singleInstanceFrame = frame;
    }

    /**
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param l The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    /**
     * Remove a PropertyChangeListener from the listener list.
     *
     * @param l The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }


    /**
     * Fire a property change event.
     *
     * @param propertyName Property that has changed
     * @param oldValue Old property value
     * @param newValue New property value
     */
    void firePropertyChange(String propertyName,Object oldValue,Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Returns whether opening frames is delayed
     *
     * @return the delayOpen
     */
    public boolean isDelayOpen() {
        return delayOpen;
    }

    /**
     * @param delay Defines whether opening frames is delayed
     */
    public void setDelayOpen(boolean delay) {
        // Nothing to do if the mode does not change. Turning the delay off flushes the queue.
        if (delayOpen == delay) {
            return;
        }
        openDelayedFrame(null, delay);
    }

}
