/*
 * Starts the desktop GUI and interprets its command words. start sets the global handlers, logging
 * and debug options, loads the user settings, applies the look and feel and shows a splash on the
 * event thread, then passes each argument to processParam. processParam acts on dash words at
 * once, and it reads plain values by the last dash word it stored, opening files and URLs through
 * the FrameManager. With -waitfiles, a daemon thread keeps feeding lines from standard input to
 * the same parser. commands() runs later argument lists through the same singleton, so it relies
 * on the manager and createEmpty that start assigned.
 */
package alromex.gui;

import alromex.gui.database.DbManager;
import alromex.gui.util.SplashScreen;
import alromex.gui.util.UiCallbacks;
import alromex.platf.NativeFactory;
import alromex.tools.DebugSettings;
import alromex.tools.DevTest;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.alromex.sgf.SGFUtil;
import net.alromex.util.PollFilter;

public class Loader {
    private Loader() {
    }

    /**
     * Built when the class loads; main and commands share it, so state set by start is visible to
     * later commands calls.
     */
    private static Loader loader = new Loader();

    private FrameManager manager;

    private Frame hiddenFrame;

    private SplashScreen splash;

    /**
     * Set by -delayexit or -waitfiles and exposed only through isWaitingFiles.
     */
    private boolean waitFiles = false;

    /**
     * Set only by -waitfiles; it makes start read commands from standard input instead of sending
     * -endOpen itself.
     */
    private boolean readStdio = false;

    /**
     * Starts true, but start overwrites it from the native utility before any argument is parsed.
     */
    private boolean createEmpty = true;

    /**
     * Read once, when the stdin reader is created after all arguments are parsed, so only a
     * -stdio_charset given as an argument takes effect.
     */
    private String stdio_charset;

    /**
     * The size is clamped to the screen only to compute the centred position, so the offset never
     * goes negative: a 600-wide splash on a 1920-wide screen gets x = 660, and a 2000-wide one
     * gets x = 0.
     */
    void showSplash(Frame frame) {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        splash = new SplashScreen(frame);
        Dimension ds = splash.getSize();
        if (ds.height > d.height) {
            ds.height = d.height;
        }
        if (ds.width > d.width) {
            ds.width = d.width;
        }
        splash.setLocation((d.width - ds.width) / 2, (d.height - ds.height) / 2);
        splash.setVisible(true);
    }

    /**
     * Nulling both fields makes a repeated call do nothing.
     */
    void closeSplash() {
        if (splash != null) {
            splash.dispose();
            splash = null;
        }
        if (hiddenFrame != null) {
            hiddenFrame.dispose();
            hiddenFrame = null;
        }
    }

    /**
     * If the main configuration file is missing, the fallback file is loaded, and then the main
     * file is set again so later saves go there. The proxy and GuiSettings are applied only after
     * the values are loaded.
     */
    private void loadPreferences() {
        UserSettings set = UserSettings.getSettings();
        File file = new File(GuiUtil.getConfDir(), GuiUtil.getConfigurationFile());
        set.setFile(file);
        if (!file.exists() && GuiUtil.getConfigurationFallback() != null) {
            set.setFile(new File(GuiUtil.getConfDir(), GuiUtil.getConfigurationFallback()));
        }
        set.loadSettings(true);
        set.setFile(file);
        alromex.gui.setting.NetworkOptionPanel.applyProxy(set);
        GuiSettings.initSettings();
    }

    void startBackgroundTask() {
        DbManager.getDbManager().startSearchManager();
    }

    /**
     * Stateful parser with the precondition that p is non-empty, because charAt(0) is read first;
     * every caller skips empty strings.
     */
    void processParam(CommandSource src, String p) {
        if (p.charAt(0) == '-') {
            SGFUtil.printLog("command \"" + p + "\"");
            if (p.equalsIgnoreCase("-endopen")) {
                // An empty frame appears only if nothing was opened since the last -open or -url
                // and the platform allows it; start's "-endOpen" matches here because the compare
                // ignores case.
                if ((src.opened == 0) && createEmpty) {
                    manager.createEmptyFrame(src);
                }
            } else if (p.equalsIgnoreCase("-nohistory")) {
                src.history = false;
            } else if (p.equalsIgnoreCase("-history")) {
                src.history = true;
            } else if (p.equalsIgnoreCase("-quit")) {
                // -quit and -stop take the same action.
                manager.disableWaiting();
            } else if (p.equalsIgnoreCase("-stop")) {
                manager.disableWaiting();
            } else if (p.equalsIgnoreCase("-delayexit")) {
                waitFiles = true;
            } else if (p.equalsIgnoreCase("-waitfiles")) {
                waitFiles = true;
                readStdio = true;
            } else if (p.equalsIgnoreCase("-log")) {
                SGFUtil.setWriteLog(true);
            } else if (p.equalsIgnoreCase("-log2file")) {
                try {
                    // The log files go in the working directory with autoflush; if either cannot
                    // be created, the exception is swallowed and the log is not turned on here.
                    System.setErr(new PrintStream(new FileOutputStream("AlroMexErr.log"), true));
                    System.setOut(new PrintStream(new FileOutputStream("AlroMexOut.log"), true));
                    SGFUtil.setWriteLog(true);
                } catch (FileNotFoundException fnfe) {
                    // Ignore
                }
            } else {
                // Every other dash word, such as -workdir or -stdio_charset, becomes the mode for
                // the plain values that follow it.
                src.lastCommand = p;
                if (src.lastCommand.equalsIgnoreCase("-open") || src.lastCommand.equalsIgnoreCase("-url")) {
                    src.opened = 0;
                }
            }
        } else {
            // A value whose stored command matches none of the branches below is dropped.
            if (src.lastCommand.equalsIgnoreCase("-workdir")) {
                src.currentDir = p;
            } else if (src.lastCommand.equalsIgnoreCase("-open")) {
                String s = p;
                String open_id = null;
                // An optional id can come before a tab: "abc\tgame.sgf" gives open_id "abc" and
                // the path "game.sgf"; without a tab, open_id stays null.
                int col_pos = s.indexOf('\t');
                if (col_pos >= 0) {
                    open_id = s.substring(0, col_pos);
                    s = s.substring(col_pos + 1);
                }
                File f = new File(s);
                // A relative path is resolved against the -workdir value, so "a.sgf" after
                // -workdir dir becomes dir/a.sgf made absolute; with no workdir, it is passed on
                // unchanged.
                if (!f.isAbsolute() && src.currentDir != null) {
                    s = (new File(src.currentDir, s)).getAbsolutePath();
                }
                manager.openFileInFrame(src, s, open_id);
            } else if (src.lastCommand.equalsIgnoreCase("-url")) {
                String s = p;
                String open_id = null;
                int col_pos = s.indexOf('\t');
                if (col_pos >= 0) {
                    open_id = s.substring(0, col_pos);
                    s = s.substring(col_pos + 1);
                }
                // Unlike file paths, URLs are never resolved against the working directory.
                manager.openUrlInFrame(src, s, open_id);
            } else if (src.lastCommand.equalsIgnoreCase("-stdio_charset")) {
                stdio_charset = p;
            }
        }
    }

    /**
     * The order matters: handlers and logging come first, then debug settings and preferences,
     * then the look and feel before any frame exists, and the manager before arguments are parsed.
     * Any Throwable during startup shows the error log and exits with status 2.
     */
    void start(String[] args) {
        Thread.setDefaultUncaughtExceptionHandler(SGFUtil.getUncaughtHandler());
        SGFUtil.setUiCallbacks(new UiCallbacks());
        SGFUtil.setOpenFileHandler(FrameManager.getFrameManager());
        try {
            boolean tr = false;
            boolean tu = false;
            String vers = System.getProperty("java.version");
            // Logging is turned on unconditionally and is switched off below when the debug
            // settings cannot be read.
            SGFUtil.setWriteLog(true);
            SGFUtil.logInfo("start " + vers + " / " + GuiUtil.getVersion() + " in " + System.getProperty("os.name") + '/' + System.getProperty("os.version"));
            try {
                // Use system proxy configuration
                System.setProperty("java.net.useSystemProxies", "true");
            } catch (Exception ep) {
                SGFUtil.logInfo("Failed to set proxy: " + ep);
            }
            try {
                DebugSettings ds = DebugSettings.getDebugSettings();
                if (ds.isDelayedExitDisabled()) {
                    UserSettings.getSettings().setRestartNeeded(true);
                }
                tr = ds.isTranslating();
                tu = ds.isUseTranslation();
                if (ds.isWriteLog()) {
                    String s = GuiUtil.getConfDir().getCanonicalPath();
                    SGFUtil.printLog("Enabling log to " + s);
                    SGFUtil.addFileHandler(s);
                    SGFUtil.printLog("Log to " + s + " enabled");
                }
            } catch (FileNotFoundException fnfe) {
                SGFUtil.setWriteLog(false);
            } catch (IOException ie) {
                SGFUtil.logWarning("Error reading configuration", ie);
                SGFUtil.setWriteLog(false);
            }
            loadPreferences();
            Utilities.setTranslationEnabled(Locale.getDefault(), tr);
            Utilities.setTranslationUseEnabled(tu);
            boolean show_tools = tr || tu;
            try {
                // invokeAndWait blocks until the event thread has set the look and feel and shown
                // the splash. If the stored class name is empty or fails, the system look and feel
                // is tried, and if that fails too the default stays.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        String lf = UserSettings.getSettings().getCachedString(1);
                        if (lf != null && lf.length() > 0) {
                            try {
                                UIManager.setLookAndFeel(lf);
                            } catch (Exception e) {
                                // ignore, fallback to default
                                lf = null;
                            }
                        }
                        if (lf == null || lf.length() == 0) {
                            lf = UIManager.getSystemLookAndFeelClassName();
                            if (lf != null) {
                                try {
                                    UIManager.setLookAndFeel(lf);
                                } catch (Exception e) {
                                    // ignore, fallback to default
                                    lf = null;
                                }
                            }
                        }
                        hiddenFrame = new Frame();
                        GuiUtil.setAlromexIcon(hiddenFrame);
                        showSplash(hiddenFrame);
                    }
                });
            } catch (InterruptedException ie) {
                System.exit(2);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ie) {
                // Ignore
            }
            if (show_tools) {
                JPopupMenu.setDefaultLightWeightPopupEnabled(true);
            }
            manager = FrameManager.getFrameManager();
            createEmpty = NativeFactory.getNativeUtil().createEmptyFrame();
            FrameManager.getFrameManager().setDelayOpen(false);
            // One CommandSource is shared by the arguments and the stdin thread, so lastCommand,
            // the workdir and the opened count carry over from the arguments into stdin lines.
            final CommandSource src = new CommandSource();
            src.useSingleInstance = true;
            for (int i = 0; i < args.length; i++) {
                String s = args[i];
                if (s.length() > 0) {
                    processParam(src, s);
                }
            }
            // Without -waitfiles, an -endOpen follows the arguments; with it, the stdin stream has
            // to send -endopen itself.
            if (!readStdio) {
                processParam(src, "-endOpen");
            } else {
                Thread ps = new Thread() {
                    public void run() {
                        // Run loop indefinitely and wait for input from standard input
                        try {
                            InputStreamReader ir;
                            if (stdio_charset == null) {
                                ir = new InputStreamReader(new PollFilter(System.in));
                            } else {
                                ir = new InputStreamReader(new PollFilter(System.in), stdio_charset);
                            }
                            StringBuilder line = new StringBuilder();
                            // Lines split only at '\n', so a '\r' stays in the line.
                            // "-open\nx.sgf\n" gives "-open" and then "x.sgf". A last line without
                            // a newline is dropped, because end of input returns before it is
                            // processed, and empty lines are skipped.
                            while (true) {
                                line.setLength(0);
                                for (;;) {
                                    int c = ir.read();
                                    if (c < 0) {
                                        // End of standard input
                                        return;
                                    }
                                    if (c == '\n') {
                                        break;
                                    }
                                    line.append((char) c);
                                }
                                String lines = line.toString();
                                if (lines.length() > 0) {
                                    processParam(src, lines);
                                }
                            }
                        } catch (IOException ie) {
                            SGFUtil.logWarning("Exception: End wait loop", ie);
                        }
                    }
                };
                // Daemon status keeps this endless reader from holding the JVM open.
                ps.setDaemon(true);
                ps.start();
            }
        } catch (Throwable ex) {
            SGFUtil.logInternal("Exception occured in main startup.", ex);
            DevTest.showErrorLog(new Frame());
            System.exit(2);
        }
        try {
            // The main thread waits ten seconds after startup before starting the database search
            // manager.
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
            // Ignore
        }
        startBackgroundTask();
        SGFUtil.printLog("Main ends.");
    }

    public static void main(String[] args) {
        loader.start(args);
    }

    /**
     * A fresh CommandSource means that lastCommand and the workdir from earlier calls do not carry
     * over. Any error is shown in a dialog rather than ending the program.
     */
    public static void commands(String[] args) {
        CommandSource src = new CommandSource();
        src.useSingleInstance = true;
        try {
            Loader ldr = getLoader();
            for (int i = 0; i < args.length; i++) {
                String s = args[i];
                if (s.length() > 0) {
                    ldr.processParam(src, s);
                }
            }
        } catch (Throwable t) {
            JOptionPane.showMessageDialog(new Frame(), "Error processing command: " + t, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    boolean isWaitingFiles() {
        return waitFiles;
    }

    /**
     * Get the value of loader.
     *
     * @return value of loader.
     */
    public static Loader getLoader() {
        return loader;
    }
}
