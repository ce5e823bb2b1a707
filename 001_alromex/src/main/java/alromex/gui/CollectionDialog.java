/*
 * A Swing dialog that lists the games of an SGF collection file and lets the user show, reorder,
 * insert, paste, separately save and delete games. The dialog gets its file from a FileView:
 * setFileView hooks a listener on the view, and setFile moves a second listener onto the view's
 * file. When the file reports "game" or the view reports "currentGame", loadGames rebuilds the
 * list of index-only FileProxy entries. Button handlers edit the SGFFile through its edit methods
 * and do not reload the list themselves, so list updates depend on those property events.
 * setFileOperations and setFileView must be called before the buttons are used, because the
 * handlers dereference both without null checks.
 */
package alromex.gui;

import alromex.gui.editor.BaseDialog;
import alromex.gui.fileio.FileOpenInfo;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JRootPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.text.SgfTextUtil;

public class CollectionDialog extends javax.swing.JDialog implements ListSelectionListener {

    /**
     * Source of the edited file and of the current game; the dialog's listener is attached and
     * detached only in setFileView.
     */
    private FileView fileView;
    private FileOperations fileOperations;
    /**
     * Tracks fileView.getFile() through setFile, and carries fileListener while set. FileProxy,
     * updateButtonStatus and the save handler read this field, while most other handlers ask
     * fileView for the file.
     */
    private SGFFile file;
    /**
     * Kept final so that the same instance passed to addPropertyChangeListener can later be passed
     * to removePropertyChangeListener.
     */
    private final FileViewListener fileViewListener = new FileViewListener();
    private final FileListener fileListener = new FileListener();

    /**
     * Any change of the file's "game" property rebuilds the whole list, so list indices stay equal
     * to game indices.
     */
    class FileListener implements java.beans.PropertyChangeListener {

        @Override
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("game")) {
                loadGames();
            }
        }
    }

    /**
     * "currentGame" reloads so the asterisk marker and the selection follow the view. "file" swaps
     * the file listener over to the view's new file through setFile.
     */
    class FileViewListener implements java.beans.PropertyChangeListener {

        @Override
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(
                    "currentGame")) {
                loadGames();
            } else if (evt.getPropertyName().equals(
                    "file")) {
                setFile(fileView.getFile());
            }
        }
    }

    /**
     * A list entry stores only a zero-based game index, and its text is built anew on each
     * toString call from the current file. The entry therefore shows the file's present state
     * until loadGames replaces the entries.
     */
    class FileProxy {

        int ginx;
        /**
         * The pattern is filled with three arguments: {0} is the current-game marker, {1} the
         * one-based game number, and {2} the game summary.
         */
        java.text.MessageFormat format
                = new java.text.MessageFormat(Utilities.getString(
                                "COLLECTION_INFOLINE"));

        FileProxy(int i) {
            ginx = i;
        }

        @Override
        public String toString() {
            // For example, with ginx 2 and that game being current, the arguments become "*", 3
            // and the summary. Current-game detection compares references, not content.
            Game g = file.getGame(ginx);
            Object[] arg = new Object[3];
            arg[0] = "";
            if (g == fileView.getCurrentGame()) {
                arg[0] = "*";
            }
            arg[1] = ginx + 1;
            arg[2] = SgfTextUtil.getGameSummary(g, false);
            return format.format(arg);
        }
    }

    public CollectionDialog(Frame parent, boolean modal) {
        // initComponents must run before configureButtons and the model setup, because it creates
        // okButton, helpButton and gameList.
        super(parent, modal);
        initComponents();
        BaseDialog.configureButtons(getRootPane(), okButton, helpButton);
        // loadGames casts the model to DefaultListModel, so the model must stay of this type.
        gameList.setModel(new DefaultListModel<>());
        gameList.addListSelectionListener(this);
    }

    @Override
    public void valueChanged(ListSelectionEvent evt) {
        // Every selection change, including those caused by clearing and refilling the model,
        // recomputes button states and the preview.
        updateButtonStatus();
    }

    private void initComponents() {

        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        gameList = new javax.swing.JList<>();
        selectButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        moveDownButton = new javax.swing.JButton();
        createGameButton = new javax.swing.JButton();
        readFileButton = new javax.swing.JButton();
        pasteGameButton = new javax.swing.JButton();
        saveFileButton = new javax.swing.JButton();
        DeleteGameButton = new javax.swing.JButton();
        preview = new alromex.gui.preview.GamePreview();

        FormListener formListener = new FormListener();

        setTitle(Utilities.getString("COLLECTION_CAP")); // NOI18N
        addWindowListener(formListener);

        // 2 is FlowLayout.RIGHT, so Close and Help sit at the right edge.
        buttonPanel.setLayout(new java.awt.FlowLayout(2));

        okButton.setText(Utilities.getString("DIALOG_CLOSE"));
        okButton.addActionListener(formListener);
        buttonPanel.add(okButton);

        helpButton.setText(Utilities.getString("DIALOG_HELP"));
        helpButton.addActionListener(formListener);
        buttonPanel.add(helpButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // A single contiguous range can be selected, which gives the delete and save handlers more
        // than one index.
        gameList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        gameList.setMinimumSize(new java.awt.Dimension(100, 100));
        gameList.addMouseListener(formListener);
        jScrollPane1.setViewportView(gameList);

        selectButton.setText(Utilities.getString("COLLECTION_SHOW")); // NOI18N
        selectButton.addActionListener(formListener);

        moveUpButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_MOVE_UP"));
        moveUpButton.addActionListener(formListener);

        moveDownButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_MOVE_DOWN"));
        moveDownButton.addActionListener(formListener);

        createGameButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_CREATE_NEW"));
        createGameButton.addActionListener(formListener);

        readFileButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_INCLUDE_FILE"));
        readFileButton.addActionListener(formListener);

        pasteGameButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_PASTE_GAME"));
        pasteGameButton.addActionListener(formListener);

        saveFileButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_SAVE_SEPARATELY"));
        saveFileButton.addActionListener(formListener);

        DeleteGameButton.setText(Utilities.getString("alromex/text/GuiText", "COLLECTION_DELETE_GAME"));
        DeleteGameButton.addActionListener(formListener);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);

        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
                        jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(preview, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                .addComponent(selectButton, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                                .addComponent(moveUpButton, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                                .addComponent(moveDownButton, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                                .addComponent(createGameButton, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                                .addComponent(readFileButton, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                                .addComponent(pasteGameButton, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                                .addComponent(saveFileButton, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)))
                                .addComponent(DeleteGameButton))
                        .addContainerGap())
        );

        // The listed buttons get one common width so the right-hand column lines up.
        jPanel1Layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {DeleteGameButton, createGameButton, moveDownButton, moveUpButton, pasteGameButton, readFileButton, selectButton});

        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 405, Short.MAX_VALUE)
                                .addComponent(preview, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(selectButton)
                                        .addGap(16, 16, 16)
                                        .addComponent(moveUpButton)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(moveDownButton)
                                        .addGap(16, 16, 16)
                                        .addComponent(createGameButton)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(readFileButton)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(pasteGameButton)
                                        .addGap(18, 18, 18)
                                        .addComponent(saveFileButton)
                                        .addGap(18, 18, 18)
                                        .addComponent(DeleteGameButton)))
                        .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * One listener serves all widgets and routes each event by comparing its source with each
     * field.
     */
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.MouseListener, java.awt.event.WindowListener {

        FormListener() {
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == okButton) {
                CollectionDialog.this.okButtonActionPerformed(evt);
            } else if (evt.getSource() == helpButton) {
                CollectionDialog.this.helpButtonActionPerformed(evt);
            } else if (evt.getSource() == selectButton) {
                CollectionDialog.this.selectButtonActionPerformed(evt);
            } else if (evt.getSource() == moveUpButton) {
                CollectionDialog.this.moveUpButtonActionPerformed(evt);
            } else if (evt.getSource() == moveDownButton) {
                CollectionDialog.this.moveDownButtonActionPerformed(evt);
            } else if (evt.getSource() == createGameButton) {
                CollectionDialog.this.createGameButtonActionPerformed(evt);
            } else if (evt.getSource() == readFileButton) {
                CollectionDialog.this.readFileButtonActionPerformed(evt);
            } else if (evt.getSource() == pasteGameButton) {
                CollectionDialog.this.pasteGameButtonActionPerformed(evt);
            } else if (evt.getSource() == saveFileButton) {
                CollectionDialog.this.saveFileButtonActionPerformed(evt);
            } else if (evt.getSource() == DeleteGameButton) {
                CollectionDialog.this.DeleteGameButtonActionPerformed(evt);
            }
        }

        @Override
        public void mouseClicked(java.awt.event.MouseEvent evt) {
            if (evt.getSource() == gameList) {
                CollectionDialog.this.gameListMouseClicked(evt);
            }
        }

        @Override
        public void mouseEntered(java.awt.event.MouseEvent evt) {
        }

        @Override
        public void mouseExited(java.awt.event.MouseEvent evt) {
        }

        @Override
        public void mousePressed(java.awt.event.MouseEvent evt) {
        }

        @Override
        public void mouseReleased(java.awt.event.MouseEvent evt) {
        }

        @Override
        public void windowActivated(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowClosed(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowClosing(java.awt.event.WindowEvent evt) {
            // Closing the window from its frame takes the same path as the Close button.
            if (evt.getSource() == CollectionDialog.this) {
                CollectionDialog.this.closeDialog(evt);
            }
        }

        @Override
        public void windowDeactivated(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowDeiconified(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowIconified(java.awt.event.WindowEvent evt) {
        }

        @Override
        public void windowOpened(java.awt.event.WindowEvent evt) {
        }
    }

    private void DeleteGameButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // getSelectedIndices returns indices in ascending order. At least one game must remain:
        // with 3 games, selecting all 3 deletes nothing.
        int[] sel = gameList.getSelectedIndices();
        SGFFile f = fileView.getFile();
        if (sel != null && sel.length > 0 && sel.length < f.getGameCount()) {
            f.editDeleteGames(sel);
        }
    }

    private void pasteGameButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // A null clipboard reader means nothing can be pasted, so the handler returns before
        // calling fileOperations.
        java.io.Reader rdr = Utilities.getClipboardReader();
        if (rdr == null) {
            return;
        }
        // The parsed file goes through the single-file addGames overload, which ignores a null
        // result.
        addGames(fileOperations.open(rdr));
    }

    private void readFileButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Each chosen file is opened in order, and all of their games are inserted one after
        // another at a single insertion point.
        List<FileOpenInfo> f = fileOperations.askOpenFileUtil(true, true);
        if (f.isEmpty()) {
            return;
        }
        ArrayList<SGFFile> files = new ArrayList<>();
        for (FileOpenInfo info : f) {
            files.add(fileOperations.open(info));
        }
        addGames(files);
    }

    private void createGameButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The single-file addGames overload ignores a null result from askNewFileUtil.
        addGames(fileOperations.askNewFileUtil());
    }

    private void moveDownButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // With no selection inx is -1, which moveGame rejects. On the last game, inx+1 equals the
        // game count and is rejected as well.
        int inx = gameList.getSelectedIndex();
        // The selection is moved to follow the game only when the swap actually took place.
        if (moveGame(inx, inx + 1)) {
            gameList.setSelectedIndex(inx + 1);
        }
    }

    private void moveUpButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int inx = gameList.getSelectedIndex();
        // On the first game the target index is -1, so moveGame returns false and nothing changes.
        if (moveGame(inx, inx - 1)) {
            gameList.setSelectedIndex(inx - 1);
        }

    }

    private void gameListMouseClicked(java.awt.event.MouseEvent evt) {
        // A double-click runs selectButton.doClick, so it takes the same path as pressing Show,
        // including its selection check.
        if (evt.getClickCount() == 2) {
            selectButton.doClick();
        }
    }

    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int inx = gameList.getSelectedIndex();
        // getSelectedIndex gives the first selected index, or -1 when nothing is selected.
        if (inx >= 0) {
            fileView.setCurrentGame(fileView.getFile().getGame(inx));
        }
    }

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
        HelpViewer hv = HelpViewer.getHelpViewer();
        hv.showHelp(this, "alromex.dialogs.collection");
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        doClose();
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        doClose();
    }

    private void saveFileButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // With more than one game selected, each game is written to its own derived file name.
        // With one game selected, the chosen file is used as is.
        boolean multiple = gameList.getSelectedValues().length>1;
        File f = fileOperations.askSaveFileUtil(null, !multiple);
        if (f == null) {
            return;
        }
        int[] all = gameList.getSelectedIndices();
        // answer of askOverwriteAll: 2 overwrites all remaining files, 0 cancels
        int askStat = 1;
        try {
            for (int inx : all) {
                // Each game is wrapped in its own new SGFFile, so each output file holds exactly
                // one game.
                SGFFile saveFile = new SGFFile(file.getGame(inx));
                File ff = f;
                if (multiple) {
                    String ext = SGFUtil.getExtension(f);
                    // The suffix is the one-based game number. For example, choosing games.sgf
                    // with indices 0 and 2 selected yields games-1.sgf and games-3.sgf; with no
                    // extension the dot is omitted.
                    ff = new File(f.getParent(), SGFUtil.getBaseName(f) 
                            + "-" + (inx + 1) + ((ext != null) ? "." + ext : ""));
                    if ((askStat != 2) && ff.exists()) {
                       askStat = FileOperations.askOverwriteAll(this, ff);
                       if (askStat == 0) {
                           return;
                       }
                    }
                } 
                // In single mode no existence check happens in this method before writing.
                fileOperations.writeFileUtil(saveFile, ff);
            }
        } catch (IOException ex) {
            // The first write failure ends the loop; files already written stay on disk, and the
            // error names the chosen file, not the derived one.
            FileOperations.showFileWriteError(getParent(),f, ex);
        }
    }

    private javax.swing.JButton DeleteGameButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton createGameButton;
    private javax.swing.JList<FileProxy> gameList;
    private javax.swing.JButton helpButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton moveDownButton;
    private javax.swing.JButton moveUpButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton pasteGameButton;
    private alromex.gui.preview.GamePreview preview;
    private javax.swing.JButton readFileButton;
    private javax.swing.JButton saveFileButton;
    private javax.swing.JButton selectButton;

    /**
     * The dialog is hidden and then disposed; a later show() packs it again because it is no
     * longer displayable.
     */
    private void doClose() {
        setVisible(false);
        dispose();
    }

    /**
     * Getter for property fileView.
     *
     * @return Value of property fileView.
     */
    public alromex.gui.FileView getFileView() {
        return fileView;
    }

    /**
     * Setter for property fileView.
     *
     * @param newFileView New value of property fileView.
     */
    public void setFileView(FileView newFileView) {
        // The old view's listener is removed before the new one is added, so passing the same view
        // again leaves exactly one registration. A null view also clears the file and empties the
        // list.
        FileView oldFileView = fileView;
        fileView = newFileView;
        if (oldFileView != null) {
            oldFileView.removePropertyChangeListener(fileViewListener);
        }
        if (fileView != null) {
            fileView.addPropertyChangeListener(fileViewListener);
        }
        setFile((fileView != null) ? fileView.getFile() : null);
    }

    private boolean moveGame(int from, int to) {
        // Bounds are checked against the game count, so an out-of-range source or target leaves
        // the file unchanged and returns false.
        SGFFile f = fileView.getFile();
        int inx = f.getGameCount();
        if ((from < 0) || (to < 0) || (from >= inx) || (to >= inx)) {
            return false;
        }

        // Builds the identity permutation with two entries swapped. For example, 4 games with from
        // 1 and to 2 give [0,2,1,3]. A swap is its own inverse, so the result is the same
        // whichever direction editReorderGames reads the array.
        int index[] = new int[inx];
        for (int ct = 0; ct < inx; ct++) {
            index[ct] = ct;
        }
        index[from] = to;
        index[to] = from;
        f.editReorderGames(index);

        return true;
    }

    private void addGames(ArrayList<SGFFile> nf) {
        // An empty list changes nothing and keeps the current selection and current game.
        if (nf.isEmpty()) {
            return;
        }

        SGFFile f = fileView.getFile();
        // New games go right after the first selected game, or at the end when nothing valid is
        // selected. The upper bound check guards against a stale index left from an old list.
        int inx = gameList.getSelectedIndex();
        if ((inx >= 0) && (inx < f.getGameCount())) {
            inx++;
        } else {
            inx = f.getGameCount();
        }

        int first = inx;
        // Files are inserted back to back. For example, with 5 games, selection at 1 and files
        // holding 2 and 1 games, the games land at 2, 3 and 4.
        for (SGFFile newFile : nf) {
            Game[] g = newFile.getGame();
            f.editInsertGames(inx, g);
            inx += g.length;
        }
        // The first inserted game is selected and made current, so the view jumps to the new
        // material.
        gameList.setSelectedIndex(first);
        fileView.setCurrentGame(f.getGame(first));
    }

    private void addGames(SGFFile nf) {
        // A null file, such as a cancelled dialog or a failed parse, is ignored.
        if (nf == null) {
            return;
        }
        ArrayList<SGFFile> files = new ArrayList<>();
        files.add(nf);
        addGames(files);
    }

    private void updateButtonStatus() {
        // When nothing is selected the array is empty, and every sel[...] access is reached only
        // after selLen == 1 has been checked.
        int[] sel = gameList.getSelectedIndices();
        int selLen = sel.length;
        int cnt = gameList.getModel().getSize();
        selectButton.setEnabled(selLen == 1);
        // Down needs a following game: with 3 games and game 2 selected, 2 < 2 fails and the
        // button is disabled.
        moveDownButton.setEnabled(cnt > 1 && selLen == 1 && sel[selLen - 1] < cnt - 1);
        moveUpButton.setEnabled(cnt > 1 && selLen == 1 && sel[0] > 0);
        saveFileButton.setEnabled(selLen > 0);
        // Delete mirrors the handler's rule that at least one game must remain.
        DeleteGameButton.setEnabled(cnt > 1 && selLen >= 1 && selLen < cnt);
        // The preview shows a game only for exactly one selection and is cleared otherwise.
        if (sel.length != 1) {
            preview.setPreview(null);
        } else {
            preview.setPreview(file.getGame(sel[0]));
        }
    }

    void loadGames() {
        // The list is cleared first, so a missing view or file leaves an empty list.
        DefaultListModel<FileProxy> lm = (DefaultListModel<FileProxy>) gameList.getModel();
        if (lm.getSize() > 0) {
            lm.clear();
        }
        if (fileView == null) {
            return;
        }
        SGFFile f = fileView.getFile();
        if (f == null) {
            return;
        }
        int selected = -1;

        for (int ct = 0; ct < f.getGameCount(); ct++) {
            lm.addElement(new FileProxy(ct));
            // The current game is found by reference, and it becomes the selection after the list
            // is refilled.
            if (f.getGame(ct) == fileView.getCurrentGame()) {
                selected = ct;
            }
        }
        if (selected >= 0) {
            gameList.setSelectedIndex(selected);
        }
    }

    /**
     * Show the Dialog
     */
    @Override
    public void show() {

        // Packing is needed only when the dialog has no native peer, either on first show or after
        // doClose disposed it.
        if (!isDisplayable()) {
            pack();
        }

        JRootPane rp = getRootPane();
        // Enter triggers Show, which makes the selected game current.
        rp.setDefaultButton(selectButton);

        // Button states are brought in line with the current selection before the dialog becomes
        // visible.
        updateButtonStatus();

        super.show();
    }

    /**
     * Getter for property fileOperations.
     *
     * @return Value of property fileOperations.
     */
    public alromex.gui.FileOperations getFileOperations() {
        return fileOperations;
    }

    /**
     * Setter for property fileOperations.
     *
     * @param fileOp New value of property fileOperations.
     */
    public void setFileOperations(alromex.gui.FileOperations fileOp) {
        // It is stored without checks; the paste, read, create and save handlers call it directly.
        this.fileOperations = fileOp;
    }

    /**
     * Getter for property file.
     *
     * @return Value of property file.
     */
    public net.alromex.sgf.SGFFile getFile() {
        return file;
    }

    /**
     * Setter for property file.
     *
     * @param newFile New value of property file.
     */
    public void setFile(net.alromex.sgf.SGFFile newFile) {
        // The listener is removed from the old file before being added to the new one, so setting
        // the same file again does not register it twice. The list is then rebuilt, even when
        // newFile is null.
        SGFFile oldFile = file;
        this.file = newFile;

        if (oldFile != null) {
            oldFile.removePropertyChangeListener(fileListener);
        }
        if (file != null) {
            file.addPropertyChangeListener(fileListener);
        }
        loadGames();
    }
}
