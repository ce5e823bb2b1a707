/*
 * Main editing panel: a horizontal split with the screen board and exception pane on the left and
 * the detail pane on the right. init links the view to a frame, installs it, follows the GUI
 * settings, applies the default view mode and maps keys for node navigation and variation jumps.
 * setGameView hands the view to the three child panels and registers this pane for stop-edit
 * events, so focus comes back here when editing ends. It also copies the navigation actions into
 * this panel's Swing action map. Divider moves are saved to user settings, applySettings restores
 * them, and the widescreen setting decides which side holds the exception pane.
 */
package alromex.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.InputMap;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import net.alromex.sgf.Game;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.util.WeakPropertyChangeListener;

/**
 * Tämä luokka käyttää ScreenBoard-, DetailPane- ja ExceptionPane -luokkia hyväkseen
 *
 */
public class EditingPane extends javax.swing.JPanel implements 
    StopEditListener 
{
   
    private Game currentGame;
    private GameView gameView;

    public static final String PROPERTY_CURRENT_GAME = "currentGame";
    public static final String PROPERTY_GAMEVIEW = "gameView";
    /**
     * This is a private name-to-action table, separate from Swing's ActionMap, and EditComment
     * registers itself in it.
     */
    private HashMap<String, ActionBase> actionMap = new HashMap<String, ActionBase>();
    public static final String ACTION_EDIT_COMMENT = "EDIT_COMMENT";
    
    class SettingsEventHandler implements PropertyChangeListener {
        public void propertyChange(final PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("widescreenOptimized")) {
                // After the exception pane moves, validate lays the container out again so the
                // change shows.
                applyGuiSettings();
                validate();
            }
        }
    }
    
    /**
     * Kept in a field, so this handler instance lasts as long as the pane and is the one passed to
     * the settings listener in init.
     */
    SettingsEventHandler settingsEventHandler = new SettingsEventHandler();
    
    public EditingPane() {
        this.initComponents();
    }

    /**
     * The view must not be null, because it is used before any check.
     */
    public void init (Frame fr, GameView view) {
        view.setParent(fr);

        this.setGameView(view);
        
        UserSettings set = UserSettings.getSettings();
        set.getGuiSettings().addPropertyChangeListener(
            new WeakPropertyChangeListener(settingsEventHandler, set));
        
        // aseta oletusnäkymä kuntoon.
        EditActions act = gameView.getActions();
        // The saved default view mode indexes ACTION_SET_VIEW, and that action runs once with a
        // null event.
        ActionBase baseAct = act.getAction(
            EditActions.ACTION_SET_VIEW[GuiSettings.getGuiSettings().getDefaultViewMode()]);
        baseAct.actionPerformed(null);
        
        // WHEN_IN_FOCUSED_WINDOW makes these keys work wherever focus is in the window. The names
        // resolve through the action map filled in setGameView.
        InputMap inMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        // The keys '+', space and Enter share ACTION_GOTO[0], and '-' uses ACTION_GOTO[1].
        // Character keystrokes are matched as typed keys, while Enter is matched as a key press.
        inMap.put(KeyStroke.getKeyStroke('+'), EditActions.ACTION_GOTO[0]);
        inMap.put(KeyStroke.getKeyStroke('-'), EditActions.ACTION_GOTO[1]);
        inMap.put(KeyStroke.getKeyStroke(' '), EditActions.ACTION_GOTO[0]);
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), EditActions.ACTION_GOTO[0]);
        
        // For each of the 26 variation indices, the last character of its label is bound twice: in
        // lower case to the DOWN action and in upper case to the UP action.
        for (int ct = 0; ct< 26; ct++) {
            String lbl = SgfTextUtil.variation2Char(ct);
            char ch = lbl.charAt(lbl.length() - 1);
            inMap.put(KeyStroke.getKeyStroke(Character.toLowerCase(ch)), "GOTO_VARIATION_DOWN_NRO_" + ch);
            inMap.put(KeyStroke.getKeyStroke(Character.toUpperCase(ch)), "GOTO_VARIATION_UP_NRO_" + ch);
        }

        this.requestFocus();
    }
    
    /**
     * This initializer must stay below actionMap's declaration. EditComment's constructor puts
     * itself into actionMap, and field initializers run in textual order.
     */
    EditComment editComment = new EditComment();
    
    private class EditComment extends ActionBase {
        EditComment() {
            super(ACTION_EDIT_COMMENT);
            EditingPane.this.addAction(this);
        }
    
        public void doIt(ActionEvent evt) {
            // Editing a comment only moves focus into the detail pane's comment editor.
            detailPanel.editComment();
        }
    }
    
    private javax.swing.JSplitPane TopSplit;
    private javax.swing.JPanel boardPanel;
    private DetailPane detailPanel;
    private ExceptionPane exceptionPanel;
    private javax.swing.JPanel lowCommentPanel;
    private ScreenBoard screenBoard;
    
    private void initComponents() {//GEN-BEGIN:initComponents
        TopSplit = new javax.swing.JSplitPane();
        boardPanel = new javax.swing.JPanel();
        exceptionPanel = new ExceptionPane();
        screenBoard = new ScreenBoard();
        lowCommentPanel = new javax.swing.JPanel();
        detailPanel = new DetailPane();

        FormListener formListener = new FormListener();

        setLayout(new java.awt.BorderLayout());

        // Nine tenths of any extra width goes to the board side.
        TopSplit.setResizeWeight(0.9);
        // The listener hears every property of the split, and TopSplitPropertyChange filters out
        // all but the divider location.
        TopSplit.addPropertyChangeListener(formListener);

        boardPanel.setBackground(Utilities.getEditBackgroundColor());
        boardPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 0, 0, 0));
        boardPanel.setLayout(new java.awt.BorderLayout());
 
        exceptionPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));
        exceptionPanel.setMinimumSize(new java.awt.Dimension(20, 20));
        exceptionPanel.setPreferredSize(new java.awt.Dimension(130, 40));

        boardPanel.add(exceptionPanel, java.awt.BorderLayout.SOUTH);

        screenBoard.setBackground(Utilities.getEditBackgroundColor());
        boardPanel.add(screenBoard, java.awt.BorderLayout.CENTER);

        TopSplit.setLeftComponent(boardPanel);

        lowCommentPanel.setLayout(new java.awt.BorderLayout());

        lowCommentPanel.add(detailPanel, java.awt.BorderLayout.CENTER);

        TopSplit.setRightComponent(lowCommentPanel);

        add(TopSplit, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

    private class FormListener implements java.beans.PropertyChangeListener {
        FormListener() {}
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            if (evt.getSource() == TopSplit) {
                EditingPane.this.TopSplitPropertyChange(evt);
            }
        }
    }

    private void TopSplitPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_TopSplitPropertyChange
        // Every divider move is saved at once, including those made in code by applySettings.
        if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
            this.refreshSettings();
        }
    }//GEN-LAST:event_TopSplitPropertyChange
    
    private void addAction(ActionBase act) {
        actionMap.put(act.getName(), act);
    }
    
    ActionBase getAction(String name) {
        return actionMap.get(name);
    }
    
    public Game getCurrentGame() {
        return currentGame;
    }

    public void setCurrentGame(Game currentGame) {
        Game oldCurrentGame =  this.currentGame;
        this.currentGame = currentGame;
        // gameView must already be set, since the game is pushed straight into it.
        gameView.setGame(currentGame);
        firePropertyChange(PROPERTY_CURRENT_GAME, oldCurrentGame, currentGame);
    }

    public GameView getGameView() {
        return gameView;
    }
    
    private void addAction(String name) {
        // Copies the view's action into Swing's action map under the same name, so the names bound
        // in init find it.
        this.getActionMap().put(name, gameView.getActions().getAction(name));
    }

    public void setGameView(GameView screenView) {
        GameView oldgameView = this.gameView;
        this.gameView = screenView;
        if (oldgameView != null) {
            oldgameView.removeStopEditListener(this);
        }

        if (gameView != null) {
            gameView.addStopEditListener(this);

            screenBoard.setGameView(gameView);
            detailPanel.setGameView(gameView);
            exceptionPanel.setGameView(gameView);
            
            // The view's own game is set back on the view and announced as this pane's current
            // game.
            this.setCurrentGame(gameView.getGame());
            this.addAction(EditActions.ACTION_GOTO[0]);
            this.addAction(EditActions.ACTION_GOTO[1]);

            // The 26 variation indices match the bindings made in init, with a DOWN and an UP
            // action for each label.
            for (int ct = 0; ct < 26; ct++) {
                String lbl = SgfTextUtil.variation2Char(ct);
                this.addAction("GOTO_VARIATION_DOWN_NRO_" + lbl);
                this.addAction("GOTO_VARIATION_UP_NRO_" + lbl);
            }
        }
        
        this.firePropertyChange(PROPERTY_GAMEVIEW, oldgameView, gameView);
    }
                
    public void editingStopped(StopEditEvent evt) {
        // Focus returns to this pane once an edit ends.
        this.requestFocus();
    }
    
    
    /**
     * The exception pane moves between the board panel and the comment panel. It is always removed
     * from one before being added to the other.
     */
    protected void applyGuiSettings() {
        GuiSettings gs = UserSettings.getSettings().getGuiSettings();
        if (gs.isWideScreenOptimized()) {
            boardPanel.remove(exceptionPanel);
            lowCommentPanel.add(exceptionPanel, BorderLayout.SOUTH);
        } else {
            lowCommentPanel.remove(exceptionPanel);
            boardPanel.add(exceptionPanel, BorderLayout.SOUTH);
        }
    }
    
    public void applySettings() {
        UserSettings set = UserSettings.getSettings();
        // The default of -1 forces the fallback. A saved value counts only if it lies between 1
        // and the current maximum divider location.
        int ts = set.getInteger(
            "alromex.gui.editPanel.top", -1);
        if (ts > 0 && ts <= (this.TopSplit.getMaximumDividerLocation())) {
            TopSplit.setDividerLocation(ts);
        } else {
            // The fallback takes 70% of the maximum plus 30% of the minimum. For example, a
            // minimum of 10 and a maximum of 610 give 427 + 3 = 430. Setting it fires the divider
            // event, so this value is saved too.
            TopSplit.setDividerLocation(
                (int)(0.7 * TopSplit.getMaximumDividerLocation() + 0.3 * TopSplit.getMinimumDividerLocation()));
        }
        
        applyGuiSettings();
    }
    
    public void refreshSettings() {
        UserSettings set = UserSettings.getSettings();
        // Saves the current divider location under the same key that applySettings reads.
        set.setInteger(
            "alromex.gui.editPanel.top", Integer.valueOf(TopSplit.getDividerLocation()));
    }

    public void setUserSettings(UserSettings settings) {
        // Needs gameView to be set, because it is used without a check.
        this.gameView.setUserSettings(settings);
    }
}
