/*
 * Builds each menu and toolbar command of the game editor as a named action object and keeps its
 * enabled and selected state in step with the shown game, the current location and the board
 * selection. Each action registers itself by name in actionMap while the field initializers run,
 * and callers fetch it with getAction. setGameView attaches this object as a listener to the view,
 * its selection and its game, and each of those notifications ends in updateEditStatus, which
 * refreshes every registered action. Editing actions get a GameEditor from the game for the
 * current location, make their change and commit it in a finally block. Settings actions load a
 * value into a BaseDialog and write it back only when the dialog returns status 1.
 */
package alromex.gui;

import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.export.Selection;
import alromex.gui.bulkedit.BulkEditDialog;
import alromex.gui.database.DbManager;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.BaseWizardDialog;
import alromex.gui.editor.ClipboardStylePanel;
import alromex.gui.editor.DiagramStartPanel;
import alromex.gui.editor.EditorWindowFactory;
import alromex.gui.editor.ExportCommentStylePanel;
import alromex.gui.editor.ExportStylePanel;
import alromex.gui.editor.GraphicStylePanel;
import alromex.gui.editor.MoveNumberingPanel;
import alromex.gui.editor.NextColorPanel;
import alromex.gui.print.ExportDialog;
import alromex.gui.print.PrintDialog;
import alromex.gui.print.wizard.PrintWizardState;
import alromex.gui.setting.BoardColorPanel;
import alromex.gui.setting.BoardOptionPanel;
import alromex.gui.setting.GeneralSettings;
import alromex.gui.setting.SGFSettingCollectionPanel;
import alromex.gui.setting.Typography;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.setting.ViewSettings;
import alromex.gui.setting.graphic.StyleEditor;
import alromex.gui.util.PostExecution;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;
import alromex.gui.wizard.CopyWizardState;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.board.ColoredBoardItem;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.util.WeakPropertyChangeListener;

/**
 * Listens for game changes and selection changes only to re-run updateEditStatus; it holds one
 * game view at a time, set through setGameView.
 */
public final class EditActions implements GameChangeListener, UserSelectionListener {
    /**
     * View whose current location, selection and game the actions read; it stays null until
     * setGameView runs, and most action bodies read it without a null check, so they expect a view
     * to be attached first.
     */
    private GameView gameView;

    /**
     * Game of the current view, kept in step by setGame, which also registers this object as its
     * change listener; several canDo methods return false while it is null.
     */
    private Game game;

    /**
     * Selection taken from the view in setGameView; this object listens to it, and the private
     * helpers near the end read areas, points and objects from it.
     */
    private UserSelection selection;

    /**
     * Shared factory that EditBase.editProperty uses to open a property editor for a node.
     */
    private final EditorWindowFactory editorFactory = EditorWindowFactory.getEditorWindowFactory();

    /**
     * Registry of all actions keyed by command name, filled by the EditBase constructor. It must
     * be declared before the action fields below, because Java runs field initializers in source
     * order and each new action adds itself here; a later action with the same name replaces the
     * earlier entry.
     */
    private final HashMap<String, ActionBase> actionMap = new HashMap<String, ActionBase>();

    /**
     * Property name that setGameView fires with the old and the new view.
     */
    public final static String PROPERTY_GAMEVIEW = "gameView";

    public final static String ACTION_STOP_EDIT = "STOP_EDIT";

    public final static String ACTION_PRINT_WIZARD = "PRINT_WIZARD";
    public final static String ACTION_PRINT = "PRINT";
    public final static String ACTION_EXPORT = "EXPORT";

    public final static String ACTION_SET_PRINT_AREA = "SET_PRINT_AREA";

    public final static String ACTION_COPY_CURRENT = "COPY_CURRENT";
    public final static String ACTION_COPY_PRINT = "COPY_PRINT";
    public final static String ACTION_COPY_SINGLE = "COPY_SINGLE";

    public final static String ACTION_COPY_SGF_ALL = "COPY_SGF_ALL";
    public final static String ACTION_COPY_SGF_TOEND = "COPY_SGF_TOEND";
    public final static String ACTION_PASTE_SGF_NEW = "PASTE_SGF_NEW";
    public final static String ACTION_PASTE_SGF_HERE = "PASTE_SGF_HERE";

    public final static String ACTION_COPY_WIZARD = "COPY_WIZARD";

    /**
     * Command names indexed by the ACTION_SELECT_ constants; index 0 is the only entry and the
     * only one Selections handles.
     */
    public final static String[] ACTION_SELECTIONS = { "SELECT_NOTHING" };
    public final static int ACTION_SELECT_NOTHING = 0;

    /**
     * Indexed by VIEW_GAME and VIEW_PRINT; SetView uses the same index to pick the diagram
     * generation from the user settings and to find its own button model in viewModels.
     */
    public final static String[] ACTION_SET_VIEW = { "SET_VIEW_GAME", "SET_VIEW_PRINT" };

    public final static int VIEW_GAME = 0;

    public final static int VIEW_PRINT = 1;

    public final static String ACTION_SET_VARIATION_ORDER = "SET_VARIATION_ORDER";

    public final static String ACTION_SHOW_VARIATION_LABEL = "SET_SHOW_VARIATION_LABEL";

    /**
     * Indexed by the auto-label style number kept in the board options, so position 0 to 3 is both
     * the command name and the value SetAutoLabelSetting writes.
     */
    public final static String[] ACTION_SET_AUTOLABEL = { "SET_AUTOLABEL_UPPERCASE",
            "SET_AUTOLABEL_LOWERCASE", "SET_AUTOLABEL_HIRAKANA", "SET_AUTOLABEL_SYMBOL" };

    public final static String ACTION_SET_SINGLE_INSTANCE = "SINGLE_INSTANCE";

    /**
     * Command names in the same order as the GOTO_ constants below; Goto looks up its name with
     * the constant as index, so the two must stay aligned.
     */
    public final static String[] ACTION_GOTO = { "GOTO_READ_FORWARD", "GOTO_READ_BACKWARD",
            "GOTO_FORWARD", "GOTO_BACKWARD", "GOTO_FORWARD_VAR", "GOTO_BACKWARD_VAR",
            "GOTO_FORWARD_10", "GOTO_BACKWARD_10", "GOTO_FORWARD_DIAGRAM", "GOTO_BACKWARD_DIAGRAM",
            "GOTO_GAME_START", "GOTO_GAME_END", "GOTO_MOVE_NUMBER" };

    public final static int GOTO_READ_FORWARD = 0;

    public final static int GOTO_READ_BACKWARD = 1;

    public final static int GOTO_FORWARD = 2;

    public final static int GOTO_BACKWARD = 3;

    public final static int GOTO_FORWARD_VAR = 4;

    public final static int GOTO_BACKWARD_VAR = 5;

    public final static int GOTO_FORWARD_10 = 6;

    public final static int GOTO_BACKWARD_10 = 7;

    public final static int GOTO_FORWARD_DIAGRAM = 8;

    public final static int GOTO_BACKWARD_DIAGRAM = 9;

    public final static int GOTO_GAME_START = 10;

    public final static int GOTO_GAME_END = 11;

    public final static int GOTO_MOVE_NUMBER = 12;

    /**
     * Prefixes for the per-variation jump commands; the constructor appends one variation
     * character to each, giving 26 names per prefix.
     */
    public final static String ACTION_GOTO_DOWN_VAR_NRO = "GOTO_VARIATION_DOWN_NRO_";
    public final static String ACTION_GOTO_UP_VAR_NRO = "GOTO_VARIATION_UP_NRO_";

    public final static String ACTION_FIND_MOVE = "FIND_MOVE";

    //-------------------------------------------------------------------------
    public final static String ACTION_SET_STYLE_PRINT = "SET_STYLE_PRINT";
    public final static String ACTION_SET_STYLE_CLIP = "SET_STYLE_CLIPBOARD";
    public final static String ACTION_SET_STYLE_EXPORT_GRAPHIC = "SET_STYLE_EXPORT_GRAPHIC";

    public final static String ACTION_SET_BOARD_OPTIONS = "SET_BOARD_OPTIONS";

    public final static String ACTION_SET_SGF_OPTIONS = "SET_SGF_OPTIONS";

    public final static String ACTION_SET_BOARD_COLOR = "SET_BOARD_COLOR";

    public final static String ACTION_SET_DEFAULT_DIAGRAM = "SET_DEFAULT_DIAGRAM";

    public final static String ACTION_SET_GENERAL_SETTINGS = "SET_GENERAL_SETTINGS";

    public final static String ACTION_SET_LAYOUT_SETTINGS = "SET_LAYOUT_SETTINGS";

    public final static String ACTION_SET_VIEW_SETTINGS = "SET_VIEW_SETTINGS";

    /**
     * SelectEditMode takes its name from this array and its mode from EDIT_MODES at the same
     * index, so both arrays must keep the same length and order.
     */
    public final static String[] ACTION_SET_MODE = { "MODE_EDIT_NORMAL", "MODE_EDIT_MOVE",
            "MODE_EDIT_SETUP_BLACK", "MODE_EDIT_SETUP_WHITE", "MODE_EDIT_LABEL", "MODE_EDIT_X",
            "MODE_EDIT_CIRCLE", "MODE_EDIT_SQUARE", "MODE_EDIT_TRIANGEL",
            "MODE_EDIT_TERRITORY_BLACK", "MODE_EDIT_TERRITORY_WHITE", };

    // Board edit mode for each entry of ACTION_SET_MODE
    public final static int EDIT_MODES[] = { GameView.EDITMODE_NORMAL, GameView.EDITMODE_MOVE,
            GameView.EDITSUB_SETUP_SETBLACK, GameView.EDITSUB_SETUP_SETWHITE,
            GameView.EDITSUB_MARK_LABEL, GameView.EDITSUB_MARK_X, GameView.EDITSUB_MARK_CIRCLE,
            GameView.EDITSUB_MARK_SQUARE, GameView.EDITSUB_MARK_TRIANGEL,
            GameView.EDITSUB_TERRITORY_BLACK, GameView.EDITSUB_TERRITORY_WHITE, };

    //-------------------------------------------------------------------------
    public final static String ACTION_UNDO = "UNDO";
    public final static String ACTION_REDO = "REDO";

    public final static String ACTION_ALTER_ADD_COLOR = "ALTER_ADD_COLOR";
    public final static String ACTION_CHANGE_COLOR = "CHANGE_COLOR";

    public final static String ACTION_MARK_NEXT_COLOR = "MARK_NEXT_COLOR";

    public final static String ACTION_ADD_MOVE = "ADD_MOVE";
    public final static String ACTION_ADD_PASS = "ADD_PASS";

    public final static String ACTION_ADD_PRINT_BREAK = "ADD_PRINT_BREAK";

    public final static String ACTION_ADD_PRINT_BREAK_BEFORE = "ADD_PRINT_BREAK_BEFORE";

    public final static String ACTION_ADD_NUMBER_CHANGE = "ADD_NUMBER_CHANGE";

    public final static String ACTION_ADD_CHAR = "ADD_CHAR";

    public final static String ACTION_ADD_LABEL = "ADD_LABEL";

    public final static String ACTION_ADD_VAR = "ADD_VARIATION";
    public final static String ACTION_ADD_VAR_AFTER = "ADD_VARIATION_AFTER";

    /**
     * Indexed by symbol number minus one: AddSymbol(1) takes ADD_SYMBOL_X and AddSymbol(4)
     * ADD_SYMBOL_RECTANGLE, while the unshifted number goes to BoardMarkup.setSymbol.
     */
    public final static String[] ACTION_ADD_SYMBOL = { "ADD_SYMBOL_X", "ADD_SYMBOL_CIRCLE",
            "ADD_SYMBOL_TRIANGLE", "ADD_SYMBOL_RECTANGLE" };

    public final static String ACTION_FILL_BLACK = "FILL_BLACK";
    public final static String ACTION_FILL_WHITE = "FILL_WHITE";
    public final static String ACTION_FILL_EMPTY = "FILL_EMPTY";

    public final static String ACTION_FILL_TERRITORY_BLACK = "FILL_TERRITORY_BLACK";
    public final static String ACTION_FILL_TERRITORY_WHITE = "FILL_TERRITORY_WHITE";

    public final static String ACTION_ADD_NODE = "ADD_NODE";
    public final static String ACTION_ADD_NODE_BEFORE = "ADD_NODE_BEFORE";

    public final static String ACTION_DELETE_NODE = "DELETE_NODE";
    public final static String ACTION_DELETE_SELECTED = "DELETE_SELECTED";
    public final static String ACTION_DELETE_VAR = "DELETE_VAR";

    public final static String ACTION_DELETE_MOVE = "DELETE_MOVE";
    public final static String ACTION_DELETE_MARKUP = "DELETE_MARKUP";

    public final static String ACTION_EDIT_LABEL = "EDIT_LABEL";

    public final static String ACTION_EDIT_DIAGRAM = "EDIT_DIAGRAM";

    /**
     * Entry i pairs with BoardTransform.ROTATION_TYPES[i]; the first two are mirrors and the last
     * three rotations, which BoardContentMove.canDo relies on when it treats index 2 and up as
     * rotations.
     */
    public final static String[] ACTION_SELECTION_MOVE = { "SELECTION_MIRROR_X",
            "SELECTION_MIRROR_Y", "SELECTION_ROTATE_90", "SELECTION_ROTATE_180",
            "SELECTION_ROTATE_270", };

    public final static String[] ACTION_BOARD_MOVE = { "BOARD_MIRROR_X", "BOARD_MIRROR_Y",
            "BOARD_ROTATE_90", "BOARD_ROTATE_180", "BOARD_ROTATE_270", };

    public final static String ACTION_MOVE_VAR_UP = "MOVE_VAR_UP";
    public final static String ACTION_MOVE_VAR_DOWN = "MOVE_VAR_DOWN";
    public final static String ACTION_MOVE_VAR_MAIN = "MOVE_VAR_MAIN";
    public final static String ACTION_MOVE_VAR_GAME = "MOVE_VAR_GAME";
    public final static String ACTION_MOVE_TO_VAR = "MOVE_TO_VAR";

    /**
     * Annotation codes handed to ValueMove.setAnnotation; MoveAnnotationSet also uses the code it
     * is built with as the index into ACTION_MOVE_ANNOTATION to pick its command name.
     */
    public final static int ANNOTATION_NONE = 0;
    public final static int ANNOTATION_BAD = 1;
    public final static int ANNOTATION_BAD_VERY = 2;
    public final static int ANNOTATION_GOOD = 3;
    public final static int ANNOTATION_GOOD_VERY = 4;
    public final static int ANNOTATION_DOUBTFUL = 5;
    public final static int ANNOTATION_INTERESTING = 7;

    /**
     * Seven names at indexes 0 to 6; each MoveAnnotationSet picks its name here with the same
     * number it writes as the annotation.
     */
    public final static String[] ACTION_MOVE_ANNOTATION = { "MOVE_ANNOTATION_NONE",
            "MOVE_ANNOTATION_BAD", "MOVE_ANNOTATION_BAD_VERY", "MOVE_ANNOTATION_GOOD",
            "MOVE_ANNOTATION_GOOD_VERY", "MOVE_ANNOTATION_DOUBTFUL", "MOVE_ANNOTATION_INTERESTING" };

    /**
     * The index also selects the bit that PositionAnnotationSet toggles in the comment's position
     * flags: index 0 toggles 1 << 0, which is 1.
     */
    public final static String[] ACTION_POSITION_ANNOTATION = { "POSITION_SEE_SIMILAR" };

    public final static String ACTION_SET_USER_EXCEPTION = "SET_USER_EXCEPTION";
    //-------------------------------------------------------------------------
    public final static String ACTION_BULK_EDIT = "BULK_EDIT";

    public final static String ACTION_SEARCH_GAMES = "SEARCH_GAMES";

    public final static String ACTION_SEARCH_SETUP = "SEARCH_SETUP";

    //-------------------------------------------------------------------------

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Reacts to two property names from the view: a new game is pushed into setGame before the
     * refresh so the actions see it, and a board edit mode change needs only a refresh so the
     * SelectEditMode buttons follow the mode.
     */
    class GameViewHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("game")) {
                setGame(gameView.getGame());
                updateEditStatus();
            } else if (evt.getPropertyName().equals("boardEditMode")) {
                updateEditStatus();
            }
        }
    };

    /**
     * Get notified when the user selection is changed.
     */
    public void selectionModified(UserSelectionEvent evt) {
        // A selection change can enable or disable many actions (copy, fill, delete, search), so
        // all of them are re-evaluated.
        updateEditStatus();
    };

    public void gameModified(GameChangeEvent evt) {
        // Any edit can change undo and redo availability and the contents of the current node, so
        // every action status is recomputed.
        updateEditStatus();
    };

    /**
     * One handler instance, so setGameView can remove from the previous view exactly the listener
     * it added.
     */
    GameViewHandler gameViewHandler = new GameViewHandler();

    /**
     * Dialogs are parented to the view's container; the three overloads differ only in whether a
     * help id and a title are passed.
     */
    BaseDialog createBaseDialog(JPanel content) {
        return new BaseDialog(gameView.getParent(), content);
    }

    BaseDialog createBaseDialog(JPanel content, String helpID) {
        return new BaseDialog(gameView.getParent(), content, helpID);
    }

    BaseDialog createBaseDialog(JPanel content, String helpID, String title) {
        return new BaseDialog(gameView.getParent(), content, helpID, title);
    }

    //-------------------------------------------------------------------------
    private abstract class EditBase extends ActionBase {
        /**
         * Each concrete action registers itself under its name here, so creating the object is
         * enough to make it reachable through getAction and refreshed by updateEditStatus.
         */
        EditBase(final String baseName) {
            super(baseName);
            addAction(this);
        }

        /**
         * Asks the view to end any editing in progress; does nothing while no view is attached.
         */
        protected void stopOtherEditing() {
            if (gameView != null) {
                gameView.editingStopped(null);
            }
        }

        /**
         * Delegates to the shared editor factory together with the current view, so the editor
         * opens for the given node and property value.
         */
        protected void editProperty(FamilyDef family, FamilyValue val, Node node) {
            editorFactory.editProperty(gameView, node, family, val);
        }
    }

    private class StopEdit extends EditBase {
        StopEdit() {
            super(ACTION_STOP_EDIT);
        }

        public void doIt(ActionEvent event) {
            // Only forwards the stop request to the view's own stop-edit event.
            gameView.fireStopEditEvent();
        }
    }

    //-------------------------------------------------------------------------
    ArrayList<DefaultButtonModel> viewModels = new ArrayList<DefaultButtonModel>();

    private class SetView extends EditBase {
        /**
         * Radio-style model; the view actions share viewModels so selecting one clears the others.
         */
        DefaultButtonModel model = new DefaultButtonModel();

        int mode;

        /**
         * The model is appended to viewModels in construction order, and doIt compares list
         * positions with mode, so the VIEW_GAME action must be created before the VIEW_PRINT one,
         * as the field initializers below do.
         */
        SetView(int vmode) {
            super(ACTION_SET_VIEW[vmode]);
            mode = vmode;
            viewModels.add(model);
        }

        /**
         * Clears every other view model by list position, marks its own, then switches the view to
         * the diagram generation stored for this mode. Example: choosing VIEW_PRINT (1) deselects
         * viewModels[0] and calls setGeneration with getDiagramGeneration(1).
         */
        public void doIt(ActionEvent event) {
            for (int ct = 0; ct < viewModels.size(); ct++) {
                if (ct != mode) {
                    DefaultButtonModel m = viewModels.get(ct);
                    m.setSelected(false);
                }
            }
            model.setSelected(true);
            UserSettings set = UserSettings.getSettings();
            gameView.setGeneration(set.getDiagramGeneration(mode));
        }

        public ButtonModel getModel() {
            return model;
        }
    }

    private class VariationStyle extends EditBase implements GameState, PropertyChangeListener {
        /**
         * Toggle model that shows one bit of the game's variation style.
         */
        DefaultButtonModel model = new DefaultButtonModel();

        /**
         * Bit this action flips: 1 for the variation order command and 2 for the show-label
         * command, chosen in the constructor.
         */
        private final int mask;

        /**
         * Own reference to the game, set through GameState.setGame from EditActions.setGame, so
         * this action can listen for variationStyle changes on it.
         */
        private Game game;

        VariationStyle(final int m) {
            super((m == 1) ? ACTION_SET_VARIATION_ORDER : ACTION_SHOW_VARIATION_LABEL);
            mask = m;
        }

        public void doIt(ActionEvent event) {
            // XOR flips only this action's bit; with style 3 and mask 2 the new style is 1. The
            // model is not set here but in update, once the game reports the property change.
            getGame().setVariationStyle(getGame().getVariationStyle() ^ mask);
        }

        /**
         * Moves the property listener from the old game to the new one before refreshing, so
         * changes in a replaced game no longer reach this model.
         */
        public void setGame(Game g) {
            if (game != null) {
                game.removePropertyChangeListener(this);
            }
            game = g;
            if (game != null) {
                game.addPropertyChangeListener(this);
            }
            update();
        }

        private void update() {
            if (game != null) {
                // Bit 2 is inverted before masking, so the show-label model is selected while bit
                // 2 is clear, and the order model simply follows bit 1. Example: style 0 gives 2 &
                // (0 ^ 2) = 2, selected, and 1 & 2 = 0, not selected. With no game the model keeps
                // its last state.
                model.setSelected((mask & (game.getVariationStyle() ^ 2)) != 0);
            }
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("variationStyle")) {
                update();
            }
        }

        public ButtonModel getModel() {
            return model;
        }
    }

    /**
     * Declared before the SetAutoLabelSetting fields, which add to it while they are being
     * constructed.
     */
    ArrayList<DefaultButtonModel> autoLabelModels = new ArrayList<DefaultButtonModel>();

    private class SetAutoLabelSetting extends EditBase implements SettingChangeListener {
        DefaultButtonModel model = new DefaultButtonModel();

        /**
         * Auto-label style number this action selects, which is also its position in
         * autoLabelModels and ACTION_SET_AUTOLABEL.
         */
        private final int nro;

        /**
         * Registers for board option changes so the model follows the style even when it is
         * changed from another place, and sets its first state at once.
         */
        SetAutoLabelSetting(final int autoNro) {
            super(ACTION_SET_AUTOLABEL[autoNro]);
            nro = autoNro;
            autoLabelModels.add(model);
            UserSettings set = UserSettings.getSettings();
            set.getBoardOptions().addSettingChangeListener(this);
            update();
        }

        /**
         * Deselects the other models by list position, so the four actions must be created in
         * order 0 to 3; then stores the style and fires the board options change, which calls
         * update on every instance.
         */
        public void doIt(ActionEvent event) {
            for (int ct = 0; ct < autoLabelModels.size(); ct++) {
                if (ct != nro) {
                    DefaultButtonModel m = autoLabelModels.get(ct);
                    m.setSelected(false);
                }
            }
            model.setSelected(true);
            UserSettings set = UserSettings.getSettings();
            set.getBoardOptions().setAutoLabelStyle(nro);
            set.fireBoardOptionsChange();
        }

        public ButtonModel getModel() {
            return model;
        }

        private void update() {
            UserSettings set = UserSettings.getSettings();
            model.setSelected(nro == set.getBoardOptions().getAutoLabelStyle());
        }

        public void settingChanged(SettingChangeEvent e) {
            update();
        }
    }

    private class SingleInstance extends EditBase implements PropertyChangeListener {
        /**
         * Check-box model that follows the useSingleInstance setting.
         */
        DefaultButtonModel model = new DefaultButtonModel();

        /**
         * The listener goes in through a WeakPropertyChangeListener wrapper around the settings
         * object, and the model starts from the current value.
         */
        SingleInstance() {
            super(ACTION_SET_SINGLE_INSTANCE);
            GuiSettings gSet = GuiSettings.getGuiSettings();
            gSet.addPropertyChangeListener(new WeakPropertyChangeListener(this, gSet));
            model.setSelected(gSet.isUseSingleInstance());
        }

        /**
         * Only flips the setting; the model changes when the settings report useSingleInstance
         * back through propertyChange.
         */
        public void doIt(ActionEvent event) {
            GuiSettings gSet = GuiSettings.getGuiSettings();
            gSet.setUseSingleInstance(!gSet.isUseSingleInstance());
        }

        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("useSingleInstance")) {
                GuiSettings gSet = GuiSettings.getGuiSettings();
                model.setSelected(gSet.isUseSingleInstance());
            }
        }

        public ButtonModel getModel() {
            return model;
        }
    }

    //-------------------------------------------------------------------------
    private class SetBoardOptions extends EditBase {
        SetBoardOptions() {
            super(ACTION_SET_BOARD_OPTIONS);
        }

        public void doIt(ActionEvent event) {
            // The dialog is filled from the live board options and, only on return status 1,
            // writes back into that same object; firing the change afterwards notifies listeners
            // such as SetAutoLabelSetting. On any other status the method returns before
            // applyToValue.
            BaseDialog boardOptionDialog = createBaseDialog(new BoardOptionPanel());
            boardOptionDialog.setShowReset(true);
            UserSettings set = UserSettings.getSettings();
            boardOptionDialog.putNewValue(set.getBoardOptions());
            boardOptionDialog.show();
            if (boardOptionDialog.getReturnStatus() != 1) {
                return;
            }
            boardOptionDialog.applyToValue(set.getBoardOptions());
            set.fireBoardOptionsChange();
        }
    }

    //-------------------------------------------------------------------------
    private class SetSGFOptions extends EditBase {
        SetSGFOptions() {
            super(ACTION_SET_SGF_OPTIONS);
        }

        public void doIt(ActionEvent event) {
            // The whole user settings object is edited here, and the board options change event
            // serves as the notice after the dialog is accepted.
            BaseDialog sgfOptionDialog = createBaseDialog(new SGFSettingCollectionPanel());
            UserSettings set = UserSettings.getSettings();
            sgfOptionDialog.putNewValue(set);
            sgfOptionDialog.show();
            if (sgfOptionDialog.getReturnStatus() != 1) {
                return;
            }
            sgfOptionDialog.applyToValue(set);
            set.fireBoardOptionsChange();
        }
    }

    //-------------------------------------------------------------------------
    private class SetBoardColors extends EditBase {
        SetBoardColors() {
            super(ACTION_SET_BOARD_COLOR);
        }

        public void doIt(ActionEvent event) {
            // Works on the board colour of the default typography rather than on the user
            // settings.
            Typography typo = TypographyCollection.getDefault();
            Color oldColor = typo.getBoardAreaSettings().getBoardColor();
            BaseDialog colorDialog = createBaseDialog(new BoardColorPanel());
            colorDialog.putNewValue(oldColor);
            colorDialog.show();
            if (colorDialog.getReturnStatus() != 1) {
                return;
            }
            // applyToValue with null returns the chosen colour; nothing is stored when it is null
            // or equal to the old one, so no setting change is raised for an unchanged colour.
            Color newColor = (Color) colorDialog.applyToValue(null);
            if ((newColor == null) || newColor.equals(oldColor)) {
                return;
            }
            typo.getBoardAreaSettings().setSettingValue("BOARD_COLOR", newColor);
        }
    }

    //-------------------------------------------------------------------------
    private class SetPrintStyle extends EditBase {
        /**
         * Graphic style slot 1 of the user settings, edited by the print style dialog; slots 2 and
         * 3 belong to the clipboard and export style actions.
         */
        int style = 1;

        SetPrintStyle() {
            super(ACTION_SET_STYLE_PRINT);
        }

        public void doIt(ActionEvent event) {
            BaseDialog diagSetDialog = createBaseDialog(new GraphicStylePanel(),
                    "alromex.dialogs.diagramsettings");
            UserSettings set = UserSettings.getSettings();
            diagSetDialog.putNewValue(set.getGraphicStyle(style));
            diagSetDialog.show();

            if (diagSetDialog.getReturnStatus() != 1) {
                return;
            }
            diagSetDialog.applyToValue(set.getGraphicStyle(style));
        }
    }

    //-------------------------------------------------------------------------
    private class SetExportGraphicStyle extends EditBase {
        /**
         * Export style slot; showGraphicOptionDialog uses 3 to fill the media list from the
         * selected export generation.
         */
        int style = 3;

        SetExportGraphicStyle() {
            super(ACTION_SET_STYLE_EXPORT_GRAPHIC);
        }

        public void doIt(ActionEvent event) {
            showGraphicOptionDialog(gameView.getParent(), style);
        }
    }

    //-------------------------------------------------------------------------
    private class SetCliboardGraphicStyle extends EditBase {
        /**
         * Clipboard style slot, the same slot copy reads for its graphic style.
         */
        int style = 2;

        SetCliboardGraphicStyle() {
            super(ACTION_SET_STYLE_CLIP);
        }

        public void doIt(ActionEvent event) {
            // Built directly rather than through createBaseDialog, and the panel gets the
            // clipboard media list before the style value is loaded into it.
            BaseDialog clipboardGraphicStyleDialog = new BaseDialog(gameView.getParent(),
                    new ClipboardStylePanel());
            UserSettings set = UserSettings.getSettings();
            ClipboardStylePanel es = (ClipboardStylePanel) clipboardGraphicStyleDialog
                    .getDialogContent();
            es.setMediaList(MediaFactory.getFactory().getClipboardMedia());
            clipboardGraphicStyleDialog.putNewValue(set.getGraphicStyle(style));
            clipboardGraphicStyleDialog.show();
            if (clipboardGraphicStyleDialog.getReturnStatus() != 1) {
                return;
            }
            clipboardGraphicStyleDialog.applyToValue(set.getGraphicStyle(style));
        }
    }

    //-------------------------------------------------------------------------
    private class SetDefaultDiagram extends EditBase {
        SetDefaultDiagram() {
            super(ACTION_SET_DEFAULT_DIAGRAM);
        }

        public void doIt(ActionEvent event) {
            // Same panel as the new-diagram dialog, switched into editing the default diagram.
            DiagramStartPanel ds = new DiagramStartPanel();
            ds.setEditDefaultDiagram(true);
            BaseDialog defaultDiagramDialog = createBaseDialog(ds, "alromex.dialogs.defdiagram",
                    Utilities.getString("DIAG_DEFDIAGRAM_CAP"));
            UserSettings.getSettings();
            // The dialog edits the object returned by getDefaultFigure, and applyToValue writes
            // into that same reference once the dialog is accepted.
            ValueFigure val = SGFSettings.getSGFSettings().getDefaultFigure();

            defaultDiagramDialog.putNewValue(val);
            defaultDiagramDialog.show();

            if (defaultDiagramDialog.getReturnStatus() != 1) {
                return;
            }
            defaultDiagramDialog.applyToValue(val);
        }
    }

    //-------------------------------------------------------------------------
    private class SetGeneralSettings extends EditBase {
        SetGeneralSettings() {
            super(ACTION_SET_GENERAL_SETTINGS);
        }

        public void doIt(ActionEvent event) {
            BaseDialog generalSettingsDialog = createBaseDialog(new GeneralSettings());
            generalSettingsDialog.putNewValue(UserSettings.getSettings());
            generalSettingsDialog.show();

            if (generalSettingsDialog.getReturnStatus() != 1) {
                return;
            }
            generalSettingsDialog.applyToValue(UserSettings.getSettings());

            UserSettings.getSettings().fireBoardOptionsChange();
        }
    }

    //-------------------------------------------------------------------------
    private class SetLayoutSettings extends EditBase {
        SetLayoutSettings() {
            super(ACTION_SET_LAYOUT_SETTINGS);
        }

        public void doIt(ActionEvent event) {
            // Opens the style editor with no value loaded; the return status is not checked and
            // nothing is applied or fired afterwards.
            BaseDialog generalSettingsDialog = createBaseDialog(new StyleEditor());
            generalSettingsDialog.show();
        }
    }

    //-------------------------------------------------------------------------
    private class SetViewSettings extends EditBase {
        SetViewSettings() {
            super(ACTION_SET_VIEW_SETTINGS);
        }

        public void doIt(ActionEvent event) {
            BaseDialog viewSettingsDialog = createBaseDialog(new ViewSettings());
            viewSettingsDialog.putNewValue(UserSettings.getSettings());
            viewSettingsDialog.show();
            if (viewSettingsDialog.getReturnStatus() != 1) {
                return;
            }
            viewSettingsDialog.applyToValue(UserSettings.getSettings());
            UserSettings.getSettings().fireBoardOptionsChange();
            // Setting the current location to its own value runs the view's location update again
            // after the new settings are applied.
            gameView.setCurrentLocation(gameView.getCurrentLocation());
        }
    }

    //-------------------------------------------------------------------------
    private class Selections extends EditBase {
        Selections(final String cmd) {
            super(cmd);
        }

        public void doIt(ActionEvent event) {
            // Only SELECT_NOTHING is handled; the selection is cleared relative to the current
            // location and the modification event is fired by hand, which also reaches
            // selectionModified here.
            String cmd = getName();
            if (cmd.equals(ACTION_SELECTIONS[ACTION_SELECT_NOTHING])) {
                selection.clearSelection(gameView.getCurrentLocation());
                selection.fireUserSelectionModified();
            }
        }
    }

    //-------------------------------------------------------------------------
    private abstract class ExportBase extends EditBase {
        /**
         * Written by the background print task and read by the caller after the secondary loop
         * returns; reset at the start of each exportIt so an earlier failure is not reported
         * again.
         */
        PrinterException exception;

        ExportBase(String cmd) {
            super(cmd);
        }

        /**
         * A null attribute set selects the no-argument print call. A PrinterException travels back
         * to the calling thread through the field and is rethrown there, while a RuntimeException
         * is logged and rethrown inside the task.
         */
        void exportIt(final PrinterJob job, final PrintRequestAttributeSet aset)
                throws PrinterException {
            exception = null;
            // executeBlocking runs the job on its own thread and returns at once; the secondary
            // loop keeps the events going until the job has ended, so its failure can be rethrown.
            final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            GuiUtil.executeBlocking(gameView.getParent(), new PostExecution() {
                // Exiting the loop lets loop.enter below return once the task has finished,
                // whether it failed or not.
                public void runAfter() {
                    loop.exit();
                }

                public void run() {
                    try {
                        if (aset != null) {
                            job.print(aset);
                        } else {
                            job.print();
                        }
                    } catch (PrinterException e) {
                        exception = e;
                    } catch (RuntimeException e) {
                        SGFUtil.logWarning("Error in export background task", e);
                        throw e;
                    }
                }
            });
            // Blocks this call while keeping the event queue running until runAfter exits the
            // loop.
            loop.enter();
            if (exception != null) {
                throw exception;
            }
        }
    }

    //-------------------------------------------------------------------------
    private class PrintWizard extends ExportBase {
        PrintWizard() {
            super(ACTION_PRINT_WIZARD);
        }

        public void doIt(final ActionEvent event) {
            // Modal wizard placed over the view's window; the printing steps themselves live in
            // PrintWizardState.
            BaseWizardDialog modalWizarddDialog = new BaseWizardDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), modalWizarddDialog);
            modalWizarddDialog.setWizard(new PrintWizardState(gameView));
            modalWizarddDialog.show();
        }
    }

    //-------------------------------------------------------------------------
    private class Print extends ExportBase {
        Print() {
            super(ACTION_PRINT);
        }

        public void doIt(final ActionEvent event) {
            // The dialog prepares the printer job and its attributes; after acceptance the job
            // runs through exportIt.
            PrintDialog printDialog = new PrintDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), printDialog);
            printDialog.setGameView(gameView);
            printDialog.initPrintJob();
            printDialog.show();
            if (printDialog.getReturnStatus() != 1) {
                return;
            }
            try {
                exportIt(printDialog.getJob(), printDialog.getRequestAttributes());
            } catch (Exception e) {
                // Only a failure captured from the print call is shown, using the message of its
                // cause when there is one; other exceptions reaching this catch produce no
                // message.
                if (this.exception != null) {
                    Throwable reason = (exception.getCause() != null) ? exception.getCause()
                            : exception;
                    JOptionPane.showMessageDialog(gameView.getParent(), "Error printing "
                            + reason.getLocalizedMessage(), "Printing document",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    private class Export extends ExportBase {
        Export() {
            super(ACTION_EXPORT);
        }

        public void doIt(final ActionEvent event) {
            // Same flow as Print, but the job runs without a request attribute set.
            ExportDialog exportDialog = new ExportDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), exportDialog);
            exportDialog.setGameView(gameView);
            exportDialog.initJob();
            exportDialog.show();
            if (exportDialog.getReturnStatus() != 1) {
                return;
            }
            try {
                exportIt(exportDialog.getJob(), null);
            } catch (Exception e) {
                if (this.exception != null) {
                    Throwable reason = (exception.getCause() != null) ? exception.getCause()
                            : exception;
                    JOptionPane.showMessageDialog(gameView.getParent(),
                            "Error exporting " + reason.getLocalizedMessage(),
                            "Exporting document", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    private class CopyDiagram extends EditBase {
        /**
         * True for COPY_PRINT: copy the print diagram of the current node.
         */
        boolean printDiag;

        /**
         * True for COPY_CURRENT: copy the displayed diagram. When both flags are false
         * (COPY_SINGLE) only one board item is copied.
         */
        boolean printCurrent;

        boolean nativeOk = false;

        CopyDiagram(String action) {
            super(action);
            printDiag = action.equals(ACTION_COPY_PRINT);
            printCurrent = action.equals(ACTION_COPY_CURRENT);
        }

        public void doIt(ActionEvent event) {
            BoardItem item = null;

            // For the single-item copy the item is the one selected board object found in the
            // current diagram, or else the board cell at the single visible selected point; with
            // neither, nothing is copied.
            if (!printDiag && !printCurrent) {
                Diagram d = gameView.getCurrentDiagram();
                ArrayList<BoardObject> obj = getSelectedObject(false);
                if (obj.size() == 1) {
                    item = d.findBoardObject(obj.get(0));
                }
                if (item == null) {
                    BoardPosition pos = getVisibleSelection(null);
                    if (pos != null) {
                        int x = pos.getX();
                        int y = pos.getY();
                        // The board array is indexed [x][y] with the coordinates of the selected
                        // position.
                        item = d.getBoard()[x][y];
                    }
                }
                if (item == null) {
                    return;
                }
            }
            // Passing null for the active formats and options makes copy use the clipboard style's
            // active formats and each medium's default configuration.
            copy(printDiag, null, null, item);
        }

        /**
         * Mirrors the checks in doIt: print copying needs the current node to be inside a figure,
         * and single copying needs exactly one selected object or one visible selected point.
         */
        public boolean canDo() {
            if (game == null) {
                return false;
            }
            if (printDiag && !game.isInFigure(gameView.getCurrentNode())) {
                return false;
            }
            if (!printDiag && !printCurrent) {
                ArrayList<BoardObject> obj = getSelectedObject(false);
                if ((obj != null) && (obj.size() == 1)) {
                    ;
                } else if (getVisibleSelection(null) != null) {
                    ;
                } else {
                    return false;
                }
            }
            return true;
        }
    }

    //-------------------------------------------------------------------------
    private class CopySGF extends EditBase {
        /**
         * True for COPY_SGF_ALL; otherwise only the fragment written from the current node is
         * copied.
         */
        boolean copyAll;

        CopySGF(String action) {
            super(action);
            copyAll = action.equals(ACTION_COPY_SGF_ALL);
        }

        /**
         * Puts the text on the system clipboard as a plain string flavor; an
         * IllegalStateException, which the clipboard throws when it is unavailable, is swallowed
         * so the copy simply does nothing.
         */
        private void putString2Clipboard(String s) {
            Selection sel = new Selection();
            sel.addFlavor(DataFlavor.stringFlavor, s);
            try {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                cb.setContents(sel, null);
            } catch (IllegalStateException e) {
            }
        }

        public void doIt(ActionEvent event) {
            NodeDataContainer data;
            if (copyAll) {
                data = game.writeGame();
            } else {
                data = game.writeFragment(gameView.getCurrentNode(), null);
            }
            StringWriter wrt = new StringWriter();
            SGFWriter writer = new SGFWriter();
            // The SGF text is built in memory with a default IO config; on an IOException nothing
            // reaches the clipboard.
            try {
                writer.writeGame(wrt, data, new GameIOConfig());
                wrt.close();
            } catch (IOException e) {
                return;
            }

            putString2Clipboard(wrt.toString());
        }
    }

    //-------------------------------------------------------------------------
    private class PasteSGF extends EditBase {
        boolean pasteNew;

        PasteSGF(String action) {
            super(action);
            pasteNew = action.equals(ACTION_PASTE_SGF_NEW);
        }

        public void doIt(ActionEvent event) {
            // A null reader means there is no usable clipboard text, and the command ends there.
            Reader r = Utilities.getClipboardReader();
            if (r == null) {
                return;
            }
            // PASTE_SGF_NEW opens the text in a new frame; otherwise it is pasted into the game at
            // the current node, and the edit is committed even if pasting throws.
            if (pasteNew) {
                FrameManager.getFrameManager().openStringInFrame(null, r);
            } else {
                GameEditor editor = getGameEditor();
                try {
                    editor.editPasteSGF(gameView.getCurrentNode(), r);
                } finally {
                    editor.commit();
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    private class SelectEditMode extends EditBase {
        /**
         * Radio-style model that updateButtonState selects while the view's edit mode equals this
         * action's mode.
         */
        DefaultButtonModel model = new DefaultButtonModel();

        int mode;

        SelectEditMode(int inx) {
            super(ACTION_SET_MODE[inx]);
            // The mode comes from EDIT_MODES at the same index as the name.
            mode = EDIT_MODES[inx];
        }

        public void doIt(ActionEvent event) {
            gameView.setBoardEditMode(mode);
        }

        public ButtonModel getModel() {
            return model;
        }

        public void updateButtonState() {
            model.setSelected(gameView.getBoardEditMode() == mode);
        }
    }

    //-------------------------------------------------------------------------
    private class CopyWizard extends ExportBase {
        CopyWizard() {
            super(ACTION_COPY_WIZARD);
        }

        public void doIt(final ActionEvent event) {
            BaseWizardDialog modalWizarddDialog = new BaseWizardDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), modalWizarddDialog);
            modalWizarddDialog.setWizard(new CopyWizardState(gameView));
            modalWizarddDialog.show();
        }
    }

    //-------------------------------------------------------------------------
    private class Goto extends EditBase {
        int moveType;

        Goto(int type) {
            super(ACTION_GOTO[type]);
            moveType = type;
        }

        /**
         * Returns the first node in list order whose move carries the given cached move number, or
         * null; nodes without a move value or with a null move are skipped.
         */
        Location findMoveNumber(List<Node> nodes, int num) {
            for (int ct = 0; ct < nodes.size(); ct++) {
                Node n = nodes.get(ct);
                FamilyValue val = n.getFamilyValue(FamilyMove.getFamilyMove());
                if (val != null) {
                    ValueMove vm = (ValueMove) val;
                    BoardMove move = vm.getMove();
                    if ((move != null) && (move.getCachedNumber() == num)) {
                        return n;
                    }
                }
            }
            return null;
        }

        public void doIt(ActionEvent event) {
            Location newLocation = null;
            Node currentNode = gameView.getCurrentNode();
            List<Node> path;
            path = gameView.getCurrentPath();

            // Set by the reading and variation-switching steps, which can leave the shown path, so
            // the view rebuilds its path after moving.
            boolean resetPath = false;

            Variation parent;

            switch (moveType) {
            case GOTO_READ_FORWARD:
                newLocation = game.stepNext(currentNode, true);
                resetPath = true;
                break;
            case GOTO_READ_BACKWARD:
                Location loc;
                newLocation = currentNode;
                // Steps back until a Node is reached, skipping Variation locations; if stepBack
                // returns null first, the last location reached is kept, which may be the current
                // node itself.
                do {
                    loc = game.stepBack(newLocation, true);
                    if (loc == null) {
                        break;
                    }
                    newLocation = loc;
                } while (!(newLocation instanceof Node));
                resetPath = true;
                break;
            case GOTO_FORWARD:
                newLocation = gameView.gotoNextCurrentNode(1, true);
                break;
            case GOTO_BACKWARD:
                newLocation = gameView.gotoBackCurrentNode(1, true);
                break;
            case GOTO_FORWARD_VAR:
                // When there is no next variation to switch to, it falls back to the next location
                // in reading order.
                newLocation = gameView.gotoChangeVariationNext();
                if (newLocation == null) {
                    newLocation = game.stepNext(currentNode, true);
                }
                resetPath = true;
                break;
            case GOTO_BACKWARD_VAR:
                newLocation = gameView.gotoChangeVariationPrev();
                resetPath = true;
                break;
            case GOTO_FORWARD_10:
                newLocation = gameView.gotoNextCurrentNode(10, true);
                break;
            case GOTO_BACKWARD_10:
                newLocation = gameView.gotoBackCurrentNode(10, true);
                break;
            case GOTO_FORWARD_DIAGRAM:
                // Walks the current path forward inside the current variation. It stops on the
                // node just before the next node with a figure, except that a figure on the very
                // next node makes that node the target; with no figure ahead it ends on the last
                // node of the variation on the path. Example: path A B C D with a figure only on D
                // and current A gives C.
                parent = currentNode.getParentVariation();
                int ct = path.indexOf(currentNode) + 1;
                while (ct < path.size()) {
                    Node n = path.get(ct);
                    if (n.getParentVariation() != parent) {
                        break;
                    }
                    if (newLocation == null) {
                        newLocation = n;
                    }
                    if ((ct > 0) && (n.getFamilyValue(FamilyFigure.getFamilyFigure()) != null)) {
                        break;
                    }
                    newLocation = n;
                    ct++;
                }
                break;
            case GOTO_BACKWARD_DIAGRAM:
                // Walks the path backward inside the current variation. If the current node
                // carries a figure it moves only one node back; otherwise it stops on the nearest
                // earlier node with a figure, or on the first node of the variation on the path.
                // Example: path A B C with a figure on A and current C gives A.
                parent = currentNode.getParentVariation();
                boolean startFromDiag = currentNode.getFamilyValue(FamilyFigure.getFamilyFigure()) != null;
                ct = path.indexOf(currentNode) - 1;
                while (ct >= 0) {
                    Node n = path.get(ct);
                    if (n.getParentVariation() != parent) {
                        break;
                    }
                    newLocation = n;
                    if (startFromDiag || (n.getFamilyValue(FamilyFigure.getFamilyFigure()) != null)) {
                        break;
                    }
                    ct--;
                }
                break;
            case GOTO_GAME_START:
                newLocation = game.getRootNode();
                break;
            case GOTO_GAME_END:
                // Targets the last child of the game's root location.
                Location r = game.getRoot();
                newLocation = r.getChildAt(r.getChildCount() - 1);
                break;
            case GOTO_MOVE_NUMBER:
                String moveNum = JOptionPane.showInputDialog(gameView.getParent(),
                        Utilities.getString("DL_GOTO_MOVE_NUMBER_Q"),
                        Utilities.getString("DL_GOTO_MOVE_NUMBER_CAP"), JOptionPane.PLAIN_MESSAGE);
                // An empty, cancelled or non-numeric answer leaves nro at 0, because parseInt
                // throws NumberFormatException for null and for bad text, and then nothing moves.
                int nro = 0;
                try {
                    nro = Integer.parseInt(moveNum);
                } catch (NumberFormatException e) {
                }
                if (nro >= 1) {
                    // Searches the shown path first, then the linear sequence from the current
                    // node.
                    List<Node> list = gameView.getCurrentPath();
                    newLocation = findMoveNumber(list, nro);
                    if (newLocation == null) {
                        list = Game.getLinearSequence(currentNode, null);
                        newLocation = findMoveNumber(list, nro);
                    }
                }

            }
            // The location changes only when a target was found; the path reset happens
            // regardless.
            if (newLocation != null) {
                gameView.setCurrentLocation(newLocation);
            }
            if (resetPath) {
                gameView.resetCurrentPath();
            }
        }
    }

    //-------------------------------------------------------------------------
    private class GotoVariationNro extends EditBase {
        /**
         * Variation character from SgfTextUtil.variation2Char, turned back into a number in doIt.
         */
        String varCh;

        boolean upDir;

        GotoVariationNro(String ch, boolean up) {
            super(((up) ? ACTION_GOTO_UP_VAR_NRO : ACTION_GOTO_DOWN_VAR_NRO) + ch);
            varCh = ch;
            upDir = up;
        }

        public void doIt(ActionEvent event) {
            Node currentNode = gameView.getCurrentNode();
            // A negative number means the character names no variation; number 0 means the next
            // node, and a number k above 0 selects the variation at index k - 1.
            int varNro = SgfTextUtil.char2Variation(varCh);
            if (varNro < 0) {
                return;
            }
            Node newLocation;
            if (upDir) {
                // With variation order 0, alternatives are children of the grandparent node, or
                // on the main line, which has none, of the node before; otherwise they are
                // siblings of the parent variation.
                if (game.getVariationOrder() == 0) {
                    newLocation = currentNode.getGrandParentNode();
                    if (newLocation == null)
                        newLocation = (Node) currentNode.getPrevious();
                } else {
                    newLocation = currentNode.getParentVariation().getSiblingParent();
                }
            } else {
                newLocation = currentNode;
            }

            if (newLocation != null) {
                // Example: with variation order 0, the down-direction jump for number 2 moves to
                // the first node of the current node's variation at index 1, provided the node has
                // at least two children.
                if (varNro == 0) {
                    newLocation = (Node) newLocation.getNext();
                    if (newLocation != null) {
                        gameView.setCurrentLocation(newLocation);
                    }
                } else if (game.getVariationOrder() == 0) {
                    if (newLocation.getChildCount() > varNro - 1) {
                        newLocation = newLocation.getVariationAt(varNro - 1).getNodeAt(0);
                        gameView.setCurrentLocation(newLocation);
                    }
                } else {
                    if (newLocation.getSiblingCount() > varNro - 1) {
                        newLocation = newLocation.getSiblingAt(varNro - 1).getNodeAt(0);
                        gameView.setCurrentLocation(newLocation);
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------
    private class FindMove extends EditBase {

        FindMove() {
            super(ACTION_FIND_MOVE);
        }

        public void doIt(ActionEvent event) {
            // The search area is the selected area merged with the selected points.
            BoardArea area = getSelectedTotal();

            ArrayList<BoardObject> res = new ArrayList<BoardObject>();

            // First searches with the current node as both bounds, then from the current node with
            // no end bound, adding both results to res.
            game.findObjectsInArea(gameView.getCurrentNode(), gameView.getCurrentNode(), area,
                    true, res);
            game.findObjectsInArea(gameView.getCurrentNode(), null, area, false, res);

            // Prefers the first Move or Setup object found; otherwise jumps to the node of the
            // first object of any type, and with no result the view stays where it is.
            for (int ct = 0; ct < res.size(); ct++) {
                BoardObject bob = res.get(ct);
                if (bob.getType().equals("Move")
                        || bob.getType().equals("Setup")) {
                    gameView.setCurrentNode(bob.getNode());
                    return;
                }
            }
            if (res.size() > 0) {
                BoardObject bob = res.get(0);
                gameView.setCurrentNode(bob.getNode());
            }
        }

        public boolean canDo() {
            // Enabled only while the selection has an area or a point.
            return isNonemptySelection();
        }
    }

    //-------------------------------------------------------------------------
    private class BulkEdit extends EditBase {

        BulkEdit() {
            super(ACTION_BULK_EDIT);
        }

        public void doIt(ActionEvent event) {
            // Modal dialog given the view and its initial state before it is shown; canDo keeps
            // this action enabled.
            BulkEditDialog bulkEditDialog = new BulkEditDialog(gameView.getParent(), true);
            GuiUtil.adjustWindowPosition(gameView.getParent(), bulkEditDialog);
            bulkEditDialog.setGameView(gameView);
            bulkEditDialog.initState();
            bulkEditDialog.show();
        }

        public boolean canDo() {
            return true;
        }
    }

    //-------------------------------------------------------------------------
    private class SearchGames extends EditBase {

        SearchGames() {
            super(ACTION_SEARCH_GAMES);
        }

        public void doIt(ActionEvent event) {
            DbManager manager = DbManager.getDbManager();
            // Searches the database for the position at the current node, restricted to the
            // selected area and points.
            manager.searchPosition(gameView, gameView.getCurrentNode(), getSelectedTotal());
        }

        public boolean canDo() {
            return isNonemptySelection();
        }
    }

    //-------------------------------------------------------------------------
    private class SearchSetup extends EditBase {

        SearchSetup() {
            super(ACTION_SEARCH_SETUP);
        }

        public void doIt(ActionEvent event) {
            DbManager.getDbManager().showStatusDialog();
        }
    }

    //-------------------------------------------------------------------------
    private class UndoEdit extends EditBase {
        UndoEdit() {
            super(ACTION_UNDO);
        }

        public void doIt(ActionEvent event) {
            // Undo gets the current location and returns where to show the result; a null result
            // leaves the view where it is.
            Location loc = game.editUndo(gameView.getCurrentLocation());
            if (loc != null) {
                gameView.setCurrentLocation(loc);
            }
        }

        public boolean canDo() {
            if (game == null) {
                return false;
            }
            return game.canUndo();
        }
    }

    //-------------------------------------------------------------------------
    private class RedoEdit extends EditBase {
        RedoEdit() {
            super(ACTION_REDO);
        }

        public void doIt(ActionEvent event) {
            // Same as undo, but the redo call takes no location.
            Location loc = game.editRedo();
            if (loc != null) {
                gameView.setCurrentLocation(loc);
            }
        }

        public boolean canDo() {
            if (game == null) {
                return false;
            }
            return game.canRedo();
        }
    }

    //-------------------------------------------------------------------------
    private class DeleteNode extends EditBase {
        DeleteNode() {
            super(ACTION_DELETE_NODE);
        }

        public void doIt(ActionEvent event) {
            // Deletes the selected range of child positions, start to end, under the selection's
            // parent location and shows the location the editor returns; commit runs in finally.
            GameEditor editor = getGameEditor();
            try {
                Location loc = editor.editDeleteTree(selection.getLocationParent(),
                        selection.getLocationStart(), selection.getLocationEnd());
                gameView.setCurrentLocation(loc);
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            Location loc = gameView.getCurrentLocation();
            // Enabled only when the current location is a Node and not a Variation.
            return (loc instanceof Node);
        }
    }

    //-------------------------------------------------------------------------
    private class DeleteSelected extends EditBase {
        DeleteSelected() {
            super(ACTION_DELETE_SELECTED);
        }

        public void doIt(ActionEvent event) {
            // Chooses one of several deletions and commits once in finally, whichever branch
            // returns: a current Variation is removed outright, one selected location with
            // selected board objects deletes only those objects, and otherwise nodes are deleted
            // as below.
            Location loc = gameView.getCurrentLocation();
            GameEditor editor = getGameEditor();
            try {
                if (loc instanceof Variation) {
                    loc = editor.editDeleteLocation((Variation) loc);
                    gameView.setCurrentLocation(loc);
                    return;
                }

                ArrayList<BoardObject> sel = getSelectedObject(true);
                if ((selection.getLocationSet().size() == 1) && (sel != null) && (sel.size() > 0)) {
                    editor.editDeleteBoardObject(sel);
                    return;
                }

                Node n = gameView.getCurrentNode();
                Variation p = n.getParentVariation();
                int startPos = selection.getLocationStart();
                int endPos = selection.getLocationEnd();
                // Off the main line, a single selected node is deleted only if it is empty and the
                // sole child of its variation, which removes that variation; selecting as many
                // locations as the variation has children removes the whole variation from its
                // parent node; any other selection deletes the selected range.
                if (p != game.getRoot()) {
                    if (selection.getLocationSet().size() == 1) {
                        if (n.isEmpty()) {
                            if (p.getChildCount() == 1) {
                                gameView.setCurrentLocation(editor.editDeleteLocation(p));
                            }
                        }
                        return;
                    }
                    if (selection.getLocationSet().size() == p.getChildCount()) {
                        Node pn = p.getParentNode();
                        int pos = pn.getIndex(p);
                        gameView.setCurrentLocation(editor.editDeleteTree(pn, pos, pos + 1));
                        return;
                    }
                    gameView.setCurrentLocation(editor.editDeleteTree(
                            selection.getLocationParent(), startPos, endPos));
                } else if (startPos != 0) {
                    gameView.setCurrentLocation(editor.editDeleteTree(
                            selection.getLocationParent(), startPos, endPos));
                } else if (endPos > 1) {
                    gameView.setCurrentLocation(editor.editDeleteTree(
                            selection.getLocationParent(), startPos + 1, endPos));
                }
            } finally {
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------------
    private class DeleteSpecific extends EditBase {
        /**
         * Object type names this action deletes: Move and Setup for DELETE_MOVE, Markup and Label
         * for DELETE_MARKUP.
         */
        String[] filter;

        DeleteSpecific(String n, String[] flt) {
            super(n);
            filter = flt;
        }

        public void doIt(ActionEvent event) {
            // The prune flag is true here and false in canDo; an empty result ends the action
            // before an editor is opened.
            ArrayList<BoardObject> sel = getSelectedObject(filter, true);
            if ((sel == null) || sel.isEmpty()) {
                return;
            }
            GameEditor editor = getGameEditor();
            try {
                editor.editDeleteBoardObject(sel);
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            ArrayList<BoardObject> sel = getSelectedObject(filter, false);
            return ((sel != null) && (sel.size() > 0));
        }
    }

    private class DeleteVariation extends EditBase {
        DeleteVariation() {
            super(ACTION_DELETE_VAR);
        }

        public void doIt(ActionEvent event) {
            // A Variation location is deleted itself; a node with children loses all of them,
            // positions 0 to childCount; a leaf node causes its parent variation to be deleted.
            Location loc = gameView.getCurrentLocation();
            GameEditor editor = getGameEditor();
            try {
                if (loc instanceof Variation) {
                    editor.editDeleteLocation(loc);
                } else if (loc.getChildCount() > 0) {
                    editor.editDeleteTree(loc, 0, loc.getChildCount());
                } else {
                    editor.editDeleteLocation(loc.getParent());
                }
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            Location loc = gameView.getCurrentLocation();
            if (loc instanceof Variation) {
                return true;
            } else if (loc.getChildCount() > 0) {
                return true;
            }
            // For a leaf node the action is enabled only when its parent variation has a parent,
            // so a childless node on the top-level variation cannot delete that variation.
            Variation var = (Variation) loc.getParent();
            return var.getParent() != null;
        }
    }

    //-------------------------------------------------------------------------
    private class AddNode extends EditBase {
        private final boolean after;

        AddNode(boolean afterCurrent) {
            super(afterCurrent ? ACTION_ADD_NODE : ACTION_ADD_NODE_BEFORE);
            after = afterCurrent;
        }

        /**
         * Inserts a new empty node after or before the current node, as the constructor flag says,
         * and moves to the location the editor returns.
         */
        public void doIt(ActionEvent event) {
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editAddNode(gameView.getCurrentNode(),
                        new Node(), after));
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            Location loc = gameView.getCurrentLocation();
            if (after) {
                return (loc instanceof Node);
            } else {
                // Inserting before is refused at the game's root node.
                return ((loc instanceof Node) && (loc != gameView.getGame().getRootNode()));
            }
        }
    }

    private class AddVariation extends EditBase {
        private final boolean after;

        AddVariation(boolean afterCurrent) {
            super(afterCurrent ? ACTION_ADD_VAR_AFTER : ACTION_ADD_VAR);
            after = afterCurrent;
        }

        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            Location loc = gameView.getCurrentLocation();
            // For the before variant the anchor moves back: a previous Node becomes the anchor
            // node, and with no previous location the current node is first in its variation, so
            // that variation becomes the location. A Variation location then makes its parent node
            // the anchor and is passed on; any other location is passed as null.
            if (!after) {
                Location l = n.getPrevious();
                if (l == null) {
                    loc = n.getParentVariation();
                } else {
                    if (l instanceof Node) {
                        n = (Node) l;
                    }
                }
            }
            if (loc instanceof Variation) {
                n = (Node) loc.getParent();
            } else {
                loc = null;
            }

            // The editing settings decide whether the new variation receives a diagram.
            boolean addDia = UserSettings.getSettings().getEditingSettings()
                    .isInsertDiagramtoVariation();
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editAddVariation(n, loc, addDia));
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            if (after) {
                return true;
            }
            Location loc = gameView.getCurrentLocation();
            // The before variant is disabled on the root node.
            return (loc != gameView.getGame().getRootNode());
        }
    }

    //-------------------------------------------------------------------------
    private abstract class SetPrintBase extends EditBase {
        SetPrintBase(String baseName) {
            super(baseName);
        }

        /**
         * Scans the nodes returned by getLinearSequence for the start node from the end backwards
         * and returns the first node whose figure is a start figure, which is the last such node
         * in the sequence; null with no game or no match.
         */
        Node findFigureStart(Node startNode) {
            if (game == null) {
                return null;
            }
            List<Node> nodes = Game.getLinearSequence(startNode, startNode);
            FamilyValue val;
            for (int ct = nodes.size() - 1; ct >= 0; ct--) {
                Node n = nodes.get(ct);
                val = n.getFamilyValue(FamilyFigure.getFamilyFigure());
                if (val != null) {
                    ValueFigure vf = (ValueFigure) val;
                    if (vf.isStartFigure()) {
                        return n;
                    }
                }
            }
            return null;
        }
    }

    //-------------------------------------------------------------------------
    private class AddPrintBreak extends SetPrintBase {

        private final boolean after;

        AddPrintBreak(boolean afterCurrent) {
            super(afterCurrent ? ACTION_ADD_PRINT_BREAK : ACTION_ADD_PRINT_BREAK_BEFORE);
            after = afterCurrent;
        }

        public void doIt(ActionEvent event) {
            // The value starts from the node's own figure, or from a copy of the default figure
            // limited to the user's selected area; a value that is not a start figure is cloned
            // and marked as one, so the node's stored figure is not changed before the dialog is
            // accepted.
            Node n = gameView.getCurrentNode();
            DiagramStartPanel startPanel = new DiagramStartPanel();
            BaseDialog figDialog = createBaseDialog(startPanel, "alromex.dialogs.newdiagram",
                    Utilities.getString("DIAG_NEWDIAGRAM_CAP"));
            ValueFigure val = (ValueFigure) n.getFamilyValue(FamilyFigure.getFamilyFigure());
            if (val == null) {
                val = SGFSettings.getSGFSettings().getDefaultFigureCopy();
                BoardArea area = gameView.getUserSelectedArea();
                if (area != null) {
                    val.setVisibleArea(area);
                }
            }
            if (!val.isStartFigure()) {
                val = (ValueFigure) val.clone();
                val.setStartFigure(true);
            }

            startPanel.setContext(gameView, n);

            figDialog.putNewValue(val);
            figDialog.show();

            if (figDialog.getReturnStatus() != 1) {
                return;
            }
            GameEditor editor = getGameEditor();
            try {
                // noadd holds isAddFamilyAllowed. If the node may take the figure family and has
                // no move, the figure is edited in place between editPropertyEditStart and
                // editPropertyChange; otherwise a new node carrying the figure is inserted after
                // or before the current node.
                boolean noadd = n.isAddFamilyAllowed(FamilyFigure.getFamilyFigure());
                if (noadd && (n.getFamilyValue(FamilyMove.getFamilyMove()) == null)) {
                    editor.editPropertyEditStart(n);
                    figDialog.applyToValue(val);
                    editor.editPropertyChange(n, val);
                } else {
                    figDialog.applyToValue(val);
                    Node newNode = new Node(val);
                    if (after) {
                        gameView.setCurrentLocation(editor.editAddNode(n, newNode));
                    } else {
                        gameView.setCurrentLocation(editor.editAddNodeBefore(n, newNode));
                    }
                }
            } finally {
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------------
    private class AddNumberChange extends SetPrintBase {

        AddNumberChange() {
            super(ACTION_ADD_NUMBER_CHANGE);
        }

        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();

            // A node without a figure gets a new figure that is not a start figure, which leads to
            // the numbering panel; a start figure opens the diagram panel instead.
            ValueFigure val = (ValueFigure) n.getFamilyValue(FamilyFigure.getFamilyFigure());
            BaseDialog figDialog;
            if (val == null) {
                val = new ValueFigure();
                val.setStartFigure(false);
            }

            if (val.isStartFigure()) {
                figDialog = createBaseDialog(new DiagramStartPanel(),
                        "alromex.dialogs.editdiagram", Utilities.getString("DIAG_EDITDIAGRAM_CAP"));
            } else {
                figDialog = createBaseDialog(new MoveNumberingPanel(),
                        "alromex.dialogs.editnumbering", Utilities.getString("DIAG_EDITNUMBERING_CAP"));
            }

            figDialog.putNewValue(val);
            figDialog.show();

            if (figDialog.getReturnStatus() != 1) {
                return;
            }
            // Same in-place rule as in AddPrintBreak, but a new node is only ever added after the
            // current one.
            boolean noadd = n.isAddFamilyAllowed(FamilyFigure.getFamilyFigure());
            GameEditor editor = getGameEditor();
            try {
                if (noadd && (n.getFamilyValue(FamilyMove.getFamilyMove()) == null)) {
                    editor.editPropertyEditStart(n);
                    figDialog.applyToValue(val);
                    editor.editPropertyChange(n, val);
                } else {
                    figDialog.applyToValue(val);
                    Node newNode = new Node(val);
                    gameView.setCurrentLocation(editor.editAddNode(n, newNode));
                }
            } finally {
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------------
    private class SetPrintArea extends SetPrintBase {

        SetPrintArea() {
            super(ACTION_SET_PRINT_AREA);
        }

        public void doIt(ActionEvent event) {
            // Works on the node findFigureStart returns. An empty selection area switches its
            // figure to the whole board; otherwise the area becomes the visible area, all within
            // one editor commit.
            Node n = findFigureStart(gameView.getCurrentNode());
            if (n == null) {
                return;
            }
            ComplexArea area = gameView.getSelection().getArea();
            if (area.isEmpty()) {
                area = null;
            }
            ValueFigure vf = (ValueFigure) n.getFamilyValue(FamilyFigure.getFamilyFigure());
            if (vf == null) {
                return;
            }
            GameEditor editor = getGameEditor();
            try {
                editor.editPropertyEditStart(n);
                if (area == null) {
                    vf.setShowWholeBoard(true);
                } else {
                    vf.setShowWholeBoard(false);
                    vf.setVisibleArea(area);
                }
                editor.editPropertyChange(n, vf);
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            return findFigureStart(gameView.getCurrentNode()) != null;
        }
    }

    //-------------------------------------------------------------------------
    private class EditDiagram extends SetPrintBase {
        EditDiagram() {
            super(ACTION_EDIT_DIAGRAM);
        }

        public void doIt(ActionEvent event) {
            Node n = findFigureStart(gameView.getCurrentNode());
            if (n == null) {
                return;
            }
            // Opens the property editor for the figure on the node found by findFigureStart.
            FamilyDef family = FamilyFigure.getFamilyFigure();
            ValueFigure vf = (ValueFigure) n.getFamilyValue(FamilyFigure.getFamilyFigure());
            editProperty(family, vf, n);
        }

        public boolean canDo() {
            return findFigureStart(gameView.getCurrentNode()) != null;
        }
    }

    //-------------------------------------------------------------------------
    private class AlterAddColor extends EditBase {

        AlterAddColor() {
            super(ACTION_ALTER_ADD_COLOR);
        }

        public void doIt(ActionEvent event) {
            // Colour 2 becomes 1 and any other value, including 0, becomes 2; these are the codes
            // FillSetup uses for black (1) and white (2).
            int ncol = gameView.getNextMoveColor();
            if (ncol == 2) {
                gameView.setNextMoveColor(1);
            } else {
                gameView.setNextMoveColor(2);
            }
        }
    }

    //-------------------------------------------------------------------------
    private class AddMove extends EditBase {
        AddMove() {
            super(ACTION_ADD_MOVE);
        }

        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            // Needs exactly one selected point and no selected area, the same test canDo applies.
            BoardPosition pos = getSelectedPoint();
            BoardMove move = new BoardMove();
            move.setPosition(pos);
            int color = gameView.getNextMoveColor();
            // A next-move colour of 0 is replaced by 1, the code FILL_BLACK uses.
            if (color == 0) {
                color = 1;
            }
            move.setColor(color);
            ValueMove newMove = new ValueMove();
            newMove.setMove(move);
            GameEditor editor = getGameEditor();
            try {
                // An empty current node receives the move itself and stays current; otherwise the
                // editor adds the move and returns the location to show.
                if (n.isEmpty()) {
                    editor.editPropertyEditStart(n);
                    editor.editPropertyChange(n, newMove);
                    gameView.setCurrentLocation(n);
                } else {
                    gameView.setCurrentLocation(editor.editAddMove(n, newMove));
                }
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            BoardPosition pos = getSelectedPoint();
            return pos != null;
        }
    }

    //-------------------------------------------------------------------------
    private class AddPass extends EditBase {
        AddPass() {
            super(ACTION_ADD_PASS);
        }

        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            BoardMove move = new BoardMove();
            // Same colour rule as AddMove, but with the pass position, and the move always goes
            // through editAddMove.
            move.setPosition(BoardPosition.getPassPosition());
            int color = gameView.getNextMoveColor();
            if (color == 0) {
                color = 1;
            }
            move.setColor(color);
            ValueMove newMove = new ValueMove();
            newMove.setMove(move);
            GameEditor editor = getGameEditor();
            try {
                gameView.setCurrentLocation(editor.editAddMove(n, newMove));
            } finally {
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------------
    private abstract class AddBoardObject extends EditBase {
        AddBoardObject(String n) {
            super(n);
        }

        /**
         * After the edit the selection is switched from automatic to the new objects and listeners
         * are notified, so the added objects end up selected.
         */
        void addObject(ArrayList<BoardObject> obj) {
            GameEditor editor = getGameEditor();
            try {
                gameView
                        .setCurrentLocation(editor.editAddBoardObject(gameView.getCurrentNode(), obj));
                selection.setAutomaticSelection(false);
                selection.setObjects(obj);
                selection.fireUserSelectionModified();
            } finally {
                editor.commit();
            }
        }

        /**
         * Wraps one object in a one-element list for the list form.
         */
        void addObject(BoardObject bo) {
            ArrayList<BoardObject> obj = new ArrayList<BoardObject>();
            obj.add(bo);
            addObject(obj);
        }
    }

    private class AddChar extends AddBoardObject {
        AddChar() {
            super(ACTION_ADD_CHAR);
        }

        public void doIt(ActionEvent event) {
            // Needs exactly one visible selected position under the mark filter; the label is
            // created without text.
            BoardPosition pos = getVisibleSelection(BoardObject.FILTER_MARK);
            if (pos == null) {
                return;
            }
            BoardLabel l = new BoardLabel();
            l.setPosition(pos);
            addObject(l);
        }

        public boolean canDo() {
            return getVisibleSelection(BoardObject.FILTER_MARK) != null;
        }
    }

    private abstract class FillBase extends AddBoardObject {
        FillBase(String n) {
            super(n);
        }

        /**
         * Set by each subclass constructor after super returns; canDo asserts that it is not null.
         */
        String[] filter;

        public void doIt(ActionEvent event) {
            // Creates one new object per visible selected position, each from getNewBoardObject,
            // and adds them all in one edit. Example: three selected points give a list of three
            // objects.
            Collection<BoardPosition> pos = getVisibleSelections(filter);
            if (pos == null) {
                return;
            }
            ArrayList<BoardObject> obj = new ArrayList<BoardObject>();
            for (Iterator<BoardPosition> iter = pos.iterator(); iter.hasNext();) {
                BoardPosition bp = iter.next();
                BoardObject no = getNewBoardObject();
                no.setPosition(bp);
                obj.add(no);
            }
            addObject(obj);
        }

        public boolean canDo() {
            assert filter != null;
            return isVisibleSelections(filter);
        }

        abstract BoardObject getNewBoardObject();
    }

    //-------------------------------------------------------------------------
    private class FillSetup extends FillBase {
        /**
         * 1 for FILL_BLACK, 2 for FILL_WHITE, and 0 for FILL_EMPTY, which keeps the initial value.
         */
        int color = 0;

        FillSetup(String fill) {
            super(fill);
            if (fill.equals(ACTION_FILL_BLACK)) {
                color = 1;
            } else if (fill.equals(ACTION_FILL_WHITE)) {
                color = 2;
            }
            filter = BoardObject.FILTER_SETUP;
        }

        BoardObject getNewBoardObject() {
            BoardSetup obj = new BoardSetup();
            obj.setColor(color);
            return obj;
        }
    }

    private class MarkNextColor extends EditBase {
        MarkNextColor() {
            super(ACTION_MARK_NEXT_COLOR);
        }

        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            // Edits the setup value of the current node, or a fresh one when the node has none.
            ValueSetup val = (ValueSetup) n.getFamilyValue(FamilySetup.getFamilySetup());
            if (val == null) {
                val = new ValueSetup();
            }

            BaseDialog nxtColorDialog = createBaseDialog(new NextColorPanel());

            nxtColorDialog.putNewValue(val);
            nxtColorDialog.show();

            if (nxtColorDialog.getReturnStatus() != 1) {
                return;
            }
            GameEditor editor = getGameEditor();
            try {
                // When the setup family may be added to the node, the value is changed in place;
                // otherwise a new node carrying it is added after the current node, but only if
                // the value is not empty.
                if (n.isAddFamilyAllowed(FamilySetup.getFamilySetup())) {
                    editor.editPropertyEditStart(n);
                    nxtColorDialog.applyToValue(val);
                    editor.editPropertyChange(n, val);
                } else {
                    nxtColorDialog.applyToValue(val);
                    if (!val.isEmpty()) {
                        Node newNode = new Node(val);
                        gameView.setCurrentLocation(editor.editAddNode(n, newNode));
                    }
                }
            } finally {
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------
    private class AddSymbol extends FillBase {
        int sym;

        /**
         * symbol runs from 1 to 4; the name comes from index symbol - 1 and the number itself goes
         * to BoardMarkup.setSymbol.
         */
        AddSymbol(int symbol) {
            super(ACTION_ADD_SYMBOL[symbol - 1]);
            sym = symbol;
            filter = BoardObject.FILTER_MARK;
        }

        BoardObject getNewBoardObject() {
            BoardMarkup bm = new BoardMarkup();
            bm.setSymbol(sym);
            return bm;
        }
    }

    private class AddLabel extends FillBase {
        /**
         * Label text for the current run, read from the view in doIt before super.doIt calls
         * getNewBoardObject.
         */
        private transient String label;

        AddLabel() {
            super(ACTION_ADD_LABEL);
            filter = BoardObject.FILTER_MARK;
        }

        BoardObject getNewBoardObject() {
            BoardLabel l = new BoardLabel();
            l.setLabel(label);
            return l;
        }

        public void doIt(ActionEvent event) {
            HashSet<BoardPosition> pos = getVisibleSelections(BoardObject.FILTER_MARK);
            // Nothing happens without a visible selection under the mark filter or without a
            // parent window.
            if ((pos == null) || pos.isEmpty() || gameView.getParent() == null) {
                return;
            }
            label = gameView.getEditLabelNext();
            if ((label == null) || label.length() == 0) {
                return;
            }
            super.doIt(event);
            // The view's label advances only after objects were added and only when auto-increment
            // is on.
            if (gameView.isEditLabelAutoinc()) {
                gameView.incrementEditLabel();
            }
        }
    }

    private class FillTerritory extends FillBase {
        int color = 0;

        FillTerritory(String fill) {
            // Territory colour 1 for the black command and 2 for the white one, with the territory
            // filter for the selection.
            super(fill);
            if (fill.equals(ACTION_FILL_TERRITORY_BLACK)) {
                color = 1;
            } else if (fill.equals(ACTION_FILL_TERRITORY_WHITE)) {
                color = 2;
            }
            filter = BoardObject.FILTER_TERRITORY;
        }

        BoardObject getNewBoardObject() {
            BoardTerritory obj = new BoardTerritory();
            obj.setColor(color);
            return obj;
        }
    }

    //-------------------------------------------------------------------------
    private class ChangeColor extends EditBase {
        ChangeColor() {
            super(ACTION_CHANGE_COLOR);
        }

        public void doIt(ActionEvent event) {
            // For each selected object that carries a colour, the editor is told its node is being
            // edited and the colour is swapped through SGFUtil.getAlternateColor; other objects
            // are skipped.
            ArrayList<BoardObject> sel = getSelectedObject(true);
            GameEditor editor = getGameEditor();
            try {
                for (int ct = 0; ct < sel.size(); ct++) {
                    BoardObject obj = sel.get(ct);
                    if (obj instanceof ColoredBoardItem) {
                        ColoredBoardItem cbi = (ColoredBoardItem) obj;
                        Node node = obj.getNode();
                        editor.editPropertyEditStart(node);
                        cbi.setColor(SGFUtil.getAlternateColor(cbi.getColor()));
                    }
                }
            } finally {
                editor.commit();
            }
        }
    }

    //-------------------------------------------------------------------------
    private class EditLabel extends EditBase {
        /**
         * Restricts the selection to label objects.
         */
        String[] filter = { "Label", };

        EditLabel() {
            super(ACTION_EDIT_LABEL);
        }

        /**
         * canDo ensures at least one label is selected. The dialog starts with the first label's
         * text, and any result other than OK leaves every label unchanged.
         */
        public void doIt(ActionEvent event) {
            ArrayList<BoardObject> sel = getSelectedObject(filter, false);
            BoardLabel bl = (BoardLabel) sel.get(0);
            JOptionPane op = new JOptionPane(Utilities.getString("DL_EDIT_LABEL_Q"),
                    JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            op.setWantsInput(true);
            op.setInitialValue(bl.getLabel());
            op.setInitialSelectionValue(bl.getLabel());
            op.createDialog(gameView.getParent(), Utilities.getString("DL_EDIT_LABEL_CAP"))
                    .setVisible(true);
            Integer res = (Integer) op.getValue();
            if ((res == null) || (res.intValue() != JOptionPane.OK_OPTION)) {
                return;
            }
            String label = (String) op.getInputValue();
            GameEditor editor = getGameEditor();
            try {
                // Every affected node is started before any label text changes; then each label
                // gets the new text and its node's mark value is reported as changed.
                for (int ct = 0; ct < sel.size(); ct++) {
                    BoardLabel bb = (BoardLabel) sel.get(ct);
                    Node n = bb.getNode();
                    editor.editPropertyEditStart(n);
                }
                for (int ct = 0; ct < sel.size(); ct++) {
                    BoardLabel bb = (BoardLabel) sel.get(ct);
                    Node n = bb.getNode();
                    bb.setLabel(label);
                    editor.editPropertyChange(n, n.getFamilyValue(FamilyMark.getFamilyMark()));
                }
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            ArrayList<BoardObject> sel = getSelectedObject(filter, false);
            return ((sel != null) && (sel.size() >= 1));
        }
    }

    //-------------------------------------------------------------------------
    private class MoveAnnotationSet extends EditBase {
        int type = 0;

        MoveAnnotationSet(int t) {
            super(ACTION_MOVE_ANNOTATION[t]);
            type = t;
        }

        /**
         * Writes the annotation code into the current node's move value; canDo requires the node
         * to have a move.
         */
        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            ValueMove vm = n.getValueMove();
            GameEditor editor = getGameEditor();
            try {
                editor.editPropertyEditStart(n);
                vm.setAnnotation(type);
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            if (game == null) {
                return false;
            }
            return gameView.getCurrentNode().getValueMove() != null;
        }
    }

    //-------------------------------------------------------------------------
    private class EditUserException extends EditBase {
        EditUserException() {
            super(ACTION_SET_USER_EXCEPTION);
        }

        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            // Prefills the dialog with the existing exception text, or with an empty string.
            ValueComment vc = n.getValueComment();
            String userExceptionText = null;
            if (vc != null) {
                userExceptionText = vc.getExceptionText();
            }
            if (userExceptionText == null) {
                userExceptionText = "";
            }

            String newExceptionText = (String) JOptionPane.showInputDialog(gameView.getParent(),
                    Utilities.getString("CUST_EXCEPTION_Q"),
                    Utilities.getString("CUST_EXCEPTION_CAP"), JOptionPane.QUESTION_MESSAGE, null,
                    null, userExceptionText);

            // Cancel returns null, and an unchanged answer also ends the action, so no edit is
            // opened.
            if (newExceptionText == null) {
                return;
            }

            if (userExceptionText.equals(newExceptionText)) {
                return;
            }

            GameEditor editor = getGameEditor();
            try {
                // An empty answer is stored as null. With no comment value yet, a new one is
                // created only for non-empty text; an existing comment has its text replaced, or
                // cleared when null.
                newExceptionText = (newExceptionText.length() > 0) ? newExceptionText : null;
                editor.editPropertyEditStart(n);
                if (vc == null) {
                    if (newExceptionText != null) {
                        vc = new ValueComment();
                        vc.setExceptionText(newExceptionText);
                        editor.editPropertyChange(n, vc);
                    }
                } else {
                    vc.setExceptionText(newExceptionText);
                }
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            if (game == null) {
                return false;
            }
            Node n = gameView.getCurrentNode();
            // Enabled only when the current node has a move.
            ValueMove vm = n.getValueMove();
            return vm != null;
        }
    }

    //-------------------------------------------------------------------------
    private class PositionAnnotationSet extends EditBase {
        DefaultButtonModel model = new DefaultButtonModel();

        int type = 0;

        PositionAnnotationSet(int t) {
            super(ACTION_POSITION_ANNOTATION[t]);
            type = t;
        }

        public void doIt(ActionEvent event) {
            Node n = gameView.getCurrentNode();
            ValueComment vc = n.getValueComment();
            GameEditor editor = getGameEditor();
            try {
                if (vc == null) {
                    vc = new ValueComment();
                }
                // Toggles the bit for this type in the position flags, creating a comment value
                // when missing, and stores it through editProperty. Example: type 0 flips bit
                // value 1, so flags 0 become 1 and 1 become 0.
                int f = vc.getPositionFlags();
                vc.setPositionFlags(f ^ (1 << type));
                editor.editProperty(n, vc);
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            if (game == null) {
                return false;
            }
            // Besides enabling the action, canDo sets the check model from the bit, so the model
            // follows the node each time canDo runs.
            Node n = gameView.getCurrentNode();
            boolean set = false;
            ValueComment vc = n.getValueComment();
            if (vc != null) {
                set = ((vc.getPositionFlags() & (1 << type)) != 0);
            }
            model.setSelected(set);
            return true;
        }

        public ButtonModel getModel() {
            return model;
        }
    }

    //-------------------------------------------------------------------------
    private class SelectionMove extends EditBase {
        int type = 0;

        SelectionMove(int t) {
            super(ACTION_SELECTION_MOVE[t]);
            type = t;
        }

        public void doIt(ActionEvent event) {
            // The objects are read from the selection before the selection itself is moved, then
            // the editor moves those same objects with the same transform.
            BoardTransform trans = new BoardTransform(BoardTransform.ROTATION_TYPES[type], game);
            ArrayList<BoardObject> sel = gameView.getSelection().getObjects(
                    gameView.getBoardEditFilter(), true);
            selection.moveSelection(trans, game);
            GameEditor editor = getGameEditor();
            try {
                editor.editMoveBoardObject(null, sel, trans);
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            return true;
        }
    }

    //-------------------------------------------------------------------------
    private class BoardContentMove extends EditBase {
        int type = 0;

        BoardContentMove(int t) {
            super(ACTION_BOARD_MOVE[t]);
            type = t;
        }

        public void doIt(ActionEvent event) {
            // Applies the transform to every board object, passes every node of the game to the
            // editor, and moves the selection as well.
            BoardTransform trans = new BoardTransform(BoardTransform.ROTATION_TYPES[type], game);
            ArrayList<BoardObject> sel = game.getAllBoardObjects();
            Collection<Node> nodes = game.getAllNodes();
            selection.moveSelection(trans, game);
            GameEditor editor = getGameEditor();
            try {
                editor.editMoveBoardObject(nodes, sel, trans);
            } finally {
                editor.commit();
            }
        }

        public boolean canDo() {
            if (game == null) {
                return false;
            }
            // Mirrors (index 0 and 1) work on any board; rotations need a square board. Example: a
            // 19 by 13 board allows only the two mirrors.
            if (type < 2) {
                return true;
            }
            return game.getXSize() == game.getYSize();
        }
    }

    //-------------------------------------------------------------------------
    private class VariationArrange extends EditBase {

        private final String action;

        VariationArrange(String a) {
            super(a);
            action = a;
        }

        public void doIt(ActionEvent event) {
            Location loc = gameView.getCurrentLocation();
            Node node = gameView.getCurrentNode();
            // The target variation is the current location when that is a Variation, else the
            // current node's parent variation; parent is the node it hangs from.
            Variation var = (loc instanceof Variation) ? (Variation) loc : node.getParentVariation();
            Node parent = var.getParentNode();
            GameEditor editor = getGameEditor();
            try {
                if (action.equals(ACTION_MOVE_VAR_UP)) {
                    // Moves the one-variation range pos to pos + 1 to index pos - 1 and shows the
                    // range the editor returns. Example: the variation at index 2 goes to index 1.
                    int pos = parent.getIndex(var);
                    gameView.setCurrentRange(editor.editMoveTree(parent, pos, pos + 1, parent,
                            pos - 1, true));
                } else if (action.equals(ACTION_MOVE_VAR_DOWN)) {
                    // Moves the range pos to pos + 1 with target pos + 2; for the variation at
                    // index 1 the target passed is 3.
                    int pos = parent.getIndex(var);
                    gameView.setCurrentRange(editor.editMoveTree(parent, pos, pos + 1, parent,
                            pos + 2, true));
                } else if (action.equals(ACTION_MOVE_VAR_MAIN)) {
                    gameView.setCurrentRange(editor.editMainVariation(parent, 0,
                            parent.getIndex(var)));
                } else if (action.equals(ACTION_MOVE_VAR_GAME)) {
                    gameView.setCurrentRange(editor.editMoveToGame(node));
                } else if (action.equals(ACTION_MOVE_TO_VAR)) {
                    // Uses the node before the current one in its variation, with its child count
                    // and -1; a node at index 0 is left alone.
                    int inx = var.getIndex(node);
                    if (inx >= 1) {
                        Node p = var.getNodeAt(inx - 1);
                        gameView.setCurrentRange(editor.editMainVariation(p, p.getChildCount(), -1));
                    }
                }
            } finally {
                editor.commit();
            }
        }

        /**
         * Up needs a parent node and an index above 0, down an index below the last child; the
         * main and game moves need a parent node; move-to-variation needs the node not to be first
         * in its variation.
         */
        public boolean canDo() {
            if (game == null) {
                return false;
            }
            Location loc = gameView.getCurrentLocation();
            Node node = gameView.getCurrentNode();
            Variation var = (loc instanceof Variation) ? (Variation) loc : node.getParentVariation();
            Node parent = var.getParentNode();
            if (action.equals(ACTION_MOVE_VAR_UP)) {
                if (parent == null) {
                    return false;
                }
                return parent.getIndex(var) > 0;
            } else if (action.equals(ACTION_MOVE_VAR_DOWN)) {
                if (parent == null) {
                    return false;
                }
                return parent.getIndex(var) < parent.getChildCount() - 1;
            } else if (action.equals(ACTION_MOVE_VAR_MAIN)) {
                return parent != null;
            } else if (action.equals(ACTION_MOVE_VAR_GAME)) {
                return parent != null;
            } else if (action.equals(ACTION_MOVE_TO_VAR)) {
                return var.getIndex(node) > 0;
            }
            return false;
        }
    }

    //-------------------------------------------------------------------------
    public void showGenerationOptionDialog(BaseDialog dialog, int style) {
        // Fills the comment style panel with the export generations, then loads the given graphic
        // style slot and writes it back on status 1. The Dialog and Frame overloads build the
        // dialog and use slot 3.
        UserSettings set = UserSettings.getSettings();
        ExportCommentStylePanel es = (ExportCommentStylePanel) dialog.getDialogContent();
        es.setGenerationList(MediaFactory.getFactory().getExportGeneration());
        dialog.putNewValue(set.getGraphicStyle(style));
        dialog.show();

        if (dialog.getReturnStatus() != 1) {
            return;
        }
        dialog.applyToValue(set.getGraphicStyle(style));
    }

    public void showGenerationOptionDialog(Dialog parent) {
        BaseDialog exportGenerationStyleDialog = new BaseDialog(parent,
                new ExportCommentStylePanel());
        showGenerationOptionDialog(exportGenerationStyleDialog, 3);
    }

    public void showGenerationOptionDialog(Frame parent) {
        BaseDialog exportGenerationStyleDialog = new BaseDialog(parent,
                new ExportCommentStylePanel());
        showGenerationOptionDialog(exportGenerationStyleDialog, 3);
    }

    public void showGraphicOptionDialog(BaseDialog dialog, int style) {
        UserSettings set = UserSettings.getSettings();
        ExportStylePanel es = (ExportStylePanel) dialog.getDialogContent();
        // Style 2 lists the clipboard media; style 3 lists the media of the export generation
        // named in the style; other slots set no list.
        if (style == 2) {
            es.setMediaList(MediaFactory.getFactory().getClipboardMedia());
        } else if (style == 3) {
            String gen = set.getGraphicStyle(style).getGeneration();
            ExportGeneration generation = MediaFactory.getFactory().getExportGenerationById(gen);
            es.setMediaList(generation.getExportMedia());
        }
        dialog.putNewValue(set.getGraphicStyle(style));
        dialog.show();

        if (dialog.getReturnStatus() != 1) {
            return;
        }
        dialog.applyToValue(set.getGraphicStyle(style));
    }

    public void showGraphicOptionDialog(Dialog parent, int style) {
        BaseDialog exportGraphicStyleDialog = new BaseDialog(parent, new ExportStylePanel());
        showGraphicOptionDialog(exportGraphicStyleDialog, style);
    }

    public void showGraphicOptionDialog(Frame parent, int style) {
        BaseDialog exportGraphicStyleDialog = new BaseDialog(parent, new ExportStylePanel());
        showGraphicOptionDialog(exportGraphicStyleDialog, style);
    }

    public EditActions() {
        // Runs after every field initializer, so the named action fields already exist. It adds
        // one SelectEditMode per mode and, for variation numbers 0 to 25, an up and a down
        // GotoVariationNro for the character of that number.
        for (int ct = 0; ct < ACTION_SET_MODE.length; ct++) {
            new SelectEditMode(ct);
        }
        for (int ct = 0; ct < 26; ct++) {
            String ch = SgfTextUtil.variation2Char(ct);
            new GotoVariationNro(ch, true);
            new GotoVariationNro(ch, false);
        }

    }

    /**
     * Each call asks the game for an editor tied to the current location; callers commit it in a
     * finally block.
     */
    GameEditor getGameEditor() {
        return game.getGameEditor(gameView.getCurrentLocation());
    }

    /**
     * These field initializers create and register the actions in source order, after actionMap,
     * viewModels and autoLabelModels already exist.
     */
    ActionBase stopEdit = new StopEdit();
    ActionBase printWizard = new PrintWizard();
    ActionBase print = new Print();
    ActionBase export = new Export();
    ActionBase copyPrintDiagram = new CopyDiagram(ACTION_COPY_PRINT);
    ActionBase copyCurrDiagram = new CopyDiagram(ACTION_COPY_CURRENT);
    ActionBase copySingleDiagram = new CopyDiagram(ACTION_COPY_SINGLE);

    ActionBase copySGFAll = new CopySGF(ACTION_COPY_SGF_ALL);
    ActionBase copySGFToEnd = new CopySGF(ACTION_COPY_SGF_TOEND);
    ActionBase copySGFNew = new PasteSGF(ACTION_PASTE_SGF_NEW);
    ActionBase copySGFHere = new PasteSGF(ACTION_PASTE_SGF_HERE);

    ActionBase copyWizard = new CopyWizard();

    ActionBase selectNothing = new Selections(ACTION_SELECTIONS[ACTION_SELECT_NOTHING]);

    /**
     * VIEW_GAME is created first so its model sits at list position 0, matching the index doIt
     * compares with.
     */
    ActionBase setView1 = new SetView(VIEW_GAME);
    ActionBase setView2 = new SetView(VIEW_PRINT);
    /**
     * Masks 1 and 2 pick the variation-order and show-label commands.
     */
    ActionBase styleChild = new VariationStyle(1);
    ActionBase styleShowVar = new VariationStyle(2);
    /**
     * Created in order 0 to 3 so the positions in autoLabelModels match the style numbers.
     */
    ActionBase autoLabel0 = new SetAutoLabelSetting(0);
    ActionBase autoLabel1 = new SetAutoLabelSetting(1);
    ActionBase autoLabel2 = new SetAutoLabelSetting(2);
    ActionBase autoLabel3 = new SetAutoLabelSetting(3);

    ActionBase singleInstance = new SingleInstance();

    ActionBase printStyle = new SetPrintStyle();
    ActionBase clipboardStyle = new SetCliboardGraphicStyle();
    ActionBase exportGraphicStyle = new SetExportGraphicStyle();
    ActionBase setDefaultDiagram = new SetDefaultDiagram();
    ActionBase setGeneralSettings = new SetGeneralSettings();
    ActionBase setViewSettings = new SetViewSettings();

    ActionBase setSGFOptions = new SetSGFOptions();
    ActionBase setBoardOptions = new SetBoardOptions();
    ActionBase setBoardColors = new SetBoardColors();
    ActionBase setLayoutSettings = new SetLayoutSettings();

    ActionBase gotoReadForward = new Goto(GOTO_READ_FORWARD);
    ActionBase gotoReadBackward = new Goto(GOTO_READ_BACKWARD);
    ActionBase gotoForward = new Goto(GOTO_FORWARD);
    ActionBase gotoBackward = new Goto(GOTO_BACKWARD);
    ActionBase gotoForwardVar = new Goto(GOTO_FORWARD_VAR);
    ActionBase gotoBackwardVar = new Goto(GOTO_BACKWARD_VAR);
    ActionBase gotoForward10 = new Goto(GOTO_FORWARD_10);
    ActionBase gotoBackward10 = new Goto(GOTO_BACKWARD_10);
    ActionBase gotoForwardDiagram = new Goto(GOTO_FORWARD_DIAGRAM);
    ActionBase gotoBackwardDiagram = new Goto(GOTO_BACKWARD_DIAGRAM);
    ActionBase gotoGameEnd = new Goto(GOTO_GAME_END);
    ActionBase gotoGameStart = new Goto(GOTO_GAME_START);
    ActionBase gotoMoveNumber = new Goto(GOTO_MOVE_NUMBER);

    ActionBase findMove = new FindMove();

    ActionBase undoEdit = new UndoEdit();
    ActionBase redoEdit = new RedoEdit();

    ActionBase alterAddColor = new AlterAddColor();

    ActionBase MarkNextColor = new MarkNextColor();
    ActionBase changeColor = new ChangeColor();

    ActionBase addNumberChange = new AddNumberChange();
    ActionBase addPrintBreak = new AddPrintBreak(false);
    ActionBase addPrintBreakAfter = new AddPrintBreak(true);
    ActionBase setPrintArea = new SetPrintArea();
    ActionBase addMove = new AddMove();
    ActionBase addPass = new AddPass();
    ActionBase addChar = new AddChar();
    ActionBase addLabel = new AddLabel();

    ActionBase addVariation = new AddVariation(false);
    ActionBase addVariationAfter = new AddVariation(true);
    ActionBase addNode = new AddNode(true);
    ActionBase addNodeBefore = new AddNode(false);

    /**
     * Symbol numbers 1 to 4 map to the names at indexes 0 to 3.
     */
    ActionBase addSymbolX = new AddSymbol(1);
    ActionBase addSymbolCir = new AddSymbol(2);
    ActionBase addSymbolTri = new AddSymbol(3);
    ActionBase addSymbolRec = new AddSymbol(4);

    ActionBase deleteNode = new DeleteNode();
    ActionBase deleteSelected = new DeleteSelected();
    ActionBase deleteVariation = new DeleteVariation();
    /**
     * Two delete actions that differ only in the object types they remove.
     */
    ActionBase deleteMove = new DeleteSpecific(ACTION_DELETE_MOVE, new String[] {
            "Move", "Setup", });
    ActionBase deleteMarkup = new DeleteSpecific(ACTION_DELETE_MARKUP, new String[] {
            "Markup", "Label", });

    ActionBase fillBlack = new FillSetup(ACTION_FILL_BLACK);
    ActionBase fillWhite = new FillSetup(ACTION_FILL_WHITE);
    /**
     * FILL_EMPTY creates setup objects with colour 0.
     */
    ActionBase fillEmpty = new FillSetup(ACTION_FILL_EMPTY);

    ActionBase fillTerritoryBlack = new FillTerritory(ACTION_FILL_TERRITORY_BLACK);
    ActionBase fillTerritoryWhite = new FillTerritory(ACTION_FILL_TERRITORY_WHITE);

    ActionBase editLabel = new EditLabel();

    /**
     * Each number is both the annotation code written to the move and the index of the command
     * name; the last action is built with 6 directly.
     */
    ActionBase moveAnnotationNone = new MoveAnnotationSet(ANNOTATION_NONE);
    ActionBase moveAnnotationGood = new MoveAnnotationSet(ANNOTATION_GOOD);
    ActionBase moveAnnotationGoodVery = new MoveAnnotationSet(ANNOTATION_GOOD_VERY);
    ActionBase moveAnnotationBad = new MoveAnnotationSet(ANNOTATION_BAD);
    ActionBase moveAnnotationBadVery = new MoveAnnotationSet(ANNOTATION_BAD_VERY);
    ActionBase moveAnnotationDoubtful = new MoveAnnotationSet(ANNOTATION_DOUBTFUL);
    ActionBase moveAnnotationIntegresting = new MoveAnnotationSet(6);

    ActionBase modeUSerException = new EditUserException();

    ActionBase positionAnnotationSeeEqual = new PositionAnnotationSet(0);

    ActionBase editDiagram = new EditDiagram();

    /**
     * Indexes 0 to 4 match ACTION_SELECTION_MOVE and BoardTransform.ROTATION_TYPES.
     */
    ActionBase selectionMove0 = new SelectionMove(0);
    ActionBase selectionMove1 = new SelectionMove(1);
    ActionBase selectionMove2 = new SelectionMove(2);
    ActionBase selectionMove3 = new SelectionMove(3);
    ActionBase selectionMove4 = new SelectionMove(4);

    ActionBase boardContentMove0 = new BoardContentMove(0);
    ActionBase boardContentMove1 = new BoardContentMove(1);
    ActionBase boardContentMove2 = new BoardContentMove(2);
    ActionBase boardContentMove3 = new BoardContentMove(3);
    ActionBase boardContentMove4 = new BoardContentMove(4);

    ActionBase VariationUp = new VariationArrange(ACTION_MOVE_VAR_UP);
    ActionBase VariationDown = new VariationArrange(ACTION_MOVE_VAR_DOWN);
    ActionBase VariationToMain = new VariationArrange(ACTION_MOVE_VAR_MAIN);
    ActionBase VariationToGame = new VariationArrange(ACTION_MOVE_VAR_GAME);
    ActionBase VariationMoveTo = new VariationArrange(ACTION_MOVE_TO_VAR);

    ActionBase bulkEdit = new BulkEdit();

    ActionBase searchGames = new SearchGames();
    ActionBase searchSetup = new SearchSetup();

    //-------------------------------------------------------------------------

    interface GameState {
        /**
         * Actions implementing this receive each new game from EditActions.setGame.
         */
        public void setGame(Game g);
    }

    //-------------------------------------------------------------------------
    void updateEditStatus() {
        // Asks every registered action to recompute its status and its button state; runs after
        // game, selection, view and edit-mode changes.
        ActionBase act;
        Collection<ActionBase> val = actionMap.values();
        for (Iterator<ActionBase> Iter = val.iterator(); Iter.hasNext();) {
            act = Iter.next();
            act.updateStatus();
            act.updateButtonState();
        }
    }

    //-------------------------------------------------------------------------

    public ActionBase getAction(String name) {
        // Returns null for a name that was never registered.
        return actionMap.get(name);
    }

    private boolean isNonemptySelection() {
        // False with no selection, or when both the area and the point set are empty.
        if (selection == null) {
            return false;
        }
        if (selection.getArea().isEmpty() && selection.getPoint().isEmpty()) {
            return false;
        }
        return true;
    }

    private BoardArea getSelectedTotal() {
        if (selection == null) {
            return null;
        }
        // Combines the selected area and points into one area for searches; null when there is no
        // selection.
        return selection.getArea().addArea(selection.getPoint());
    }

    private BoardPosition getSelectedPoint() {
        if (selection == null) {
            return null;
        }
        // Returns a position only for exactly one selected point and no selected area; two points,
        // or a point plus an area, give null.
        if ((!selection.getPoint().isEmpty()) && selection.getArea().isEmpty()) {
            List<BoardPosition> pList = selection.getPoint().getAsPointList();
            if (pList.size() == 1) {
                return pList.get(0);
            }
        }
        return null;
    }

    private boolean isVisibleSelections(String[] exclude) {
        // The exclude filter and the current node go to the selection, which decides what counts
        // as visible.
        return selection.isVisibleSelection(exclude, gameView.getCurrentNode());
    }

    private HashSet<BoardPosition> getVisibleSelections(String[] exclude) {
        return selection.getVisibleSelection(exclude, gameView.getCurrentNode());
    }

    private BoardPosition getVisibleSelection(String[] exclude) {
        // Exactly one visible position, or null.
        HashSet<BoardPosition> vs = getVisibleSelections(exclude);
        if (vs.size() != 1) {
            return null;
        }
        return vs.iterator().next();
    }

    private ArrayList<BoardObject> getSelectedObject(String[] filter, boolean prune) {
        // Null with no selection.
        if (selection == null) {
            return null;
        }
        return selection.getObjects(filter, prune);
    }

    private ArrayList<BoardObject> getSelectedObject(boolean prune) {
        // Uses the view's current board edit filter.
        return getSelectedObject(gameView.getBoardEditFilter(), prune);
    }

    //-------------------------------------------------------------------------

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    public GameView getGameView() {
        return gameView;
    }

    public void setGameView(GameView view) {
        // Swaps listeners in order: the handler leaves the old view and this object leaves the old
        // selection, then the new selection and view are attached and the new view's game goes
        // through setGame before listeners hear of the change. With a null view the game is left
        // as it was and selection stays null.
        GameView oldGameView = gameView;
        gameView = view;
        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(gameViewHandler);
        }
        if (selection != null) {
            selection.removeUserSelectionListener(this);
        }
        selection = null;
        if (view != null) {
            selection = view.getSelection();
            view.addPropertyChangeListener(gameViewHandler);
            setGame(view.getGame());
        }
        if (selection != null) {
            selection.addUserSelectionListener(this);
        }
        propertyChangeSupport.firePropertyChange(PROPERTY_GAMEVIEW, oldGameView, view);
    }

    //-------------------------------------------------------------------------

    void addAction(ActionBase act) {
        actionMap.put(act.getName(), act);
    }

    //-------------------------------------------------------------------------
    /**
     * Get the value of game.
     *
     * @return value of game.
     */
    public Game getGame() {
        return game;
    }

    /**
     * Set the value of game.
     *
     * @param newGame
     *            Value to assign to game.
     */
    public void setGame(Game newGame) {
        // Moves the game change listener, hands the game to every GameState action and then
        // refreshes all statuses. A null game is accepted: listeners are only removed, and
        // GameState actions receive null.
        if (game != null) {
            game.removeGameChangeListener(this);
        }

        game = newGame;
        if (game != null) {
            game.addGameChangeListener(this);
        }
        ActionBase act;
        Collection<ActionBase> val = actionMap.values();
        for (Iterator<ActionBase> Iter = val.iterator(); Iter.hasNext();) {
            act = Iter.next();
            if (act instanceof GameState) {
                ((GameState) act).setGame(game);
            }
        }

        updateEditStatus();
    }

    public void copy(boolean print, HashSet<String> active, HashMap<String, String> options,
            BoardItem item) {
        // Copies without an area restriction.
        copy(print, active, options, item, null);
    }

    public void copy(boolean print, HashSet<String> active, HashMap<String, String> options,
            BoardItem item, BoardArea area) {

        Diagram d;
        // Print copies use the plain print diagram of the current node; other copies use the
        // displayed diagram limited to the given area, else to the user's selected area, with an
        // empty area treated as none.
        if (print) {
            d = gameView.getPrintDiagramPlain(gameView.getCurrentNode());
        } else {
            if ((area == null) || area.isEmpty()) {
                area = gameView.getUserSelectedArea();
                if ((area != null) && area.isEmpty()) {
                    area = null;
                }
            }

            d = gameView.getDisplayedDiagram(area);
        }

        UserSettings set = UserSettings.getSettings();
        // Clipboard graphic style slot 2 decides which formats are active when no explicit set is
        // given.
        GraphicStyle gs = set.getGraphicStyle(2);

        Media[] medias = MediaFactory.getFactory().getClipboardMedia();

        ArrayList<MediaContext> context = new ArrayList<MediaContext>();
        for (Media med : medias) {
            String id = med.getId();
            // A medium is used when active is null and the style marks it active, or when active
            // contains its id.
            if ((active == null) ? gs.isActiveFormat(id) : active.contains(id)) {
                BoardMetrics met = new BoardMetrics();
                met.setStyle(gs);
                met.setMedia(med);

                SettingGroup setConf = med.getConfiguration();
                int optionInx = -1;

                // Configuration index: the id given in options, else the medium's default id, else
                // 0. Example: options naming an unknown id give -1, so the default id is tried
                // next.
                if (options != null) {
                    String optId = options.get(id);
                    if (optId != null) {
                        optionInx = setConf.getById(optId);
                    }
                }
                if (optionInx < 0) {
                    optionInx = setConf.getById(setConf.getDefaultId());
                }
                if (optionInx < 0) {
                    optionInx = 0;
                }
                MediaConfiguration mConf = (MediaConfiguration) med.getConfiguration().getSetting(
                        optionInx);

                // Each context draws the board with its own metrics and the optional item before
                // the outputs are joined.
                MediaContext pg = med.createContext(mConf);

                context.add(pg);
                pg.outputBoard(d, met, item);
            }
        }
        // The first context drives output for every collected context. If no medium is active the
        // list is empty and nothing is copied.
        if (context.isEmpty()) {
            return;
        }
        MediaContext mainContext = context.get(0);
        mainContext.output(context);
        // After the joint output each context releases its painted data through deletePaint.
        for (int ct = 0; ct < context.size(); ct++) {
            MediaContext mc = context.get(ct);
            mc.deletePaint();
        }
    }

}
