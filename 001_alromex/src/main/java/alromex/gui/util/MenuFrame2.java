/*
 * Builds a Swing frame with a full menu bar and wires a few of its items to behaviour; most items
 * get only a command string here. The constructor builds the items and binds the new-window and
 * open-window items to FileOperations actions. It then sets localized mnemonics and accelerators,
 * fills the recent-file list in the File menu and registers the help items with the shared
 * HelpViewer. A listener on the FrameManager rebuilds the Window menu whenever the set of
 * top-level windows changes, and dispose removes both the help registrations and that listener.
 * The language dialog, the about box and one developer test window shared by all frames are opened
 * from here.
 */
package alromex.gui.util;

import alromex.gui.ActionBase;
import alromex.gui.FileOperations;
import alromex.gui.FrameManager;
import alromex.gui.GuiUtil;
import alromex.gui.HelpViewer;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.setting.LanguageSelectionPanel;
import alromex.platf.NativeFactory;
import alromex.tools.DevTest;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

/**
 * Base class for JFrames using the standard menu.
 */
public class MenuFrame2 extends JFrame {

    /**
     * Supplies the actions looked up by command name and the open-history actions used for recent
     * files; the constructor makes this frame its parent before any of its actions are bound to
     * items.
     */
    protected FileOperations fileOperations = new FileOperations();
    /**
     * Items registered with the HelpViewer by addHelpItem, kept so removeHelpItems can detach each
     * one again when the frame is disposed.
     */
    private final ArrayList<JMenuItem> helpMenus = new ArrayList<>();
    /**
     * Static, so a single test window is shared by every frame of this class; the first frame that
     * asks for it becomes its owner, and it is kept after that.
     */
    private static DevTest testWindow;

    /**
     * Listener registered on the FrameManager that keeps this frame's Window menu in step with the
     * open top-level windows.
     */
    private class PropertyEventHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            // Every other property change from the FrameManager is ignored; only a change of the
            // top-level window set triggers a rebuild.
            if (evt.getPropertyName().equals("topLevelWindows")) {
                updateWindowList();
            }
        }
    }

    /**
     * One instance per frame, held in a field so that dispose can remove exactly the object the
     * constructor registered.
     */
    PropertyEventHandler propertyEventHandler = new PropertyEventHandler();

    /**
     * Creates new form MenuFrame2.
     */
    public MenuFrame2() {
        // Must run first: every menu field is null until it is created there, and each step below
        // uses those fields.
        initComponents();

        GuiUtil.setAlromexIcon(this);
        // Subscribes to window-list changes; dispose removes this same handler, so the two calls
        // form a pair.
        FrameManager.getFrameManager().addPropertyChangeListener(propertyEventHandler);
        // Done before any action is fetched and bound to a menu item below.
        fileOperations.setParent(this);

        // From here these two items take their behaviour from the shared actions instead of only
        // the command string set in initComponents.
        setActionBase(newWindowMenuItem, fileOperations.getAction("NEW_WINDOW"));
        setActionBase(openWindowMenuItem, fileOperations.getAction("OPEN_FILE_WINDOW"));

        // Each key resolves to a localized string whose first character becomes the mnemonic; on
        // platforms that do not use menu mnemonics all these calls return at once.
        setMnemonic(fileMenu, "MENU_FILE_MN");
        setMnemonic(collectionMenuItem, "MENU_COLLECTION_MN");
        setMnemonic(exitMenuItem, "MENU_EXIT_MN");
        // Accelerators go through ActionBase with the same key used for the item's text, unlike
        // the mnemonic keys, which carry a _MN suffix.
        setAccelerator(exitMenuItem, "MENU_EXIT");

        setMnemonic(editMenu, "MENU_EDIT_MN");
        setMnemonic(copySGFMenu, "MENU_COPY_SGF_MN");
        setMnemonic(pasteSGFMenu, "MENU_PASTE_SGF_MN");
        // This key is the one also used for the submenu's title, so the mnemonic is the title's
        // first letter; a title of "Mirror" would give M.
        setMnemonic(mirrorRotateMenu, "MENU_MIRROR_ROTATE");
        setMnemonic(editModeMenu, "MENU_EDIT_MODE_MN");

        setMnemonic(viewMenu, "MENU_VIEW_MN");
        setMnemonic(autoLabelMenu, "MENU_AUTOLABEL_MN");
        setMnemonic(goMenu, "MENU_GO_MN");
        setMnemonic(insertMenu, "MENU_INSERT_MN");
        setMnemonic(addSymbolMenu, "MENU_ADD_SYMBOL_MN");
        setMnemonic(variationMenu, "MENU_VARIATION_MN");
        setMnemonic(optionMenu, "MENU_OPTION_MN");
        setMnemonic(windowMenu, "MENU_WINDOW_MN");

        setMnemonic(helpMenu, "MENU_HELP_MN");
        setMnemonic(contentsMenuItem, "MENU_CONTENTS_MN");
        setAccelerator(contentsMenuItem, "MENU_HELP");
        setMnemonic(contactMenuItem, "MENU_CONTACT_MN");
        setMnemonic(keyboardHelpMenuItem, "MENU_HELP_KEYBOARD_MN");
        setMnemonic(mouseHelpMenuItem, "MENU_HELP_MOUSE_MN");
        setMnemonic(aboutMenuItem, "MENU_ABOUT_MN");

        // At this point the two file-list separators are adjacent, so every recent-file entry is
        // created fresh and bound to its history action.
        updateHistory();

        HelpViewer helpView = HelpViewer.getHelpViewer();
        // Each call attaches the HelpViewer as action listener and maps the item to a help ID; the
        // item is remembered so dispose can undo both.
        addHelpItem(helpView, contentsMenuItem, "alromex.top");
        addHelpItem(helpView, keyboardHelpMenuItem, "alromex.keyboard");
        addHelpItem(helpView, mouseHelpMenuItem, "alromex.mouse");
        addHelpItem(helpView, menuHelpMenuItem, "alromex.menus");
        addHelpItem(helpView, contactMenuItem, "alromex.contact");

        // The database item stays in the Edit menu but is hidden from the start.
        viewGameDatabaseMenuItem.setVisible(false);
        // With translation enabled the test window opens at startup; passing false still shows it
        // when it is not yet visible.
        if (Utilities.isTranslationEnabled()) {
            showTestWindow(false);
        }
    }

    /**
     * Window menu that updateWindowList rebuilds; when this returns null the rebuild is skipped.
     */
    protected JMenu getWindowMenu() {
        return windowMenu;
    }

    /**
     * Creates every menu and item, sets localized titles through Utilities.getString and the
     * command strings the items carry, and adds them to their menus in display order. Only six
     * items get the shared FormListener here; the help items are wired in the constructor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        menuBar = new javax.swing.JMenuBar();
        // Items are created before any is configured, so each add below refers to an object that
        // already exists.
        fileMenu = new javax.swing.JMenu();
        newMenuItem = new javax.swing.JMenuItem();
        newWindowMenuItem = new javax.swing.JMenuItem();
        openMenuItem = new javax.swing.JMenuItem();
        openWindowMenuItem = new javax.swing.JMenuItem();
        saveMenuItem = new javax.swing.JMenuItem();
        saveAsMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        collectionMenuItem = new javax.swing.JMenuItem();
        browseMenuItem = new javax.swing.JMenuItem();
        jSeparator11 = new javax.swing.JSeparator();
        saveSendMenuItem = new javax.swing.JMenuItem();
        printWizardMenuItem = new javax.swing.JMenuItem();
        printMenuItem = new javax.swing.JMenuItem();
        exportMenuItem = new javax.swing.JMenuItem();
        fileListStartSeparator = new javax.swing.JSeparator();
        fileListEndSeparator = new javax.swing.JSeparator();
        exitMenuItem = new javax.swing.JMenuItem();
        editMenu = new javax.swing.JMenu();
        undoMenuItem = new javax.swing.JMenuItem();
        redoMenuItem = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JSeparator();
        copyPrintMenuItem = new javax.swing.JMenuItem();
        copyCurrentMenuItem = new javax.swing.JMenuItem();
        copySingleMenuItem = new javax.swing.JMenuItem();
        copySGFMenu = new javax.swing.JMenu();
        copySGFAllMenuItem = new javax.swing.JMenuItem();
        copySGFFromHereMenuItem = new javax.swing.JMenuItem();
        pasteSGFMenu = new javax.swing.JMenu();
        pasteSGFAsNewGame = new javax.swing.JMenuItem();
        pasteSGFHereMenuItem = new javax.swing.JMenuItem();
        copyWizardMenuItem = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JSeparator();
        selectionsMenu = new javax.swing.JMenu();
        selectNothing = new javax.swing.JMenuItem();
        jSeparator21 = new javax.swing.JSeparator();
        deleteSelectedMenuItem = new javax.swing.JMenuItem();
        deleteNodeMenuItem = new javax.swing.JMenuItem();
        deleteMoveMenuItem = new javax.swing.JMenuItem();
        deleteMarkingMenuItem = new javax.swing.JMenuItem();
        jSeparator13 = new javax.swing.JSeparator();
        searchMenuItem = new javax.swing.JMenuItem();
        viewGameDatabaseMenuItem = new javax.swing.JMenuItem();
        jSeparator19 = new javax.swing.JSeparator();
        mirrorRotateMenu = new javax.swing.JMenu();
        selectionMirrorXMenuItem = new javax.swing.JMenuItem();
        selectionMirrorYMenuItem = new javax.swing.JMenuItem();
        selectionRotate90MenuItem = new javax.swing.JMenuItem();
        selectionRotate180MenuItem = new javax.swing.JMenuItem();
        selectionRotate270MenuItem = new javax.swing.JMenuItem();
        jSeparator14 = new javax.swing.JSeparator();
        boardMirrorXMenuItem = new javax.swing.JMenuItem();
        boardMirrorYMenuItem = new javax.swing.JMenuItem();
        boardRotate90MenuItem = new javax.swing.JMenuItem();
        boardRotate180MenuItem = new javax.swing.JMenuItem();
        boardRotate270MenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        changeDiagramMenuItem = new javax.swing.JMenuItem();
        changePrintAreaMenuItem = new javax.swing.JMenuItem();
        jSeparator16 = new javax.swing.JSeparator();
        editModeMenu = new javax.swing.JMenu();
        setEditMode1MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode2MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode3MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode4MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode5MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode6MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode7MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode8MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode9MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode10MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode11MenuItem = new javax.swing.JRadioButtonMenuItem();
        setEditMode12MenuItem = new javax.swing.JRadioButtonMenuItem();
        editCommentMenuItem = new javax.swing.JMenuItem();
        stopEditMenuItem = new javax.swing.JMenuItem();
        alterAddColorMenuItem = new javax.swing.JMenuItem();
        bulkEditMenu = new javax.swing.JMenuItem();
        viewMenu = new javax.swing.JMenu();
        viewGameMenuItem = new javax.swing.JRadioButtonMenuItem();
        viewPrintMenuItem = new javax.swing.JRadioButtonMenuItem();
        jSeparator15 = new javax.swing.JSeparator();
        variationOrderCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        showVariationLabelCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        autoLabelMenu = new javax.swing.JMenu();
        autoLabel1MenuItem = new javax.swing.JRadioButtonMenuItem();
        autoLabel2MenuItem = new javax.swing.JRadioButtonMenuItem();
        autoLabel3MenuItem = new javax.swing.JRadioButtonMenuItem();
        autoLabel4MenuItem = new javax.swing.JRadioButtonMenuItem();
        jSeparator22 = new javax.swing.JSeparator();
        singleInstanceCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        jSeparator20 = new javax.swing.JSeparator();
        viewDetailsMenuItem = new javax.swing.JMenuItem();
        goMenu = new javax.swing.JMenu();
        forwardMenuItem = new javax.swing.JMenuItem();
        backwardMenuItem = new javax.swing.JMenuItem();
        readForwardMenuItem = new javax.swing.JMenuItem();
        readBackwardMenuItem = new javax.swing.JMenuItem();
        forwardAllManuItem = new javax.swing.JMenuItem();
        backwardAllMenuItem = new javax.swing.JMenuItem();
        forward10MenuItem = new javax.swing.JMenuItem();
        backward10MenuItem = new javax.swing.JMenuItem();
        forwardDiagramMenuItem = new javax.swing.JMenuItem();
        backwardDiagramMenuItem = new javax.swing.JMenuItem();
        gameStartMenuItem = new javax.swing.JMenuItem();
        gameEndMenuItem = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JSeparator();
        gotoMoveMenuItem = new javax.swing.JMenuItem();
        findMenuItem = new javax.swing.JMenuItem();
        insertMenu = new javax.swing.JMenu();
        addPassMenuItem = new javax.swing.JMenuItem();
        addCharMenuItem = new javax.swing.JMenuItem();
        addLabelMenuItem = new javax.swing.JMenuItem();
        addSymbolMenu = new javax.swing.JMenu();
        addSymbol1MenuItem = new javax.swing.JMenuItem();
        addSymbol2MenuItem = new javax.swing.JMenuItem();
        addSymbol3MenuItem = new javax.swing.JMenuItem();
        addSymbol4MenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        markNextColorMenuItem = new javax.swing.JMenuItem();
        jSeparator23 = new javax.swing.JSeparator();
        fillBlackMenuItem = new javax.swing.JMenuItem();
        fillWhiteMenuItem = new javax.swing.JMenuItem();
        fillEmptyMenuItem = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        addPrintBreakMenuItem = new javax.swing.JMenuItem();
        addPrintBreakBeforeMenuItem = new javax.swing.JMenuItem();
        addMoveNumberMenuItem = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JSeparator();
        addNodeMenuItem = new javax.swing.JMenuItem();
        addNodeBeforeMenuItem = new javax.swing.JMenuItem();
        variationMenu = new javax.swing.JMenu();
        addVariationMenuItem = new javax.swing.JMenuItem();
        addVariationAfterMenuItem = new javax.swing.JMenuItem();
        deleteVariationMenuItem = new javax.swing.JMenuItem();
        jSeparator17 = new javax.swing.JSeparator();
        variationUpMenuItem = new javax.swing.JMenuItem();
        variationDownMenuItem = new javax.swing.JMenuItem();
        variationToMainMenuItem = new javax.swing.JMenuItem();
        variationToGameMenuItem = new javax.swing.JMenuItem();
        nodeToVariationMenuItem = new javax.swing.JMenuItem();
        optionMenu = new javax.swing.JMenu();
        setGeneralSettingsMenuItem = new javax.swing.JMenuItem();
        languageMenu = new javax.swing.JMenuItem();
        jSeparator7 = new javax.swing.JSeparator();
        sgfSettingMenuItem = new javax.swing.JMenuItem();
        boardOptionMenuItem = new javax.swing.JMenuItem();
        boardColorMenuItem = new javax.swing.JMenuItem();
        layoutMenuItem = new javax.swing.JMenuItem();
        jSeparator12 = new javax.swing.JSeparator();
        printStyleMenuItem = new javax.swing.JMenuItem();
        clipboardStyleMenuItem = new javax.swing.JMenuItem();
        printDefaultMenuItem = new javax.swing.JMenuItem();
        jSeparator10 = new javax.swing.JSeparator();
        searchSetupMenuItem = new javax.swing.JMenuItem();
        jSeparator18 = new javax.swing.JSeparator();
        devTestMenuItem = new javax.swing.JMenuItem();
        windowMenu = new javax.swing.JMenu();
        helpMenu = new javax.swing.JMenu();
        contentsMenuItem = new javax.swing.JMenuItem();
        keyboardHelpMenuItem = new javax.swing.JMenuItem();
        mouseHelpMenuItem = new javax.swing.JMenuItem();
        menuHelpMenuItem = new javax.swing.JMenuItem();
        contactMenuItem = new javax.swing.JMenuItem();
        aboutMenuItem = new javax.swing.JMenuItem();

        // One listener serves all six items wired here and dispatches by event source.
        FormListener formListener = new FormListener();

        fileMenu.setText(Utilities.getString("MENU_FILE"));

        // Items like this one only receive a command string; this class attaches no listener or
        // action to them, apart from the two window items bound in the constructor.
        newMenuItem.setActionCommand("NEW_FILE");
        fileMenu.add(newMenuItem);

        newWindowMenuItem.setActionCommand("NEW_WINDOW");
        fileMenu.add(newWindowMenuItem);

        openMenuItem.setActionCommand("OPEN_FILE");
        fileMenu.add(openMenuItem);

        openWindowMenuItem.setActionCommand("OPEN_FILE_WINDOW");
        fileMenu.add(openWindowMenuItem);

        saveMenuItem.setActionCommand("SAVE_FILE");
        fileMenu.add(saveMenuItem);

        saveAsMenuItem.setActionCommand("SAVE_FILE_AS");
        fileMenu.add(saveAsMenuItem);
        fileMenu.add(jSeparator1);

        collectionMenuItem.setText(Utilities.getString("MENU_COLLECTION"));
        collectionMenuItem.addActionListener(formListener);
        fileMenu.add(collectionMenuItem);

        browseMenuItem.setText("Browse(x)");
        browseMenuItem.addActionListener(formListener);
        fileMenu.add(browseMenuItem);
        fileMenu.add(jSeparator11);

        saveSendMenuItem.setText("jMenuItem1");
        saveSendMenuItem.setActionCommand("SAVE_SEND_FILE");
        fileMenu.add(saveSendMenuItem);

        printWizardMenuItem.setActionCommand("PRINT_WIZARD");
        fileMenu.add(printWizardMenuItem);

        printMenuItem.setActionCommand("PRINT");
        fileMenu.add(printMenuItem);

        exportMenuItem.setActionCommand("EXPORT");
        fileMenu.add(exportMenuItem);
        // These two separators bracket the recent-file list: updateHistory finds the start one by
        // identity and inserts or removes entries between them, so both must stay in fileMenu in
        // this order.
        fileMenu.add(fileListStartSeparator);
        fileMenu.add(fileListEndSeparator);

        exitMenuItem.setText(Utilities.getString("MENU_EXIT"));
        // Exit goes through exitIfPossible via the FormListener.
        exitMenuItem.addActionListener(formListener);
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        editMenu.setText(Utilities.getString("MENU_EDIT"));

        undoMenuItem.setActionCommand("UNDO");
        editMenu.add(undoMenuItem);

        redoMenuItem.setActionCommand("REDO");
        editMenu.add(redoMenuItem);
        editMenu.add(jSeparator9);

        copyPrintMenuItem.setActionCommand("COPY_PRINT");
        editMenu.add(copyPrintMenuItem);

        copyCurrentMenuItem.setActionCommand("COPY_CURRENT");
        editMenu.add(copyCurrentMenuItem);

        copySingleMenuItem.setActionCommand("COPY_SINGLE");
        editMenu.add(copySingleMenuItem);

        // This overload names the resource bundle path explicitly, while the one-argument form
        // used for other titles takes only the key.
        copySGFMenu.setText(Utilities.getString("alromex/text/GuiText", "MENU_COPY_SGF"));

        copySGFAllMenuItem.setActionCommand("COPY_SGF_ALL");
        copySGFMenu.add(copySGFAllMenuItem);

        copySGFFromHereMenuItem.setActionCommand("COPY_SGF_TOEND");
        copySGFMenu.add(copySGFFromHereMenuItem);

        editMenu.add(copySGFMenu);

        pasteSGFMenu.setText(Utilities.getString("alromex/text/GuiText", "MENU_PASTE_SGF"));

        pasteSGFAsNewGame.setActionCommand("PASTE_SGF_NEW");
        pasteSGFMenu.add(pasteSGFAsNewGame);

        pasteSGFHereMenuItem.setActionCommand("PASTE_SGF_HERE");
        pasteSGFMenu.add(pasteSGFHereMenuItem);

        editMenu.add(pasteSGFMenu);

        copyWizardMenuItem.setActionCommand("COPY_WIZARD");
        editMenu.add(copyWizardMenuItem);
        editMenu.add(jSeparator8);

        selectionsMenu.setText(Utilities.getString("alromex/text/GuiText", "MENU_SELECTIONS"));
        selectionsMenu.add(selectNothing);

        editMenu.add(selectionsMenu);
        editMenu.add(jSeparator21);

        deleteSelectedMenuItem.setActionCommand("DELETE_SELECTED");
        editMenu.add(deleteSelectedMenuItem);

        deleteNodeMenuItem.setActionCommand("DELETE_NODE");
        editMenu.add(deleteNodeMenuItem);

        deleteMoveMenuItem.setActionCommand("DELETE_MOVE");
        editMenu.add(deleteMoveMenuItem);

        deleteMarkingMenuItem.setActionCommand("DELETE_MARKUP");
        editMenu.add(deleteMarkingMenuItem);
        editMenu.add(jSeparator13);

        searchMenuItem.setActionCommand("SEARCH_GAMES");
        editMenu.add(searchMenuItem);

        // Fixed, unlocalized label; the constructor hides this item.
        viewGameDatabaseMenuItem.setText("View Database (TODO)");
        editMenu.add(viewGameDatabaseMenuItem);
        editMenu.add(jSeparator19);

        mirrorRotateMenu.setText(Utilities.getString("MENU_MIRROR_ROTATE"));
        mirrorRotateMenu.add(selectionMirrorXMenuItem);
        mirrorRotateMenu.add(selectionMirrorYMenuItem);
        mirrorRotateMenu.add(selectionRotate90MenuItem);
        mirrorRotateMenu.add(selectionRotate180MenuItem);
        mirrorRotateMenu.add(selectionRotate270MenuItem);
        mirrorRotateMenu.add(jSeparator14);
        mirrorRotateMenu.add(boardMirrorXMenuItem);
        mirrorRotateMenu.add(boardMirrorYMenuItem);
        mirrorRotateMenu.add(boardRotate90MenuItem);
        mirrorRotateMenu.add(boardRotate180MenuItem);
        mirrorRotateMenu.add(boardRotate270MenuItem);

        editMenu.add(mirrorRotateMenu);
        editMenu.add(jSeparator2);

        changeDiagramMenuItem.setActionCommand("EDIT_DIAGRAM");
        editMenu.add(changeDiagramMenuItem);

        changePrintAreaMenuItem.setActionCommand("SET_PRINT_AREA");
        editMenu.add(changePrintAreaMenuItem);
        editMenu.add(jSeparator16);

        editModeMenu.setText(Utilities.getString("MENU_EDIT_MODE"));

        // The first edit-mode radio item starts selected.
        setEditMode1MenuItem.setSelected(true);
        editModeMenu.add(setEditMode1MenuItem);
        editModeMenu.add(setEditMode2MenuItem);
        editModeMenu.add(setEditMode3MenuItem);
        editModeMenu.add(setEditMode4MenuItem);
        editModeMenu.add(setEditMode5MenuItem);
        editModeMenu.add(setEditMode6MenuItem);
        editModeMenu.add(setEditMode7MenuItem);
        editModeMenu.add(setEditMode8MenuItem);
        editModeMenu.add(setEditMode9MenuItem);
        editModeMenu.add(setEditMode10MenuItem);
        editModeMenu.add(setEditMode11MenuItem);
        editModeMenu.add(setEditMode12MenuItem);

        editMenu.add(editModeMenu);

        editMenu.add(editCommentMenuItem);

        stopEditMenuItem.setActionCommand("STOP_EDIT");
        editMenu.add(stopEditMenuItem);

        alterAddColorMenuItem.setActionCommand("ALTER_ADD_COLOR");
        editMenu.add(alterAddColorMenuItem);

        bulkEditMenu.setActionCommand("BULK_EDIT");
        editMenu.add(bulkEditMenu);

        menuBar.add(editMenu);

        viewMenu.setText(Utilities.getString("MENU_VIEW"));
        viewMenu.add(viewGameMenuItem);
        viewMenu.add(viewPrintMenuItem);
        viewMenu.add(jSeparator15);

        // Check-box items also carry only a command string; their checked state is not set here.
        variationOrderCheckBoxMenuItem.setActionCommand("SET_VARIATION_ORDER");
        viewMenu.add(variationOrderCheckBoxMenuItem);

        showVariationLabelCheckBoxMenuItem.setActionCommand("SET_SHOW_VARIATION_LABEL");
        viewMenu.add(showVariationLabelCheckBoxMenuItem);

        autoLabelMenu.setText(Utilities.getString("alromex/text/GuiText", "MENU_AUTOLABEL"));
        autoLabelMenu.add(autoLabel1MenuItem);
        autoLabelMenu.add(autoLabel2MenuItem);
        autoLabelMenu.add(autoLabel3MenuItem);
        autoLabelMenu.add(autoLabel4MenuItem);

        viewMenu.add(autoLabelMenu);
        viewMenu.add(jSeparator22);

        singleInstanceCheckBoxMenuItem.setActionCommand("SINGLE_INSTANCE");
        viewMenu.add(singleInstanceCheckBoxMenuItem);
        viewMenu.add(jSeparator20);

        viewDetailsMenuItem.setActionCommand("SET_VIEW_SETTINGS");
        viewMenu.add(viewDetailsMenuItem);

        menuBar.add(viewMenu);

        goMenu.setText(Utilities.getString("MENU_GO"));
        goMenu.add(forwardMenuItem);
        goMenu.add(backwardMenuItem);

        readForwardMenuItem.setText("jMenuItem1");
        goMenu.add(readForwardMenuItem);

        readBackwardMenuItem.setText("jMenuItem2");
        goMenu.add(readBackwardMenuItem);
        goMenu.add(forwardAllManuItem);
        goMenu.add(backwardAllMenuItem);
        goMenu.add(forward10MenuItem);
        goMenu.add(backward10MenuItem);
        goMenu.add(forwardDiagramMenuItem);
        goMenu.add(backwardDiagramMenuItem);
        goMenu.add(gameStartMenuItem);
        goMenu.add(gameEndMenuItem);
        goMenu.add(jSeparator5);
        goMenu.add(gotoMoveMenuItem);

        findMenuItem.setActionCommand("FIND_MOVE");
        goMenu.add(findMenuItem);

        menuBar.add(goMenu);

        insertMenu.setText(Utilities.getString("MENU_INSERT"));

        addPassMenuItem.setActionCommand("ADD_PASS");
        insertMenu.add(addPassMenuItem);

        addCharMenuItem.setActionCommand("ADD_CHAR");
        insertMenu.add(addCharMenuItem);

        addLabelMenuItem.setActionCommand("ADD_LABEL");
        insertMenu.add(addLabelMenuItem);

        addSymbolMenu.setText(Utilities.getString("MENU_ADD_SYMBOL"));
        addSymbolMenu.add(addSymbol1MenuItem);
        addSymbolMenu.add(addSymbol2MenuItem);
        addSymbolMenu.add(addSymbol3MenuItem);
        addSymbolMenu.add(addSymbol4MenuItem);

        insertMenu.add(addSymbolMenu);
        insertMenu.add(jSeparator3);

        markNextColorMenuItem.setActionCommand("MARK_NEXT_COLOR");
        insertMenu.add(markNextColorMenuItem);
        insertMenu.add(jSeparator23);

        fillBlackMenuItem.setActionCommand("FILL_BLACK");
        insertMenu.add(fillBlackMenuItem);

        fillWhiteMenuItem.setActionCommand("FILL_WHITE");
        insertMenu.add(fillWhiteMenuItem);

        fillEmptyMenuItem.setActionCommand("FILL_EMPTY");
        insertMenu.add(fillEmptyMenuItem);
        insertMenu.add(jSeparator4);

        addPrintBreakMenuItem.setActionCommand("ADD_PRINT_BREAK");
        insertMenu.add(addPrintBreakMenuItem);

        addPrintBreakBeforeMenuItem.setActionCommand("ADD_PRINT_BREAK_BEFORE");
        insertMenu.add(addPrintBreakBeforeMenuItem);

        addMoveNumberMenuItem.setActionCommand("ADD_NUMBER_CHANGE");
        insertMenu.add(addMoveNumberMenuItem);
        insertMenu.add(jSeparator6);

        addNodeMenuItem.setActionCommand("ADD_NODE");
        insertMenu.add(addNodeMenuItem);

        addNodeBeforeMenuItem.setActionCommand("ADD_NODE_BEFORE");
        insertMenu.add(addNodeBeforeMenuItem);

        menuBar.add(insertMenu);

        variationMenu.setText(Utilities.getString("alromex/text/GuiText", "MENU_VARIATION"));

        addVariationMenuItem.setActionCommand("ADD_VARIATION");
        variationMenu.add(addVariationMenuItem);

        addVariationAfterMenuItem.setActionCommand("ADD_VARIATION_AFTER");
        variationMenu.add(addVariationAfterMenuItem);

        deleteVariationMenuItem.setActionCommand("DELETE_VAR");
        variationMenu.add(deleteVariationMenuItem);
        variationMenu.add(jSeparator17);

        variationUpMenuItem.setActionCommand("MOVE_VAR_UP");
        variationMenu.add(variationUpMenuItem);

        variationDownMenuItem.setActionCommand("MOVE_VAR_DOWN");
        variationMenu.add(variationDownMenuItem);

        variationToMainMenuItem.setActionCommand("MOVE_VAR_MAIN");
        variationMenu.add(variationToMainMenuItem);

        variationToGameMenuItem.setActionCommand("MOVE_VAR_GAME");
        variationMenu.add(variationToGameMenuItem);

        nodeToVariationMenuItem.setActionCommand("MOVE_TO_VAR");
        variationMenu.add(nodeToVariationMenuItem);

        menuBar.add(variationMenu);

        optionMenu.setText(Utilities.getString("MENU_OPTION"));

        setGeneralSettingsMenuItem.setActionCommand("SET_GENERAL_SETTINGS");
        optionMenu.add(setGeneralSettingsMenuItem);

        languageMenu.setText(Utilities.getString("MENU_LANGUAGE"));
        // Opens the language selection dialog through the FormListener.
        languageMenu.addActionListener(formListener);
        optionMenu.add(languageMenu);
        optionMenu.add(jSeparator7);

        sgfSettingMenuItem.setActionCommand("SET_SGF_OPTIONS");
        optionMenu.add(sgfSettingMenuItem);

        boardOptionMenuItem.setActionCommand("SET_BOARD_OPTIONS");
        optionMenu.add(boardOptionMenuItem);

        boardColorMenuItem.setActionCommand("SET_BOARD_COLOR");
        optionMenu.add(boardColorMenuItem);

        layoutMenuItem.setActionCommand("SET_LAYOUT_SETTINGS");
        optionMenu.add(layoutMenuItem);
        optionMenu.add(jSeparator12);

        printStyleMenuItem.setActionCommand("SET_STYLE_PRINT");
        optionMenu.add(printStyleMenuItem);

        clipboardStyleMenuItem.setActionCommand("SET_STYLE_CLIPBOARD");
        optionMenu.add(clipboardStyleMenuItem);

        printDefaultMenuItem.setActionCommand("SET_DEFAULT_DIAGRAM");
        optionMenu.add(printDefaultMenuItem);
        optionMenu.add(jSeparator10);

        searchSetupMenuItem.setActionCommand("SEARCH_SETUP");
        optionMenu.add(searchSetupMenuItem);
        optionMenu.add(jSeparator18);

        devTestMenuItem.setText(Utilities.getString("MENU_DEV_TEST"));
        // Opens the shared developer test window through the FormListener.
        devTestMenuItem.addActionListener(formListener);
        optionMenu.add(devTestMenuItem);

        menuBar.add(optionMenu);

        // Starts empty; updateWindowList fills it with one entry per window when the FrameManager
        // reports a change.
        windowMenu.setText(Utilities.getString("MENU_WINDOW"));
        menuBar.add(windowMenu);

        helpMenu.setText(Utilities.getString("MENU_HELP"));

        contentsMenuItem.setText(Utilities.getString("MENU_CONTENTS"));
        helpMenu.add(contentsMenuItem);

        keyboardHelpMenuItem.setText(Utilities.getString("MENU_HELP_KEYBOARD"));
        helpMenu.add(keyboardHelpMenuItem);

        mouseHelpMenuItem.setText(Utilities.getString("MENU_HELP_MOUSE"));
        helpMenu.add(mouseHelpMenuItem);

        menuHelpMenuItem.setText(Utilities.getString("MENU_HELP_MENU"));
        helpMenu.add(menuHelpMenuItem);

        contactMenuItem.setText(Utilities.getString("MENU_CONTACT"));
        helpMenu.add(contactMenuItem);

        aboutMenuItem.setText(Utilities.getString("MENU_ABOUT"));
        aboutMenuItem.addActionListener(formListener);
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        // The title-bar close button does nothing by itself; closing this frame goes through
        // exitIfPossible or a direct dispose call.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Routes the six wired items to their handlers, kept as an inner class so it can reach the
     * frame's fields.
     */
    private class FormListener implements java.awt.event.ActionListener {

        FormListener() {
        }

        /**
         * Compares the event source by reference against each wired item in turn; an event from
         * any other source matches nothing and is ignored.
         */
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == MenuFrame2.this.collectionMenuItem) {
                MenuFrame2.this.collectionMenuItemActionPerformed(evt);
            } else if (evt.getSource() == MenuFrame2.this.browseMenuItem) {
                MenuFrame2.this.browseMenuItemActionPerformed(evt);
            } else if (evt.getSource() == MenuFrame2.this.exitMenuItem) {
                MenuFrame2.this.exitMenuItemActionPerformed(evt);
            } else if (evt.getSource() == MenuFrame2.this.languageMenu) {
                MenuFrame2.this.languageMenuActionPerformed(evt);
            } else if (evt.getSource() == MenuFrame2.this.devTestMenuItem) {
                MenuFrame2.this.devTestMenuItemActionPerformed(evt);
            } else if (evt.getSource() == MenuFrame2.this.aboutMenuItem) {
                MenuFrame2.this.aboutMenuItemActionPerformed(evt);
            }
        }
    }

    private void collectionMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_collectionMenuItemActionPerformed
        showCollectionDialog();
    }//GEN-LAST:event_collectionMenuItemActionPerformed

    private void devTestMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_devTestMenuItemActionPerformed
        showTestWindow(true);
    }//GEN-LAST:event_devTestMenuItemActionPerformed

    private void languageMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_languageMenuActionPerformed
        selectLanguage();
    }//GEN-LAST:event_languageMenuActionPerformed

    private void aboutMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aboutMenuItemActionPerformed
        // A new about box is built on every click and placed relative to this frame before it is
        // shown.
        AboutBox aTopFrameAboutBox = new AboutBox(this);
        GuiUtil.adjustWindowPosition(this, aTopFrameAboutBox);
        aTopFrameAboutBox.setVisible(true);
    }//GEN-LAST:event_aboutMenuItemActionPerformed

    private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitMenuItemActionPerformed
        exitIfPossible();
    }//GEN-LAST:event_exitMenuItemActionPerformed

    private void browseMenuItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browseMenuItemActionPerformed
        showNavigationDialog();
    }//GEN-LAST:event_browseMenuItemActionPerformed

    /**
     * Public and non-final, so a subclass can supply the behaviour; this body does nothing, so
     * here the collection item has no effect.
     */
    public void showCollectionDialog() {
    }

    /**
     * Same as showCollectionDialog: an empty body reached from the browse item, open for a
     * subclass to fill in.
     */
    public void showNavigationDialog() {
    }

    /**
     * Removes the constructor's registrations before the window is released: help items are
     * detached from the shared HelpViewer and the window-list handler is removed from the
     * FrameManager, then JFrame.dispose runs.
     */
    @Override
    public void dispose() {
        removeHelpItems();
        FrameManager.getFrameManager().removePropertyChangeListener(propertyEventHandler);
        super.dispose();
    }

    /**
     * Remembers the item, makes the HelpViewer its action listener and maps it to the help ID for
     * this frame; removeHelpItems reverses the first two steps.
     */
    protected void addHelpItem(HelpViewer helpView, JMenuItem item, String id) {
        helpMenus.add(item);
        item.addActionListener(helpView);
        helpView.addHelpIDString(this, item, id);
    }

    protected void removeHelpItems() {
        // The viewer is fetched again rather than stored, and it must be the same shared viewer
        // that addHelpItem registered with.
        HelpViewer helpView = HelpViewer.getHelpViewer();
        // For each remembered item, removes its help ID and the viewer's listener.
        for (int ct = 0; ct < helpMenus.size(); ct++) {
            JMenuItem mi = helpMenus.get(ct);
            helpView.removeHelpIDString(mi);
            mi.removeActionListener(helpView);
        }
    }

    /**
     * Installs the action's button model first, when it has one, so the item uses that model; then
     * sets the action and lets it bind its accelerator for this frame and item.
     */
    protected void setActionBase(JMenuItem item, ActionBase act) {
        ButtonModel model = act.getModel();
        if (model != null) {
            item.setModel(model);
        }
        item.setAction(act);

        act.setAccelerator(this, item);
    }

    /**
     * Does the same three steps as setActionBase; updateHistory uses it to bind the recent-file
     * items.
     */
    protected void setAction(JMenuItem item, ActionBase act) {
        ButtonModel model = act.getModel();
        if (model != null) {
            item.setModel(model);
        }
        item.setAction(act);

        act.setAccelerator(this, item);
    }

    /**
     * Stores the chosen locale, tells the user in a modal dialog and flags that a restart is
     * needed; a null locale means the default and gets its own message.
     */
    public void selectLanguage(Locale newLocale) {
        UserSettings set = UserSettings.getSettings();

        set.setLocale(newLocale);
        String message;
        if (newLocale != null) {
            // The locale's display name fills the localized pattern through MessageFormat, so a
            // pattern with {0} and Locale.GERMAN gives that text with the name German in place of
            // {0}.
            message = MessageFormat.format(Utilities.getString("LANGSEL_LOCALE_SET"), newLocale.getDisplayName());
        } else {
            message = Utilities.getString("LANGSEL_DEFAULT_SET");
        }
        // showMessageDialog blocks until dismissed, so the restart flag is set only after the user
        // closes the message.
        JOptionPane.showMessageDialog(this, message, Utilities.getString("LANGSEL_CAP"), JOptionPane.INFORMATION_MESSAGE);

        set.setRestartNeeded(true);
    }

    /**
     * Shows the language panel seeded with the current locale and applies the result only when the
     * dialog reports status 1; any other status leaves the settings untouched.
     */
    public void selectLanguage() {
        BaseDialog langSel = new BaseDialog(this, new LanguageSelectionPanel());
        UserSettings set = UserSettings.getSettings();
        Locale orig = set.getLocale();
        langSel.putNewValue(orig);
        langSel.show();
        if (langSel.getReturnStatus() != 1) {
            return;
        }
        // The panel's value is read back and cast to Locale; it may be null.
        Locale newLocale = (Locale) langSel.applyToValue(null);
        // Applied whenever the returned reference differs from orig: null to a locale, a locale to
        // null, or two distinct Locale objects. When both are the same object, including both
        // null, nothing happens.
        if (newLocale != orig || ((newLocale != null) && !newLocale.equals(orig))) {
            selectLanguage(newLocale);
        }
    }

    /**
     * Makes the number of recent-file items between the two separators equal the history size from
     * UserSettings. Entries up to that count are kept, extra ones are removed, and missing ones
     * are inserted just before the end separator with the open-history action for their position.
     */
    void updateHistory() {
        UserSettings set = UserSettings.getSettings();
        final int cnt = set.getFileHistorySize();

        int pos = 0;
        int ct;
        // Scans fileMenu for the start separator; whether entries are kept or removed, ct ends
        // pointing at the end separator, which is where new entries go.
        for (ct = 0; ct < fileMenu.getItemCount(); ct++) {
            if (fileMenu.getMenuComponent(ct) == fileListStartSeparator) {
                ct++;
                // keep as many existing history entries as needed, drop the rest
                while (fileMenu.getMenuComponent(ct) != fileListEndSeparator) {
                    // With 5 existing entries and cnt 3, the first 3 are stepped over while pos
                    // goes from 0 to 3, then the next 2 are removed.
                    if (pos < cnt) {
                        ct++;
                        pos++;
                    } else {
                        // Removing shifts later components left, so ct stays put and the end
                        // separator moves up to it.
                        fileMenu.remove(ct);
                    }
                }
                break;
            }
        }

        // With 1 existing entry and cnt 3, pos starts at 1, so two items are inserted before the
        // end separator and bound to history actions 1 and 2; a history size of 0 adds nothing.
        while (pos < cnt) {
            JMenuItem item = new JMenuItem();
            fileMenu.insert(item, ct);
            // Kept entries were bound when they were created, so the pos-th item in the list
            // always carries history action pos.
            setAction(item, fileOperations.getAction(fileOperations.getOpenHistoryAction(pos)));
            ct++;
            pos++;
        }
    }

    /**
     * Marks a restart as needed on every call, creates the shared test window on first use with
     * this frame as owner, and shows it.
     */
    private void showTestWindow(boolean makeVisible) {
        UserSettings set = UserSettings.getSettings();
        set.setRestartNeeded(true);

        if (testWindow == null) {
            testWindow = new DevTest(this, false);
        }
        // With makeVisible true it is shown even if already visible; with false it is only shown
        // when hidden, so either way it ends up visible.
        if (makeVisible || !testWindow.isVisible()) {
            testWindow.setVisible(true);
        }
    }

    /**
     * Disposes only this frame; protected, so a subclass can add checks before closing.
     */
    protected void exitIfPossible() {
        dispose();
    }

    /**
     * Gives subclasses and callers the FileOperations whose parent is this frame.
     */
    public FileOperations getFileOperations() {
        return fileOperations;
    }

    /**
     * Rebuilds the Window menu with one radio item per action from FrameManager.getWindowActions,
     * each using the FrameManager's model at the same index; reached from the property handler
     * when the top-level window set changes.
     */
    private void updateWindowList() {
        JMenu wm = getWindowMenu();
        if (wm == null) {
            return;
        }
        // The menu is cleared first, so the loop below builds on an empty menu.
        wm.removeAll();
        Action[] act = FrameManager.getFrameManager().getWindowActions();
        for (int ct = 0; ct < act.length; ct++) {
            JRadioButtonMenuItem item;
            // Takes the item at this index when the menu already holds one, otherwise appends a
            // new radio item; the cast needs every existing item to be a JRadioButtonMenuItem.
            if (ct < wm.getItemCount()) {
                item = (JRadioButtonMenuItem) wm.getItem(ct);
            } else {
                item = new JRadioButtonMenuItem();
                wm.add(item);
            }
            item.setAction(act[ct]);
            // The model is set after the action, so the item ends up using the FrameManager's
            // per-window model for its selected state.
            item.setModel(FrameManager.getFrameManager().getWindowActionModel(ct));
        }
        // Drops trailing items beyond the action count, so the menu length matches the number of
        // windows.
        while (wm.getItemCount() > act.length) {
            wm.remove(wm.getItem(wm.getItemCount() - 1));
        }

    }

    /**
     * Uses the first character of the localized string for key as the mnemonic. It does nothing
     * when the platform disables menu mnemonics or the lookup returns null. The string must not be
     * empty, since charAt(0) throws on an empty string.
     */
    protected void setMnemonic(JMenuItem item, String key) {
        if (!NativeFactory.getNativeUtil().useMenuMnemonic()) {
            return;
        }

        String kval = Utilities.getString(key);
        if (kval == null) {
            return;
        }
        item.setMnemonic(kval.charAt(0));
    }

    protected void setAccelerator(JMenuItem item, String key) {
        // Hands the key to ActionBase's static helper, which sets the accelerator for this frame
        // and item.
        ActionBase.setAccelerator(this, item, key);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JMenuItem aboutMenuItem;
    protected javax.swing.JMenuItem addCharMenuItem;
    protected javax.swing.JMenuItem addLabelMenuItem;
    protected javax.swing.JMenuItem addMoveNumberMenuItem;
    protected javax.swing.JMenuItem addNodeBeforeMenuItem;
    protected javax.swing.JMenuItem addNodeMenuItem;
    protected javax.swing.JMenuItem addPassMenuItem;
    protected javax.swing.JMenuItem addPrintBreakBeforeMenuItem;
    protected javax.swing.JMenuItem addPrintBreakMenuItem;
    protected javax.swing.JMenuItem addSymbol1MenuItem;
    protected javax.swing.JMenuItem addSymbol2MenuItem;
    protected javax.swing.JMenuItem addSymbol3MenuItem;
    protected javax.swing.JMenuItem addSymbol4MenuItem;
    protected javax.swing.JMenu addSymbolMenu;
    protected javax.swing.JMenuItem addVariationAfterMenuItem;
    protected javax.swing.JMenuItem addVariationMenuItem;
    protected javax.swing.JMenuItem alterAddColorMenuItem;
    protected javax.swing.JRadioButtonMenuItem autoLabel1MenuItem;
    protected javax.swing.JRadioButtonMenuItem autoLabel2MenuItem;
    protected javax.swing.JRadioButtonMenuItem autoLabel3MenuItem;
    protected javax.swing.JRadioButtonMenuItem autoLabel4MenuItem;
    protected javax.swing.JMenu autoLabelMenu;
    protected javax.swing.JMenuItem backward10MenuItem;
    protected javax.swing.JMenuItem backwardAllMenuItem;
    protected javax.swing.JMenuItem backwardDiagramMenuItem;
    protected javax.swing.JMenuItem backwardMenuItem;
    protected javax.swing.JMenuItem boardColorMenuItem;
    protected javax.swing.JMenuItem boardMirrorXMenuItem;
    protected javax.swing.JMenuItem boardMirrorYMenuItem;
    protected javax.swing.JMenuItem boardOptionMenuItem;
    protected javax.swing.JMenuItem boardRotate180MenuItem;
    protected javax.swing.JMenuItem boardRotate270MenuItem;
    protected javax.swing.JMenuItem boardRotate90MenuItem;
    protected javax.swing.JMenuItem browseMenuItem;
    /**
     * A plain item despite its name, carrying the BULK_EDIT command.
     */
    protected javax.swing.JMenuItem bulkEditMenu;
    protected javax.swing.JMenuItem changeDiagramMenuItem;
    protected javax.swing.JMenuItem changePrintAreaMenuItem;
    protected javax.swing.JMenuItem clipboardStyleMenuItem;
    protected javax.swing.JMenuItem collectionMenuItem;
    protected javax.swing.JMenuItem contactMenuItem;
    protected javax.swing.JMenuItem contentsMenuItem;
    protected javax.swing.JMenuItem copyCurrentMenuItem;
    protected javax.swing.JMenuItem copyPrintMenuItem;
    protected javax.swing.JMenuItem copySGFAllMenuItem;
    protected javax.swing.JMenuItem copySGFFromHereMenuItem;
    protected javax.swing.JMenu copySGFMenu;
    protected javax.swing.JMenuItem copySingleMenuItem;
    protected javax.swing.JMenuItem copyWizardMenuItem;
    protected javax.swing.JMenuItem deleteMarkingMenuItem;
    protected javax.swing.JMenuItem deleteMoveMenuItem;
    protected javax.swing.JMenuItem deleteNodeMenuItem;
    protected javax.swing.JMenuItem deleteSelectedMenuItem;
    protected javax.swing.JMenuItem deleteVariationMenuItem;
    protected javax.swing.JMenuItem devTestMenuItem;
    protected javax.swing.JMenuItem editCommentMenuItem;
    protected javax.swing.JMenu editMenu;
    protected javax.swing.JMenu editModeMenu;
    protected javax.swing.JMenuItem exitMenuItem;
    protected javax.swing.JMenuItem exportMenuItem;
    /**
     * Closing bound of the recent-file list in fileMenu; updateHistory inserts new entries
     * directly before it.
     */
    protected javax.swing.JSeparator fileListEndSeparator;
    /**
     * Opening bound of the recent-file list; updateHistory locates it by identity, so it must not
     * be replaced or removed.
     */
    protected javax.swing.JSeparator fileListStartSeparator;
    protected javax.swing.JMenu fileMenu;
    protected javax.swing.JMenuItem fillBlackMenuItem;
    protected javax.swing.JMenuItem fillEmptyMenuItem;
    protected javax.swing.JMenuItem fillWhiteMenuItem;
    protected javax.swing.JMenuItem findMenuItem;
    protected javax.swing.JMenuItem forward10MenuItem;
    protected javax.swing.JMenuItem forwardAllManuItem;
    protected javax.swing.JMenuItem forwardDiagramMenuItem;
    protected javax.swing.JMenuItem forwardMenuItem;
    protected javax.swing.JMenuItem gameEndMenuItem;
    protected javax.swing.JMenuItem gameStartMenuItem;
    protected javax.swing.JMenu goMenu;
    protected javax.swing.JMenuItem gotoMoveMenuItem;
    protected javax.swing.JMenu helpMenu;
    protected javax.swing.JMenu insertMenu;
    protected javax.swing.JSeparator jSeparator1;
    protected javax.swing.JSeparator jSeparator10;
    protected javax.swing.JSeparator jSeparator11;
    protected javax.swing.JSeparator jSeparator12;
    protected javax.swing.JSeparator jSeparator13;
    protected javax.swing.JSeparator jSeparator14;
    protected javax.swing.JSeparator jSeparator15;
    protected javax.swing.JSeparator jSeparator16;
    protected javax.swing.JSeparator jSeparator17;
    protected javax.swing.JSeparator jSeparator18;
    protected javax.swing.JSeparator jSeparator19;
    protected javax.swing.JSeparator jSeparator2;
    protected javax.swing.JSeparator jSeparator20;
    protected javax.swing.JSeparator jSeparator21;
    protected javax.swing.JSeparator jSeparator22;
    protected javax.swing.JSeparator jSeparator23;
    protected javax.swing.JSeparator jSeparator3;
    protected javax.swing.JSeparator jSeparator4;
    protected javax.swing.JSeparator jSeparator5;
    protected javax.swing.JSeparator jSeparator6;
    protected javax.swing.JSeparator jSeparator7;
    protected javax.swing.JSeparator jSeparator8;
    protected javax.swing.JSeparator jSeparator9;
    protected javax.swing.JMenuItem keyboardHelpMenuItem;
    /**
     * A plain item, not a submenu; selecting it opens the language dialog.
     */
    protected javax.swing.JMenuItem languageMenu;
    protected javax.swing.JMenuItem layoutMenuItem;
    protected javax.swing.JMenuItem markNextColorMenuItem;
    /**
     * Created in initComponents, which adds each top-level menu to it.
     */
    protected javax.swing.JMenuBar menuBar;
    protected javax.swing.JMenuItem menuHelpMenuItem;
    protected javax.swing.JMenu mirrorRotateMenu;
    protected javax.swing.JMenuItem mouseHelpMenuItem;
    protected javax.swing.JMenuItem newMenuItem;
    /**
     * Bound to the shared NEW_WINDOW action in the constructor, as is openWindowMenuItem.
     */
    protected javax.swing.JMenuItem newWindowMenuItem;
    protected javax.swing.JMenuItem nodeToVariationMenuItem;
    protected javax.swing.JMenuItem openMenuItem;
    protected javax.swing.JMenuItem openWindowMenuItem;
    protected javax.swing.JMenu optionMenu;
    protected javax.swing.JMenuItem pasteSGFAsNewGame;
    protected javax.swing.JMenuItem pasteSGFHereMenuItem;
    protected javax.swing.JMenu pasteSGFMenu;
    protected javax.swing.JMenuItem printDefaultMenuItem;
    protected javax.swing.JMenuItem printMenuItem;
    protected javax.swing.JMenuItem printStyleMenuItem;
    protected javax.swing.JMenuItem printWizardMenuItem;
    protected javax.swing.JMenuItem readBackwardMenuItem;
    protected javax.swing.JMenuItem readForwardMenuItem;
    protected javax.swing.JMenuItem redoMenuItem;
    protected javax.swing.JMenuItem saveAsMenuItem;
    protected javax.swing.JMenuItem saveMenuItem;
    protected javax.swing.JMenuItem saveSendMenuItem;
    protected javax.swing.JMenuItem searchMenuItem;
    protected javax.swing.JMenuItem searchSetupMenuItem;
    protected javax.swing.JMenuItem selectNothing;
    protected javax.swing.JMenuItem selectionMirrorXMenuItem;
    protected javax.swing.JMenuItem selectionMirrorYMenuItem;
    protected javax.swing.JMenuItem selectionRotate180MenuItem;
    protected javax.swing.JMenuItem selectionRotate270MenuItem;
    protected javax.swing.JMenuItem selectionRotate90MenuItem;
    protected javax.swing.JMenu selectionsMenu;
    protected javax.swing.JRadioButtonMenuItem setEditMode10MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode11MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode12MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode1MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode2MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode3MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode4MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode5MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode6MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode7MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode8MenuItem;
    protected javax.swing.JRadioButtonMenuItem setEditMode9MenuItem;
    protected javax.swing.JMenuItem setGeneralSettingsMenuItem;
    protected javax.swing.JMenuItem sgfSettingMenuItem;
    protected javax.swing.JCheckBoxMenuItem showVariationLabelCheckBoxMenuItem;
    protected javax.swing.JCheckBoxMenuItem singleInstanceCheckBoxMenuItem;
    protected javax.swing.JMenuItem stopEditMenuItem;
    protected javax.swing.JMenuItem undoMenuItem;
    protected javax.swing.JMenuItem variationDownMenuItem;
    protected javax.swing.JMenu variationMenu;
    protected javax.swing.JCheckBoxMenuItem variationOrderCheckBoxMenuItem;
    protected javax.swing.JMenuItem variationToGameMenuItem;
    protected javax.swing.JMenuItem variationToMainMenuItem;
    protected javax.swing.JMenuItem variationUpMenuItem;
    protected javax.swing.JMenuItem viewDetailsMenuItem;
    /**
     * Built and added to the Edit menu, then hidden by the constructor.
     */
    protected javax.swing.JMenuItem viewGameDatabaseMenuItem;
    protected javax.swing.JRadioButtonMenuItem viewGameMenuItem;
    protected javax.swing.JMenu viewMenu;
    protected javax.swing.JRadioButtonMenuItem viewPrintMenuItem;
    /**
     * Rebuilt by updateWindowList on each window-list change; subclasses reach it through
     * getWindowMenu.
     */
    protected javax.swing.JMenu windowMenu;
    // End of variables declaration//GEN-END:variables

}
