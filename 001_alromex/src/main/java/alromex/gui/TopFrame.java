/*
 * Main application window: it hosts the game editing pane, a vertical mode bar and a top function
 * bar, and links menu items to editing and file actions. The constructor builds the components,
 * registers one shared property listener on the file operations, the file view and the GUI
 * settings, binds menu items first by explicit index and then by action command, and finally
 * restores the saved window geometry. Property events carry data along a chain: file operations
 * report a new current file, which goes into the file view, and a current-game event moves the
 * file view's game into the editing pane. Moving or resizing the window saves its geometry, and
 * closing it saves settings before asking the file operations whether exit may proceed. Dropped
 * files, URI lists and plain text each open in a frame through the frame manager.
 */
package alromex.gui;

import alromex.gui.fileio.FileOpenInfo;
import alromex.gui.util.MenuFrame2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.alromex.sgf.SGFUtil;

/**
 * Top-level frame of AlroMex Application.
 *
 */
public class TopFrame extends MenuFrame2 implements DropTargetListener {

  /**
   * Collection dialog. Lazy-constructed.
   */
  private CollectionDialog collection;
  /**
   * Navigation panel. Lazy-constructed.
   */
  private NavigationDialog navigation;
  /**
   * File view.
   */
  private final FileView fileView = new FileView();

  /**
   * One instance of this handler is shared by the file operations, the file view and the GUI
   * settings, so it dispatches on the property name alone; names not listed here are ignored.
   */
  class PropertyEventHandler implements PropertyChangeListener {

    PropertyEventHandler() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      // A GUI value change only reloads toolbar icons; menus and the editing pane are left
      // untouched.
      if (evt.getPropertyName().equals("guivalue")) {
        functionBar.reloadIcon();
        modeBar.reloadIcon();
      } else if (evt.getPropertyName().equals("captionText")) {
        // The caption is read back from the file operations rather than from the event's new
        // value.
        setTitle(fileOperations.getCaptionText());
      } else if (evt.getPropertyName().equals("currentFile")) {
        fileView.setFile(fileOperations.getCurrentFile());
      } else if (evt.getPropertyName().equals("currentGame")) {
        // The game is read from the file view, not from the event, so whichever source fires
        // "currentGame", the editing pane gets the file view's current game.
        editingPanel.setCurrentGame(fileView.getCurrentGame());
      }
    }
  };
  /**
   * Property event handler.
   */
  private final TopFrame.PropertyEventHandler propertyEventHandler = new TopFrame.PropertyEventHandler();

  /** Creates new form TopFrame */
  public TopFrame() {
    // Must run first: it creates editingPanel, modeBar and functionBar, which every later line
    // uses.
    initComponents();
    editingPanel.init(this, new GameView());
    // Here: copy all the actions from GameView to the menu items.
    // With exception of actions maintained by the file operations.
    editingPanel.setUserSettings(UserSettings.getSettings());
    fileOperations.addPropertyChangeListener(propertyEventHandler);
    fileView.addPropertyChangeListener(propertyEventHandler);
    // The comment-editing action comes from the editing pane itself, not from the game view's
    // EditActions.
    setAction(editCommentMenuItem, editingPanel.getAction("EDIT_COMMENT"));
    GameView view = editingPanel.getGameView();
    EditActions actions = view.getActions();
    // Each ACTION_GOTO index is tied to one specific menu item, so changing an index here rebinds
    // that menu entry to a different navigation action.
    setAction(readForwardMenuItem, actions.getAction(EditActions.ACTION_GOTO[0]));
    setAction(readBackwardMenuItem, actions.getAction(EditActions.ACTION_GOTO[1]));
    setAction(forwardMenuItem, actions.getAction(EditActions.ACTION_GOTO[2]));
    setAction(backwardMenuItem, actions.getAction(EditActions.ACTION_GOTO[3]));
    setAction(forwardAllManuItem, actions.getAction(EditActions.ACTION_GOTO[4]));
    setAction(backwardAllMenuItem, actions.getAction(EditActions.ACTION_GOTO[5]));
    setAction(forward10MenuItem, actions.getAction(EditActions.ACTION_GOTO[6]));
    setAction(backward10MenuItem, actions.getAction(EditActions.ACTION_GOTO[7]));
    setAction(forwardDiagramMenuItem, actions.getAction(EditActions.ACTION_GOTO[8]));
    setAction(backwardDiagramMenuItem, actions.getAction(EditActions.ACTION_GOTO[9]));
    setAction(gameStartMenuItem, actions.getAction(EditActions.ACTION_GOTO[10]));
    setAction(gameEndMenuItem, actions.getAction(EditActions.ACTION_GOTO[11]));
    setAction(gotoMoveMenuItem, actions.getAction(EditActions.ACTION_GOTO[12]));
    viewGameDatabaseMenuItem.setVisible(false);
    setAction(setEditMode1MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[0]));
    setAction(setEditMode2MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[1]));
    setAction(setEditMode3MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[2]));
    setAction(setEditMode4MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[3]));
    setAction(setEditMode5MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[4]));
    setAction(setEditMode6MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[5]));
    setAction(setEditMode7MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[6]));
    setAction(setEditMode8MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[7]));
    setAction(setEditMode9MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[8]));
    setAction(setEditMode10MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[9]));
    setAction(setEditMode11MenuItem, actions.getAction(EditActions.ACTION_SET_MODE[10]));
    setAction(viewGameMenuItem, actions.getAction(EditActions.ACTION_SET_VIEW[0]));
    setAction(viewPrintMenuItem, actions.getAction(EditActions.ACTION_SET_VIEW[1]));
    setAction(autoLabel1MenuItem, actions.getAction(EditActions.ACTION_SET_AUTOLABEL[0]));
    setAction(autoLabel2MenuItem, actions.getAction(EditActions.ACTION_SET_AUTOLABEL[1]));
    setAction(autoLabel3MenuItem, actions.getAction(EditActions.ACTION_SET_AUTOLABEL[2]));
    setAction(autoLabel4MenuItem, actions.getAction(EditActions.ACTION_SET_AUTOLABEL[3]));
    setAction(selectNothing, actions.getAction(EditActions.ACTION_SELECTIONS[0]));
    setAction(selectionMirrorXMenuItem, actions.getAction(EditActions.ACTION_SELECTION_MOVE[0]));
    setAction(selectionMirrorYMenuItem, actions.getAction(EditActions.ACTION_SELECTION_MOVE[1]));
    setAction(selectionRotate90MenuItem, actions.getAction(EditActions.ACTION_SELECTION_MOVE[2]));
    setAction(selectionRotate180MenuItem, actions.getAction(EditActions.ACTION_SELECTION_MOVE[3]));
    setAction(selectionRotate270MenuItem, actions.getAction(EditActions.ACTION_SELECTION_MOVE[4]));
    setAction(boardMirrorXMenuItem, actions.getAction(EditActions.ACTION_BOARD_MOVE[0]));
    setAction(boardMirrorYMenuItem, actions.getAction(EditActions.ACTION_BOARD_MOVE[1]));
    setAction(boardRotate90MenuItem, actions.getAction(EditActions.ACTION_BOARD_MOVE[2]));
    setAction(boardRotate180MenuItem, actions.getAction(EditActions.ACTION_BOARD_MOVE[3]));
    setAction(boardRotate270MenuItem, actions.getAction(EditActions.ACTION_BOARD_MOVE[4]));
    setAction(addSymbol1MenuItem, actions.getAction(EditActions.ACTION_ADD_SYMBOL[0]));
    setAction(addSymbol2MenuItem, actions.getAction(EditActions.ACTION_ADD_SYMBOL[1]));
    setAction(addSymbol3MenuItem, actions.getAction(EditActions.ACTION_ADD_SYMBOL[2]));
    setAction(addSymbol4MenuItem, actions.getAction(EditActions.ACTION_ADD_SYMBOL[3]));
    // The title is set once here because the listener only reacts to later caption changes.
    setTitle(fileOperations.getCaptionText());
    // Runs after the explicit bindings, so any item whose action command resolves to an action is
    // bound again to the action found by that lookup.
    buildMenu(menuBar);
    setJMenuBar(menuBar);
    modeBar.setGameView(editingPanel.getGameView());
    functionBar.setFileOper(fileOperations);
    functionBar.setGameView(editingPanel.getGameView());
    // pack gives a preferred size first; restoreWindowPos then overrides it with the saved or
    // default geometry.
    pack();
    // Added late in construction and removed again in dispose.
    GuiSettings.getGuiSettings().addPropertyChangeListener(propertyEventHandler);
    restoreWindowPos();
    editingPanel.applySettings();
    editingPanel.requestFocus();
    // The DropTarget attaches itself to this frame, so the object need not be kept; only copy
    // drops are offered.
    new DropTarget(this, DnDConstants.ACTION_COPY, this);
  }

  /** Attach actions to menu items by their action commands. */
  private void buildMenu(JMenu m) {
    // Walks the menu recursively: a submenu is descended into first, then its own action command
    // is looked up like any other item's.
    GameView view = editingPanel.getGameView();
    EditActions actions = view.getActions();
    for (int ct = 0; ct < m.getItemCount(); ct++) {
      // JMenu.getItem returns null for entries such as separators, hence the null check.
      JMenuItem mm = m.getItem(ct);
      if (mm != null) {
        if (mm instanceof JMenu) {
          buildMenu((JMenu) mm);
        }
        String act = mm.getActionCommand();
        // Items with a null or empty action command keep whatever action they already have.
        if (act != null && act.length() > 0) {
          ActionBase ab = fileOperations.getAction(act);
          // Only if not already in map, check edit actions.
          if (ab == null) {
            // File operations take priority; edit actions are only consulted when the file
            // operations have no action under this command.
            ab = actions.getAction(act);
          }
          if (ab != null) {
            setAction(mm, ab);
          }
        }
      }
    }
  }

  /**
   * Top-level entry point: applies the per-menu binding to every menu on the bar.
   */
  private void buildMenu(JMenuBar bar) {
    for (int ct = 0; ct < bar.getMenuCount(); ct++) {
      buildMenu(bar.getMenu(ct));
    }
  }

  private void initComponents() {//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed">

    barPanel = new JPanel();
    editingPanel = new EditingPane();
    modeBar = new EditModeBar();
    functionBar = new FunctionBar();

    // A single listener receives both component and window events and forwards only those whose
    // source is this frame.
    TopFrame.FormListener formListener = new FormListener();

    addComponentListener(formListener);
    addWindowListener(formListener);

    barPanel.setLayout(new BorderLayout());

    barPanel.add(editingPanel, BorderLayout.CENTER);

    // The mode bar runs vertically on the left of the editing pane, and the function bar spans the
    // top of the window.
    modeBar.setOrientation(JToolBar.VERTICAL);
    barPanel.add(modeBar, BorderLayout.WEST);
    this.getContentPane().add(barPanel, BorderLayout.CENTER);
    this.getContentPane().add(functionBar, BorderLayout.NORTH);

    // </editor-fold>
  }//GEN-END:initComponents
  
  // Code for dispatching events from components to event handlers.

  private class FormListener implements java.awt.event.ComponentListener, java.awt.event.WindowListener {

    FormListener() {
    }

    public void componentHidden(java.awt.event.ComponentEvent evt) {
    }

    public void componentMoved(java.awt.event.ComponentEvent evt) {
      if (evt.getSource() == TopFrame.this) {
        formComponentMoved(evt);
      }
    }

    public void componentResized(java.awt.event.ComponentEvent evt) {
      if (evt.getSource() == TopFrame.this) {
        formComponentResized(evt);
      }
    }

    public void componentShown(java.awt.event.ComponentEvent evt) {
    }

    public void windowActivated(java.awt.event.WindowEvent evt) {
    }

    public void windowClosed(java.awt.event.WindowEvent evt) {
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
      if (evt.getSource() == TopFrame.this) {
        exitForm(evt);
      }
    }

    public void windowDeactivated(java.awt.event.WindowEvent evt) {
    }

    public void windowDeiconified(java.awt.event.WindowEvent evt) {
    }

    public void windowIconified(java.awt.event.WindowEvent evt) {
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
      if (evt.getSource() == TopFrame.this) {
        formWindowOpened(evt);
      }
    }
  }

  private void formWindowOpened(java.awt.event.WindowEvent evt) {
    editingPanel.requestFocus();
  }

  private void formComponentMoved(java.awt.event.ComponentEvent evt) {
    // Every move saves geometry immediately, so the stored values track the latest position even
    // if the application ends abnormally.
    saveScreenPos();
  }

  private void formComponentResized(java.awt.event.ComponentEvent evt) {
    saveScreenPos();
  }

  private void exitForm(java.awt.event.WindowEvent evt) {
    exitIfPossible();
  }

  public FileView getFileView() {
    return fileView;
  }

  @Override
  protected void exitIfPossible() {
    // Settings are saved before asking to close, so they are kept even when closeExit returns
    // false and the window stays open.
    saveUserConfig();
    UserSettings.getSettings().saveSettings();
    if (!fileOperations.closeExit()) {
      return;
    }
    super.exitIfPossible();
  }

  @Override
  public void dispose() {
    // Detaches the editing pane from the settings and stops listening to GUI settings before the
    // window is released.
    editingPanel.setUserSettings(null);
    GuiSettings.getGuiSettings().removePropertyChangeListener(propertyEventHandler);
    super.dispose();
  }

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private EditingPane editingPanel;
  private EditModeBar modeBar;
  private javax.swing.JPanel barPanel;
  private FunctionBar functionBar;

  public GameView getGameView()
  {
    return editingPanel.getGameView();
  }

  /**
   * The file is wrapped in a FileOpenInfo; the history flag is passed straight through to the file
   * operations.
   */
  public void loadInitialFile(File file, boolean history) {
    fileOperations.openFile(FileOpenInfo.create(file), history);
  }

  public void loadInitialURL(String name, boolean history) {
    fileOperations.openUrl(name, history);
  }

  public void loadInitialReader(Reader rdr) {
    fileOperations.openFile(rdr);
  }

  public void loadInitialStream(InputStream in) {
    fileOperations.openFile(in);
  }

  /**
   * Load default file.
   */
  public void loadDefault() {
    fileOperations.loadDefaultFile();
  }

  @Override
  public void showCollectionDialog() {
    // Created on first request only; later calls show the same dialog, still bound to this frame's
    // file view and file operations.
    if (collection == null) {
      collection = new CollectionDialog(this, false);
      GuiUtil.adjustWindowPosition(this, collection);
      collection.setFileView(getFileView());
      collection.setFileOperations(getFileOperations());
    }
    collection.show();
  }

  @Override
  public void showNavigationDialog() {
    // Same lazy pattern as the collection dialog, bound to this frame's game view.
    if (navigation == null) {
      navigation = new NavigationDialog(this, false);
      GuiUtil.adjustWindowPosition(this, navigation);
      navigation.setGameview(getGameView());
    }
    navigation.show();
  }

  /** Restore window position, size and state from user settings. */
  private void restoreWindowPos() {
    UserSettings set = UserSettings.getSettings();
    Point pnt = set.getScreenLocation("alromex.gui.frame");
    Dimension size = set.getScreenSize("alromex.gui.frame");
    // Without a saved location and size, the window takes two thirds of the screen, centered: on
    // 1920x1080 that is 1280x720 at (320,180).
    if (size == null || pnt == null) {
      Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      setSize(2 * screenSize.width / 3, 2 * screenSize.height / 3);
      setLocation(1 * screenSize.width / 6, 1 * screenSize.height / 6);
    } else {
      setLocation(pnt);
      setSize(size);
    }
    // -1 means no state was saved. The test uses a bitwise AND, so a saved state with only the
    // horizontal (2) or vertical (4) bit set still restores as fully maximized (6).
    int extendedState = set.getInteger("alromex.gui.framestate", -1);
    // Platforms that cannot set the extended state simply keep the normal window.
    try {
      if (extendedState < 0 || 0 == (extendedState & Frame.MAXIMIZED_BOTH)) {
        // Not maximized.
      } else {
        setExtendedState(Frame.MAXIMIZED_BOTH);
      }
    } catch (Throwable e) {
      // This is not supported.
    }
    // Layout is validated before the editing pane applies settings, so it sees the final window
    // size.
    validate();
    editingPanel.applySettings();
  }

  public void saveScreenPos() {
    UserSettings set = UserSettings.getSettings();
    // If reading the state fails, the frame counts as normal: location and size are saved and
    // state 0 is stored.
    int extendedState = 0;
    boolean isNormal = true;
    try {
      extendedState = getExtendedState();
      isNormal = 0 == (extendedState & Frame.MAXIMIZED_BOTH);
    } catch (Throwable e) {
      // This is not supported.
      SGFUtil.logInfo("getExtendedState failed.", e);
    }
    // Location and size are stored only while not maximized, so leaving maximized mode can return
    // to the last normal geometry.
    if (isNormal) {
      set.addScreenLocation("alromex.gui.frame", getLocation());
      set.addScreenSize("alromex.gui.frame", getSize());
    }
    // The state is stored whether or not the window is maximized; restoreWindowPos reads it under
    // the same key.
    set.setInteger("alromex.gui.framestate", extendedState);
  }

  /** Save user configuration. */
  public void saveUserConfig() {
    saveScreenPos();
    editingPanel.refreshSettings();
  }

  @Override
  public void setTitle(String title) {
    // Every title change, including the one in the constructor, makes the frame manager refresh
    // all window titles.
    super.setTitle(title);
    FrameManager.getFrameManager().updateWindowTitles();
  }


  // <editor-fold defaultstate="collapsed" desc=" Drop Target Listener ">

  @Override
  public void dragEnter(java.awt.dnd.DropTargetDragEvent dtde) {
    // The flavors are tested in the same order as in drop: file list, then URI list, then plain
    // Unicode text.
    DataFlavor fileList = DataFlavor.javaFileListFlavor;
    DataFlavor uriList = Utilities.mimeUriList();
    DataFlavor strFlavor = DataFlavor.getTextPlainUnicodeFlavor();
    if (dtde.isDataFlavorSupported(fileList)) {
      dtde.acceptDrag(DnDConstants.ACTION_COPY);
    } else if (dtde.isDataFlavorSupported(uriList)) {
      dtde.acceptDrag(DnDConstants.ACTION_COPY);
    } else if (dtde.isDataFlavorSupported(strFlavor)) {
      dtde.acceptDrag(DnDConstants.ACTION_COPY);
    } else {
      // Drags offering none of the three flavors are rejected, and a note goes to standard error.
      System.err.println("No match for DnD, available");
      dtde.rejectDrag();
    }
  }

  @Override
  public void dragOver(java.awt.dnd.DropTargetDragEvent dtde) {
  }

  @Override
  public void dropActionChanged(java.awt.dnd.DropTargetDragEvent dtde) {
  }

  public void dragExit(java.awt.dnd.DropTargetEvent dte) {
  }
  
  /**
   * Each non-empty line not starting with '#' (a comment line in the text/uri-list format) opens
   * in a new frame. The counter stops after nine: after the ninth open, opened is 9 and exceeds 8.
   */
  private void openUrlList(Reader uriIn) throws IOException
  {
      try {
        BufferedReader lr = new BufferedReader(uriIn);
        int opened = 0;
        while (true) {
          String ln = lr.readLine();
          if (ln == null) {
            break;
          }
          if (ln.length() > 0 && ln.charAt(0) != '#') {
            FrameManager.getFrameManager().openUrlInFrame(null, ln, null);
            // Only open a few requested, then ignore rest...
            opened++;
            if (opened > 8) {
              break;
            }
          }
        }
      } finally {
        // The reader is closed even if opening a URL throws.
        uriIn.close();
      }
  }

  @Override
  public void drop(java.awt.dnd.DropTargetDropEvent dtde) {
    try {
      DataFlavor fileList = DataFlavor.javaFileListFlavor;
      DataFlavor uriList = Utilities.mimeUriList();
      DataFlavor strFlavor = DataFlavor.getTextPlainUnicodeFlavor();
      // Each dropped file opens in its own frame; the list element is cast to File, as the
      // file-list flavor provides.
      if (dtde.isDataFlavorSupported(fileList)) {
        try {
          // accept the ActionDrop
          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Transferable tr = dtde.getTransferable();
          // retrieve all data at once
          List<?> list = (List<?>) tr.getTransferData(fileList);

          for (int ct = 0; ct < list.size(); ct++) {
            FrameManager.getFrameManager().openFileInFrame(null, (File) list.get(ct), null);
          }
        } finally {
          // The drop is reported complete in the finally block, even if reading or opening fails.
          dtde.dropComplete(true);
        }

      } else if (dtde.isDataFlavorSupported(uriList)) {
        try {
          // accept the ActionDrop
          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Transferable tr = dtde.getTransferable();
          // The URI-list flavor is read as a Reader and goes through the same line-by-line opening
          // as pasted URLs.
          openUrlList((Reader) tr.getTransferData(uriList));
        } finally {
          dtde.dropComplete(true);
        }
      } else if (dtde.isDataFlavorSupported(strFlavor)) {
        // accept the ActionDrop
        dtde.acceptDrop(DnDConstants.ACTION_COPY);
        Transferable tr = dtde.getTransferable();
        Reader rdr = null;
        try {
          // The whole text is read into a string first, because its start decides how it is
          // handled and the full text is then reread from a StringReader.
          rdr = strFlavor.getReaderForText(tr);
          BufferedReader br = new BufferedReader(rdr, 1024);
          StringWriter wr = new StringWriter();
          char buffer[] = new char[1024];
          int n;
          while ((n = br.read(buffer)) != -1) {
            wr.write(buffer, 0, n);
          }
          String inStr = wr.toString();
          Reader srdr = new StringReader(inStr);
          // Text starting with an http or https scheme is treated as a URI list, one URL per line;
          // any other text is handed whole to a new frame as content.
          if (inStr.startsWith("http://") || inStr.startsWith("https://")) {
            openUrlList(srdr);
          } else {
            FrameManager.getFrameManager().openStringInFrame(null, srdr);
          }
        } finally {
          if (rdr != null) {
            rdr.close();
          }
          // The source reader is closed and the drop reported complete whether or not parsing
          // succeeded.
          dtde.dropComplete(true);
        }
      } else {
        // Reached when the data offers no supported flavor at drop time.
        dtde.rejectDrop();
      }
    } catch (IOException ioe) {
      // I/O and flavor failures are only logged; the drop handler does not rethrow.
      SGFUtil.printLog("drop: ", ioe);
    } catch (UnsupportedFlavorException ufe) {
      SGFUtil.printLog("drop: ", ufe);
    }
  }
  // </editor-fold>
}
