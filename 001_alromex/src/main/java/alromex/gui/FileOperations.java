package alromex.gui;

import alromex.gui.database.DbManager;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.NewGamePanel;
import alromex.gui.fileio.FileOpenInfo;
import alromex.gui.fileio.GameFilter;
import alromex.gui.fileio.Preview;
import alromex.gui.fileio.SGFView;
import alromex.gui.mail.MailUtil;
import alromex.gui.util.MenuFrame2;
import alromex.platf.NativeFactory;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.util.WeakPropertyChangeListener;

/**
 * File menu of one main frame: the file actions (new, open, save, history), reading and writing
 * the file shown and the caption of the frame. The file-side counterpart of EditActions.
 * <p>
 * Bound properties: "currentFile" (the SGFFile shown), "currentDiskFile" (the file on disk it is
 * saved to) and "captionText" (the frame title).
 */
public final class FileOperations {
    private final static String PROPERTY_CURRENT_FILE = "currentFile";
    private final static String PROPERTY_CURRENT_DISK_FILE = "currentDiskFile";
    private final static String PROPERTY_CAPTION_TEXT = "captionText";

    private final static String ACTION_NEW_FILE = "NEW_FILE";
    private final static String ACTION_NEW_WINDOW = "NEW_WINDOW";
    private final static String ACTION_OPEN_FILE = "OPEN_FILE";
    private final static String ACTION_OPEN_FILE_WINDOW = "OPEN_FILE_WINDOW";
    private final static String ACTION_SAVE_FILE = "SAVE_FILE";
    private final static String ACTION_SAVE_FILE_AS = "SAVE_FILE_AS";
    private final static String ACTION_SAVE_SEND_FILE = "SAVE_SEND_FILE";
    /**
     * History actions are named this followed by the 0-based history position.
     */
    private final static String ACTION_OPEN_HISTORY = "OPEN_HISTORY_";

    /**
     * User settings: recently opened files and URLs, newest first, and the folder the file
     * choosers start in.
     */
    private final static String HISTORY_KEY = "alromex.file.history";
    private final static String DIRECTORY_KEY = "alromex.file.directory";

    /**
     * At most this many read errors are listed after reading a file.
     */
    private final static int SHOWN_ERRORS = 10;

    /**
     * Must stay above the ActionBase fields further down: each FileBase constructor registers
     * itself into this map.
     */
    private final HashMap<String, ActionBase> actionMap = new HashMap<String, ActionBase>();

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private MenuFrame2 parent;

    private SGFFile currentFile;

    /**
     * Name shown for a file that has neither a disk file nor a URI, for example one read from a
     * format that cannot be saved. Null for new files.
     */
    private String sourceName;

    private File currentDiskFile;

    /**
     * Stays the bare program name until a file is shown.
     */
    private String captionText = GuiUtil.name;

    /**
     * Follows the file shown: a new disk file or a change in the modified state changes the
     * caption.
     */
    class FileHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            if (name.equals(SGFFile.PROPERTY_FILE)) {
                updateDiskFile();
                updateCaption();
            } else if (name.equals(SGFFile.PROPERTY_MODIFIED)) {
                updateCaption();
            }
        }
    }

    private final FileHandler fileHandler = new FileHandler();

    //-------------------------------------------------------------------------
    private abstract class FileBase extends ActionBase {
        FileBase(String baseName) {
            super(baseName);
            // The name doubles as the lookup key for getAction.
            actionMap.put(baseName, this);
        }

        protected void stopOtherEditing() {
            stopEditing();
        }
    }

    private class NewFile extends FileBase {
        NewFile() {
            super(ACTION_NEW_FILE);
        }

        public void doIt(ActionEvent ev) {
            // The new game is asked for before the changes are saved, so cancelling either dialog
            // leaves the current file shown.
            ArrayList<SGFFile> files = askNewFileUtil();
            if (files.isEmpty() || !askSaveChanges()) {
                return;
            }
            setCurrentFile(files.get(0), null);
        }
    }

    private class NewWindow extends FileBase {
        NewWindow() {
            super(ACTION_NEW_WINDOW);
        }

        public void doIt(ActionEvent ev) {
            FrameManager.getFrameManager().createEmptyFrame(null);
        }
    }

    private class OpenFile extends FileBase {
        OpenFile() {
            super(ACTION_OPEN_FILE);
        }

        public void doIt(ActionEvent ev) {
            List<FileOpenInfo> files = askOpenFileUtil(false, true);
            if (!files.isEmpty()) {
                askOpenFile(files.get(0), true);
            }
        }
    }

    private class OpenFileWindow extends FileBase {
        OpenFileWindow() {
            super(ACTION_OPEN_FILE_WINDOW);
        }

        public void doIt(ActionEvent ev) {
            // A single CommandSource serves all chosen files of this call. An empty list opens
            // nothing.
            List<FileOpenInfo> files = askOpenFileUtil(true, true);
            // Each file gets a frame of its own, or the frame that has it open already.
            CommandSource src = new CommandSource();
            for (FileOpenInfo info : files) {
                FrameManager.getFrameManager().openFileInFrame(src, info.getFile(), null);
            }
        }
    }

    private class SaveFile extends FileBase {
        private final boolean saveAs;

        SaveFile(String name) {
            super(name);
            saveAs = name.equals(ACTION_SAVE_FILE_AS);
        }

        public void doIt(ActionEvent ev) {
            // Save As asks for a name and writes the file even when it is unmodified.
            saveFile(saveAs, saveAs);
        }
    }

    private class SaveSendFile extends FileBase {
        SaveSendFile() {
            super(ACTION_SAVE_SEND_FILE);
        }

        public void doIt(ActionEvent ev) {
            if (currentFile != null) {
                MailUtil.saveAndMail(FileOperations.this, currentFile);
            }
        }
    }

    /**
     * Opens the file or URL at one position of the history. The name shown follows the history,
     * which all frames share.
     */
    private class OpenHistory extends FileBase implements PropertyChangeListener {
        private final int nro;

        OpenHistory(int pos) {
            super(ACTION_OPEN_HISTORY + pos);
            nro = pos;
            UserSettings set = UserSettings.getSettings();
            // The settings are shared by all frames, so a change of history from any frame updates
            // this action.
            set.addPropertyChangeListener(new WeakPropertyChangeListener(this, set));
            update();
        }

        private String getEntry() {
            List<String> history = getHistory();
            // The history can be shorter than this position, and then the action has no entry and
            // is disabled through canDo.
            return (nro < history.size()) ? history.get(nro) : null;
        }

        public boolean canDo() {
            return getEntry() != null;
        }

        /**
         * The menu text is the 1-based position and the name, e.g. "2 game.sgf"; the tooltip is
         * the whole path.
         */
        private void update() {
            String entry = getEntry();
            String name = Integer.toString(nro + 1);
            if (entry != null) {
                name += " " + getHistoryName(entry);
            }
            putValue(Action.NAME, name);
            putValue(Action.SHORT_DESCRIPTION, entry);
            // Only positions 0 to 8 get the keys 1 to 9: position 0 gets VK_1.
            if (nro < 9 && NativeFactory.getNativeUtil().useMenuMnemonic()) {
                putValue(Action.MNEMONIC_KEY, KeyEvent.VK_1 + nro);
            }
            updateStatus();
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // startsWith also matches the keys derived from the history key.
            if (evt.getPropertyName().startsWith(HISTORY_KEY)) {
                update();
            }
        }

        public void doIt(ActionEvent ev) {
            String entry = getEntry();
            // openUrl does not ask about unsaved changes itself, so the question comes first here.
            // For files, askOpenFile asks.
            if (isUrl(entry)) {
                if (askSaveChanges()) {
                    openUrl(entry, true);
                }
            } else {
                askOpenFile(FileOpenInfo.create(new File(entry)), true);
            }
        }
    }

    /**
     * Built with the object and registered under their names. These fields must follow actionMap.
     */
    ActionBase newFile = new NewFile();
    ActionBase newWindow = new NewWindow();
    ActionBase openFile = new OpenFile();
    ActionBase openFileWindow = new OpenFileWindow();
    ActionBase saveFile = new SaveFile(ACTION_SAVE_FILE);
    ActionBase saveFileAs = new SaveFile(ACTION_SAVE_FILE_AS);
    ActionBase saveSendFile = new SaveSendFile();

    public FileOperations() {
    }

    //-------------------------------------------------------------------------

    /**
     * Returns the file action of the name, or null if it is no file action.
     */
    public ActionBase getAction(String name) {
        return actionMap.get(name);
    }

    /**
     * Returns the name of the action that opens the file at the 0-based history position; the
     * action is created on first use.
     */
    public String getOpenHistoryAction(int pos) {
        String name = ACTION_OPEN_HISTORY + pos;
        if (!actionMap.containsKey(name)) {
            new OpenHistory(pos);
        }
        return name;
    }

    public Frame getParent() {
        return parent;
    }

    public void setParent(MenuFrame2 frame) {
        parent = frame;
    }

    public SGFFile getCurrentFile() {
        return currentFile;
    }

    /**
     * Returns the frame title: the file name, "*" when it has unsaved changes, and the program
     * name.
     */
    public String getCaptionText() {
        return captionText;
    }

    //-------------------------------------------------------------------------

    /**
     * Shows another file. Fires "currentFile" and, where they change, "currentDiskFile" and
     * "captionText".
     *
     * @param sgf the file
     * @param name name shown if the file has neither a disk file nor a URI
     */
    private void setCurrentFile(SGFFile sgf, String name) {
        SGFFile old = currentFile;
        // The listener moves to the new file, so events of the old one no longer change the
        // caption.
        if (old != null) {
            old.removePropertyChangeListener(fileHandler);
        }
        currentFile = sgf;
        sourceName = name;
        if (sgf != null) {
            sgf.addPropertyChangeListener(fileHandler);
        }
        // PropertyChangeSupport fires nothing when the old and new values are equal and not null.
        // The disk file and the caption therefore fire only on a change.
        propertyChangeSupport.firePropertyChange(PROPERTY_CURRENT_FILE, old, sgf);
        updateDiskFile();
        updateCaption();
    }

    private void updateDiskFile() {
        File old = currentDiskFile;
        currentDiskFile = (currentFile != null) ? currentFile.getFile() : null;
        propertyChangeSupport.firePropertyChange(PROPERTY_CURRENT_DISK_FILE, old, currentDiskFile);
    }

    private void updateCaption() {
        String old = captionText;
        if (currentFile == null) {
            captionText = GuiUtil.name;
        } else {
            // The FILE_CAPTION pattern gets {0} the file name, {1} "*" or an empty string for
            // unsaved changes, and {2} the program name.
            Object[] args = { getFileName(), currentFile.isModified() ? "*" : "", GuiUtil.name };
            captionText = MessageFormat.format(Utilities.getString("FILE_CAPTION"), args);
        }
        propertyChangeSupport.firePropertyChange(PROPERTY_CAPTION_TEXT, old, captionText);
    }

    /**
     * The name of the file shown: of its disk file, its URI, the name it was read with, or
     * "untitled".
     */
    private String getFileName() {
        // Needs a current file. Both callers check this before.
        if (currentFile.getFile() != null) {
            return currentFile.getFile().getName();
        }
        if (currentFile.getUri() != null) {
            return getHistoryName(currentFile.getUriString());
        }
        if (sourceName != null) {
            return sourceName;
        }
        return Utilities.getString("FILE_UNTITLED");
    }

    /**
     * Commits the editing going on in the frame, so that it counts in the file.
     */
    private void stopEditing() {
        // Only a TopFrame has a game view whose editing can be committed.
        if (parent instanceof TopFrame) {
            GameView view = ((TopFrame) parent).getGameView();
            if (view != null) {
                view.editingStopped(null);
            }
        }
    }

    //-------------------------------------------------------------------------

    /**
     * Shows an empty 19x19 game.
     */
    public void loadDefaultFile() {
        setCurrentFile(new SGFFile(), null);
    }

    /**
     * Shows a file in place of the current one; unsaved changes are not asked about. If reading
     * fails and nothing is shown yet, an empty game is shown.
     *
     * @param info the file and its character set
     * @param history whether the file goes to the file history
     * @return whether the file was read
     */
    public boolean openFile(FileOpenInfo info, boolean history) {
        SGFFile sgf = open(info);
        if (sgf == null) {
            // The frame never stays without a file: a failed first read shows an empty game.
            if (currentFile == null) {
                loadDefaultFile();
            }
            return false;
        }
        File f = info.getFile();
        // Archiving runs before the file is shown. Its failures are only logged and do not stop
        // the opening.
        archiveTemporary(f);
        setCurrentFile(sgf, f.getName());
        // With the setting on, temporary files stay out of the history.
        if (history && !(GuiSettings.getGuiSettings().isNoTempHistory() && isTemporary(f))) {
            addHistory(f.getAbsolutePath());
        }
        return true;
    }

    /**
     * Shows SGF text in place of the current file.
     */
    public void openFile(Reader rdr) {
        SGFFile sgf = open(rdr);
        if (sgf != null) {
            setCurrentFile(sgf, null);
        } else if (currentFile == null) {
            loadDefaultFile();
        }
    }

    /**
     * Shows a game file read from the stream in place of the current file; the stream is closed.
     */
    public void openFile(InputStream in) {
        SGFFile sgf = new SGFFile();
        try {
            // The inner finally closes the stream even when reading fails. The outer catches then
            // show the error.
            try {
                sgf.readFile(new BufferedInputStream(in));
            } finally {
                in.close();
            }
            sgf = checkRead(sgf, null);
        } catch (SGFReadError e) {
            showFileReadError(parent, null, e);
            sgf = null;
        } catch (IOException e) {
            showFileReadError(parent, null, e);
            sgf = null;
        }
        if (sgf != null) {
            setCurrentFile(sgf, null);
        } else if (currentFile == null) {
            loadDefaultFile();
        }
    }

    /**
     * Shows the game file of a URL in place of the current file. A file URL is opened as a file.
     * The format comes from the content type, or else from the name.
     *
     * @param name the URL
     * @param history whether the URL goes to the file history
     */
    public void openUrl(String name, boolean history) {
        SGFFile sgf = new SGFFile();
        try {
            // URI.toURL throws IllegalArgumentException for a URI that is not absolute, and a
            // malformed URL arrives as IOException.
            URL url = new URI(name).toURL();
            if ("file".equals(url.getProtocol())) {
                // A file URL returns here, so the history gets its path through openFile and not
                // the URL.
                openFile(FileOpenInfo.create(new File(url.toURI())), history);
                return;
            }
            URLConnection con = url.openConnection();
            int type = SGFFile.FORMAT_AUTO;
            if (con.getContentType() != null) {
                type = SGFFile.getTypeFromMimetype(con.getContentType());
            }
            // A content type that names no format leaves FORMAT_AUTO, and then the extension of
            // the URL path decides.
            if (type == SGFFile.FORMAT_AUTO) {
                type = SGFFile.getReadType(url.getPath());
            }
            InputStream in = con.getInputStream();
            try {
                sgf.readFile(new BufferedInputStream(in), type);
            } finally {
                in.close();
            }
            // The URI is set before checkRead, so a shown file is named after its URL.
            sgf.setUri(name);
            sgf = checkRead(sgf, name);
        } catch (URISyntaxException e) {
            showFileReadError(parent, name, e.getLocalizedMessage());
            sgf = null;
        } catch (IllegalArgumentException e) {
            // not an absolute URL
            showFileReadError(parent, name, e.getLocalizedMessage());
            sgf = null;
        } catch (SGFReadError e) {
            showFileReadError(parent, name, e.getMessage());
            sgf = null;
        } catch (IOException e) {
            showFileReadError(parent, name, getMessage(e));
            sgf = null;
        }
        if (sgf == null) {
            if (currentFile == null) {
                loadDefaultFile();
            }
            return;
        }
        setCurrentFile(sgf, null);
        // Only a URL that was read goes to the history.
        if (history) {
            addHistory(name);
        }
    }

    /**
     * Shows a file in place of the current one, after asking whether unsaved changes are saved.
     *
     * @return false if the user cancelled or the file could not be read
     */
    public boolean askOpenFile(FileOpenInfo info, boolean history) {
        if (!askSaveChanges()) {
            return false;
        }
        return openFile(info, history);
    }

    /**
     * Asks whether unsaved changes of the current file are saved, and saves them.
     *
     * @return false if the user cancelled or saving failed
     */
    private boolean askSaveChanges() {
        // Editing still going on is committed first, so that it counts as a modification.
        stopEditing();
        if (currentFile == null || !currentFile.isModified()) {
            return true;
        }
        int res = JOptionPane.showConfirmDialog(parent,
                MessageFormat.format(Utilities.getString("FILE_SAVE_CHANGES_Q"), getFileName()),
                Utilities.getString("FILE_SAVE_CHANGES_CAP"), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (res == JOptionPane.YES_OPTION) {
            // Saving may ask for a name. Cancelling that returns false, the same as cancelling
            // here.
            return saveFile(false, false);
        }
        // Closing the dialog counts as cancel.
        return res == JOptionPane.NO_OPTION;
    }

    /**
     * Closes the frame after asking whether unsaved changes are saved.
     *
     * @return false if the user cancelled, and the frame stays
     */
    public boolean closeExit() {
        if (!askSaveChanges()) {
            return false;
        }
        if (currentFile != null) {
            // After this the file no longer updates the caption of a closed frame.
            currentFile.removePropertyChangeListener(fileHandler);
        }
        // dispose runs only once, and not without a parent.
        if (parent != null && parent.isDisplayable()) {
            parent.dispose();
        }
        return true;
    }

    /**
     * Saves the current file.
     *
     * @param askName whether a new name is asked even if the file has one
     * @param always whether an unmodified file is written too
     * @return whether the file is saved
     */
    public boolean saveFile(boolean askName, boolean always) {
        stopEditing();
        SGFFile sgf = currentFile;
        if (sgf == null) {
            return false;
        }
        File f = sgf.getFile();
        // An unmodified file with a disk file counts as saved without being written.
        if (f != null && !askName && !always && !sgf.isModified()) {
            return true;
        }
        if (f == null || askName) {
            f = askSaveFileUtil(getSuggestedFile(), true);
            if (f == null) {
                return false;
            }
        }
        try {
            writeFileUtil(sgf, f);
        } catch (IOException e) {
            showFileWriteError(parent, f, e);
            return false;
        }
        // The state changes only after a successful write. setFile fires the file change, which
        // updates the disk file and the caption.
        sgf.setModified(false);
        sgf.setFile(f);
        addHistory(f.getAbsolutePath());
        return true;
    }

    /**
     * Name offered when a file without a disk file is saved: its own name with the extension of
     * the default file type, in the folder of the choosers.
     */
    private File getSuggestedFile() {
        String name = null;
        if (currentFile.getUri() != null) {
            name = getHistoryName(currentFile.getUriString());
        } else if (sourceName != null) {
            name = sourceName;
        }
        // With no name the chooser offers none. For example, "game.ngf" becomes "game.sgf" with
        // the default extension.
        if (name == null || name.length() == 0) {
            return null;
        }
        return new File(SGFUtil.removeExtension(name) + getDefaultExtension());
    }

    //-------------------------------------------------------------------------
    // Utilities for the collection dialog

    /**
     * Asks for the files to open.
     *
     * @param multiple whether several files can be chosen
     * @param allowReadOnly whether formats that cannot be saved are offered
     * @return the chosen files with the character set chosen in the preview; empty if cancelled
     */
    public List<FileOpenInfo> askOpenFileUtil(boolean multiple, boolean allowReadOnly) {
        ArrayList<FileOpenInfo> res = new ArrayList<FileOpenInfo>();
        JFileChooser chooser = createFileChooser(allowReadOnly);
        chooser.setMultiSelectionEnabled(multiple);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return res;
        }
        storeDirectory(chooser.getCurrentDirectory());
        // Some choosers return no selected files even in multiple mode, so the single selection is
        // the fallback.
        File[] files = multiple ? chooser.getSelectedFiles() : new File[0];
        if (files.length == 0) {
            files = new File[] { chooser.getSelectedFile() };
        }
        // The chooser always comes from createFileChooser, so the accessory is a Preview. Its one
        // character set applies to every chosen file.
        String charset = ((Preview) chooser.getAccessory()).getCharset();
        for (File f : files) {
            res.add(FileOpenInfo.create(f, charset));
        }
        return res;
    }

    /**
     * Asks the size and the game information of a new game.
     *
     * @return a file with the new game; empty if cancelled
     */
    public ArrayList<SGFFile> askNewFileUtil() {
        ArrayList<SGFFile> res = new ArrayList<SGFFile>();
        NewGamePanel panel = new NewGamePanel();
        BaseDialog dialog = new BaseDialog(getParent(), panel);
        ValueInfo info = new ValueInfo();
        dialog.putNewValue(info);
        dialog.show();
        // Any status other than 1 counts as cancel.
        if (dialog.getReturnStatus() != 1) {
            return res;
        }
        info = (ValueInfo) dialog.applyToValue(info);
        Game g = new Game(panel.getXSize(), panel.getYSize());
        GameEditor editor = g.getBackgroundEditor();
        try {
            editor.editProperty(g.getRootNode(), info);
        } finally {
            // The edit is committed even if editProperty throws.
            editor.commit();
        }
        SGFFile sgf = new SGFFile(g);
        // a new game has nothing to save yet
        sgf.setModified(false);
        res.add(sgf);
        return res;
    }

    /**
     * Asks the name of a file to write. A name without a writable game file extension gets the
     * extension of the default file type.
     *
     * @param suggested name offered, or null
     * @param askOverwrite whether replacing an existing file is confirmed
     * @return the file, or null if cancelled
     */
    public File askSaveFileUtil(File suggested, boolean askOverwrite) {
        JFileChooser chooser = createFileChooser(false);
        if (suggested != null) {
            chooser.setSelectedFile(suggested);
        }
        while (true) {
            if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            storeDirectory(chooser.getCurrentDirectory());
            File f = chooser.getSelectedFile();
            // For example, "game" becomes "game.sgf".
            if (SGFFile.getFileType(f) != SGFFile.FORMAT_SGF) {
                f = new File(f.getPath() + getDefaultExtension());
            }
            // Declining the overwrite shows the chooser again, and only cancel leaves the loop.
            if (!askOverwrite || !f.exists() || askOverwrite(parent, f)) {
                return f;
            }
        }
    }

    /**
     * Reads a game file. Errors are shown.
     *
     * @return the file read, or null if it could not be read
     */
    public SGFFile open(FileOpenInfo info) {
        File f = info.getFile();
        SGFFile sgf = new SGFFile();
        try {
            sgf.readFile(f, info.getCharset());
        } catch (SGFReadError e) {
            showFileReadError(parent, f, e);
            return null;
        } catch (IOException e) {
            showFileReadError(parent, f, e);
            return null;
        }
        return checkRead(sgf, f.getName());
    }

    /**
     * Reads SGF text. Errors are shown.
     *
     * @return the file read, or null if it could not be read
     */
    public SGFFile open(Reader rdr) {
        SGFFile sgf = new SGFFile();
        try {
            sgf.readFile(rdr);
        } catch (SGFReadError e) {
            showFileReadError(parent, null, e);
            return null;
        } catch (IOException e) {
            showFileReadError(parent, null, e);
            return null;
        }
        return checkRead(sgf, null);
    }

    /**
     * Writes a file; with the backup setting on, a file replaced is kept as &lt;name&gt;.bak. The file
     * is queued for the database update of its folder.
     */
    public void writeFileUtil(SGFFile sgf, File f) throws IOException {
        // If the backup copy fails, the IOException leaves before the file is written. The backup
        // is replaced on every save.
        if (GuiSettings.getGuiSettings().isSaveBackup() && f.exists()) {
            File bak = new File(f.getParentFile(), SGFUtil.getBaseName(f) + ".bak");
            Files.copy(f.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        sgf.writeFile(f, false);
        DbManager.getDbManager().queueFileUpdate(f);
    }

    /**
     * A file read without games is refused; errors that must be shown are listed.
     *
     * @param name name shown, or null
     * @return the file, or null if it has no games
     */
    private SGFFile checkRead(SGFFile sgf, String name) {
        // An empty file is refused even when it was read without errors.
        if (sgf.getGameCount() == 0) {
            showFileReadError(parent, name, Utilities.getString("FILE_NO_GAMES"));
            return null;
        }
        if (sgf.showErrors()) {
            StringBuilder sb = new StringBuilder();
            int shown = 0;
            for (SGFReadError err : sgf.getErrors()) {
                // Only mandatory messages are listed, at most SHOWN_ERRORS of them. The warning is
                // shown even when none of them is mandatory.
                if (err.isMandatoryMessage() && shown < SHOWN_ERRORS) {
                    sb.append('\n').append(err.getMessage());
                    shown++;
                }
            }
            Object[] args = { (name != null) ? name : "", sb.toString() };
            JOptionPane.showMessageDialog(parent,
                    MessageFormat.format(Utilities.getString("FILE_READ_WARNINGS"), args),
                    Utilities.getString("FILE_READ_ERROR_CAP"), JOptionPane.WARNING_MESSAGE);
        }
        return sgf;
    }

    //-------------------------------------------------------------------------
    // File history

    private static List<String> getHistory() {
        return UserSettings.getSettings().getWordList(HISTORY_KEY, Collections.<String>emptyList());
    }

    /**
     * Puts a file path or URL first in the history, which keeps as many entries as the file menu
     * shows.
     */
    private static void addHistory(String entry) {
        List<String> history = getHistory();
        // Removing the entry first moves a duplicate to the front: adding b to [a, b, c] gives [b,
        // a, c].
        history.remove(entry);
        history.add(0, entry);
        int size = UserSettings.getSettings().getFileHistorySize();
        // Trims to the size of the settings, dropping the oldest entries.
        while (history.size() > size) {
            history.remove(history.size() - 1);
        }
        UserSettings.getSettings().setWordList(HISTORY_KEY, history);
    }

    private static boolean isUrl(String entry) {
        return entry.indexOf("://") > 0;
    }

    /**
     * The last part of a path or URL, e.g. "game.sgf".
     */
    private static String getHistoryName(String entry) {
        if (isUrl(entry)) {
            String s = entry;
            while (s.endsWith("/")) {
                s = s.substring(0, s.length() - 1);
            }
            return s.substring(s.lastIndexOf('/') + 1);
        }
        return new File(entry).getName();
    }

    //-------------------------------------------------------------------------
    // Temporary files

    /**
     * Whether the file is in the temporary folder of the system or the one of the settings, as
     * files that browsers hand over are.
     */
    private static boolean isTemporary(File f) {
        String own = GuiSettings.getGuiSettings().getTempPath();
        return isBelow(f, System.getProperty("java.io.tmpdir"))
                || (own != null && own.length() > 0 && isBelow(f, own));
    }

    private static boolean isBelow(File f, String dir) {
        if (dir == null) {
            return false;
        }
        Path d = new File(dir).getAbsoluteFile().toPath().normalize();
        // Path.startsWith compares whole name elements, so "/tmpx/a" is not below "/tmp".
        // Normalizing removes "." and ".." first.
        return f.getAbsoluteFile().toPath().normalize().startsWith(d);
    }

    /**
     * With the archive setting on, a temporary file opened is copied to the archive folder; an
     * existing copy of the same name gets a number added, e.g. "game-1.sgf".
     */
    private static void archiveTemporary(File f) {
        GuiSettings gSet = GuiSettings.getGuiSettings();
        String dir = gSet.getArchiveDirectory();
        if (!gSet.isArchiveTemp() || dir == null || dir.length() == 0 || !isTemporary(f)) {
            return;
        }
        String ext = SGFUtil.getExtension(f);
        File target = new File(dir, f.getName());
        // For example, if game.sgf exists the copy tries game-1.sgf, then game-2.sgf, until a free
        // name is found.
        for (int ct = 1; target.exists(); ct++) {
            target = new File(dir, SGFUtil.getBaseName(f) + "-" + ct
                    + ((ext != null) ? "." + ext : ""));
        }
        try {
            new File(dir).mkdirs();
            // Without REPLACE_EXISTING a file created in the meantime makes the copy fail.
            // Failures are only logged.
            Files.copy(f.toPath(), target.toPath());
        } catch (IOException e) {
            SGFUtil.logWarning("Cannot archive " + f + " to " + target, e);
        }
    }

    //-------------------------------------------------------------------------
    // Static helpers

    /**
     * The extension of the default file type of the settings, ".sgf" or ".gw2".
     */
    private static String getDefaultExtension() {
        String ext = UserSettings.getSettings().getCachedString(0);
        // A missing or empty value gives ".sgf".
        return (ext != null && ext.length() > 0) ? ext : ".sgf";
    }

    private static void storeDirectory(File dir) {
        if (dir != null) {
            UserSettings.getSettings().setString(DIRECTORY_KEY, dir.getAbsolutePath());
        }
    }

    /**
     * A file chooser for game files, with the preview and all game file formats.
     */
    public static JFileChooser createFileChooser() {
        return createFileChooser(true);
    }

    /**
     * A file chooser for game files that starts in the folder last used and shows a preview.
     *
     * @param allowReadOnly whether formats that cannot be saved are shown too
     */
    public static JFileChooser createFileChooser(boolean allowReadOnly) {
        JFileChooser chooser = new JFileChooser(
                UserSettings.getSettings().getString(DIRECTORY_KEY, null));
        Preview preview = new Preview();
        preview.setChooser(chooser);
        chooser.setAccessory(preview);
        chooser.setFileView(new SGFView());
        GameFilter filter = new GameFilter(allowReadOnly);
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        return chooser;
    }

    /**
     * Whether the file is a link of the desktop (like a Windows shortcut), which is followed, not
     * read.
     */
    public static boolean isLinkType(File f) {
        return FileSystemView.getFileSystemView().isLink(f);
    }

    /**
     * Asks whether an existing file is replaced.
     */
    public static boolean askOverwrite(Component parent, File f) {
        int res = JOptionPane.showConfirmDialog(parent,
                MessageFormat.format(Utilities.getString("FILE_OVERWRITE_Q"), f.getPath()),
                Utilities.getString("FILE_OVERWRITE_CAP"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        return res == JOptionPane.YES_OPTION;
    }

    /**
     * Asks whether an existing file, or all of the files still to write, are replaced.
     *
     * @return 0 cancel, 1 replace this file, 2 replace all files
     */
    public static int askOverwriteAll(Component parent, File f) {
        Object[] options = { UIManager.getString("OptionPane.yesButtonText"),
                Utilities.getString("FILE_OVERWRITE_ALL"),
                UIManager.getString("OptionPane.cancelButtonText") };
        int res = JOptionPane.showOptionDialog(parent,
                MessageFormat.format(Utilities.getString("FILE_OVERWRITE_Q"), f.getPath()),
                Utilities.getString("FILE_OVERWRITE_CAP"), JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // Maps the button index to the result. Cancel and closing the dialog, which gives -1, both
        // return 0.
        if (res == 0) {
            return 1;
        }
        if (res == 1) {
            return 2;
        }
        return 0;
    }

    public static void showFileReadError(Component parent, File f, IOException e) {
        showFileReadError(parent, (f != null) ? f.getPath() : null, getMessage(e));
    }

    public static void showFileReadError(Component parent, File f, SGFReadError e) {
        showFileReadError(parent, (f != null) ? f.getPath() : null, e.getMessage());
    }

    public static void showFileWriteError(Component parent, File f, IOException e) {
        SGFUtil.logInfo("Cannot write " + f, e);
        Object[] args = { f.getPath(), getMessage(e) };
        JOptionPane.showMessageDialog(parent,
                MessageFormat.format(Utilities.getString("FILE_WRITE_ERROR"), args),
                Utilities.getString("FILE_WRITE_ERROR_CAP"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * @param name file or URL, or null if not known
     */
    private static void showFileReadError(Component parent, String name, String msg) {
        SGFUtil.logInfo("Cannot read " + name + ": " + msg);
        String text = msg;
        // Without a name the message is shown alone.
        if (name != null) {
            text = MessageFormat.format(Utilities.getString("FILE_READ_ERROR"),
                    new Object[] { name, msg });
        }
        JOptionPane.showMessageDialog(parent, text, Utilities.getString("FILE_READ_ERROR_CAP"),
                JOptionPane.ERROR_MESSAGE);
    }

    private static String getMessage(Exception e) {
        String msg = e.getLocalizedMessage();
        // Falls back to toString, so a dialog never shows "null" for an exception without a
        // message.
        return (msg != null) ? msg : e.toString();
    }

    //-------------------------------------------------------------------------

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
}
