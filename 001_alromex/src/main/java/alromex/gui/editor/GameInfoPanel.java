/*
 * Shows and edits the game-info values (player names, ranks, handicap, komi, result, date) of the
 * node that the current diagram reports as its game-info node. setGameView attaches a GameView: an
 * inner listener reacts to its "currentNode" and "game" property changes, the panel registers for
 * stop-edit events, and setGame subscribes it to the game's change events. updateStatus reads that
 * node's info value and either fills the eight fields or disables and clears them. saveEditing
 * writes one field back through the GameEditor, and any gameModified call made while updateLock is
 * set is ignored. Enter pressed in a descendant maps to the view's STOP_EDIT action.
 */
package alromex.gui.editor;

import alromex.gui.EditActions;
import alromex.gui.GameView;
import alromex.gui.editField.EditSGFField;
import alromex.gui.editField.EditSGFNumberField;
import alromex.gui.editField.EditSaveEvent;
import alromex.gui.editField.EditSaveListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.SortedMap;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.view.Diagram;

/**
 * Panel that shows, allows modification of game info properties.
 *
 */
public class GameInfoPanel extends javax.swing.JPanel implements GameChangeListener, EditSaveListener, StopEditListener {
    /**
     * Keeps the panel in step with the attached GameView; it is registered in setGameView and
     * removed again when the view is replaced.
     */
    class GameViewListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // A node change only refreshes when the diagram's game-info node differs from the
            // stored one, so moving between nodes that share the same info node leaves field edits
            // running; stopEditing runs before updateStatus reassigns node.
            if (evt.getPropertyName().equals("currentNode")) {
                Diagram d = gameView.getCurrentDiagram();
                if (node != d.getGameInfoNode()) {
                    stopEditing();
                    updateStatus();
                }
            } else if (evt.getPropertyName().equals("game")) {
                setGame(gameView.getGame());
                updateStatus();
            }
        }
    }

    /**
     * Refreshes on any game modification, except while saveEditing holds updateLock, so the
     * panel's own write does not trigger an updateStatus in the middle of the save.
     */
    public void gameModified(GameChangeEvent evt) {
        if (!updateLock) {
            updateStatus();
        }
    }

    /**
     * Invoked by any of the eight fields when its edit is saved. It puts the field's SGF id and
     * text into the map from getTextValues, then passes the info value to editPropertyChange; for
     * example, komi entered as "6.5" puts "KM" -> "6.5". The target is the node last stored by
     * updateStatus.
     */
    public void saveEditing(EditSaveEvent evt) {
        EditSGFField fld = evt.getEditField();
        GameEditor editor = gameView.getGameEditor();
        try {
            // The lock is raised before the edit starts, so change events raised during the edit
            // are skipped by gameModified.
            updateLock = true;
            editor.editPropertyEditStart(node);
            // Casts the node's info family value to ValueInfo, the same lookup updateStatus uses
            // to decide whether the fields are enabled.
            ValueInfo val = (ValueInfo) node.getFamilyValue(FamilyInfo.getFamilyInfo());
            SortedMap<String,String> all = val.getTextValues();

            all.put(fld.getSgfId(), fld.getIoText());
            editor.editPropertyChange(node, val);
        } finally {
            // Sits in finally, so commit runs and the lock is cleared even when a step above
            // throws; otherwise the panel would stop refreshing for good.
            editor.commit();
            updateLock = false;
        }
    }

    public void editingStopped(StopEditEvent evt) {
        stopEditing();
    }

    /**
     * Registers the panel as save listener on all eight fields, which is how saveEditing learns of
     * edits. The ENTER key is bound only to the name "STOP_EDIT" here; the action behind it is
     * installed by setGameView.
     */
    public GameInfoPanel() {
        initComponents();

        blackName.addEditSaveListener(this);
        whiteName.addEditSaveListener(this);
        blackRank.addEditSaveListener(this);
        whiteRank.addEditSaveListener(this);

        handicapText.addEditSaveListener(this);
        komiText.addEditSaveListener(this);
        resultText.addEditSaveListener(this);
        dateText.addEditSaveListener(this);

        InputMap inMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inMap.put(KeyStroke.getKeyStroke("ENTER"), "STOP_EDIT");
    }

    /**
     * Lays out a two-row GridBag: row 0 holds black name and rank, handicap and date; row 1 holds
     * white name and rank, komi and result. Labels sit in columns 0, 3 and 5. Each field's SGF id
     * (PB, BR, PW, WR, HA, KM, RE, DT) is the key saveEditing writes under.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        blackLabel = new javax.swing.JLabel();
        blackName = new EditSGFField();
        blackRank = new EditSGFField();
        whiteLabel = new javax.swing.JLabel();
        whiteName = new EditSGFField();
        whiteRank = new EditSGFField();
        resultLabel = new javax.swing.JLabel();
        resultText = new EditSGFField();
        handicapLabel = new javax.swing.JLabel();
        handicapText = new EditSGFNumberField();
        komiLabel = new javax.swing.JLabel();
        komiText = new EditSGFNumberField();
        dateLabel = new javax.swing.JLabel();
        dateText = new EditSGFField();

        setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints1;
        setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(0, 0, 1, 0), new java.awt.Color(0, 0, 0)));
        blackLabel.setText(EditUtil.getString("GAMEINFO_BLACK"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 5);
        add(blackLabel, gridBagConstraints1);

        blackName.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        blackName.setFormat(null);
        blackName.setSgfId("PB");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        // The name columns get weight 1.0 against 0.02 for ranks and numbers and 0.1 for date and
        // result, so they take nearly all extra width.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(1, 0, 0, 0);
        add(blackName, gridBagConstraints1);

        blackRank.setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(1, 0, 1, 1), new java.awt.Color(0, 0, 0)));
        blackRank.setPreferredSize(new java.awt.Dimension(30, 16));
        blackRank.setSgfId("BR");
        blackRank.setSizeModel("19Kyu");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.02;
        gridBagConstraints1.insets = new java.awt.Insets(1, 0, 0, 0);
        add(blackRank, gridBagConstraints1);

        whiteLabel.setText(EditUtil.getString("GAMEINFO_WHITE"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 5);
        add(whiteLabel, gridBagConstraints1);

        whiteName.setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(0, 1, 1, 1), new java.awt.Color(0, 0, 0)));
        whiteName.setSgfId("PW");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 0);
        add(whiteName, gridBagConstraints1);

        whiteRank.setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(0, 0, 1, 1), new java.awt.Color(0, 0, 0)));
        whiteRank.setPreferredSize(new java.awt.Dimension(30, 16));
        whiteRank.setSgfId("WR");
        whiteRank.setSizeModel("19Kyu");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.02;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 0);
        add(whiteRank, gridBagConstraints1);

        resultLabel.setText(EditUtil.getString("GAMEINFO_RESULT"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 5);
        add(resultLabel, gridBagConstraints1);

        resultText.setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(0, 1, 1, 1), new java.awt.Color(0, 0, 0)));
        resultText.setPreferredSize(new java.awt.Dimension(40, 16));
        resultText.setSgfId("RE");
        resultText.setSizeModel("W+R");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 10);
        add(resultText, gridBagConstraints1);

        handicapLabel.setText(EditUtil.getString("GAMEINFO_HANDICAP"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 12, 0, 5);
        add(handicapLabel, gridBagConstraints1);

        handicapText.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        handicapText.setPreferredSize(new java.awt.Dimension(30, 16));
        handicapText.setSgfId("HA");
        handicapText.setSizeModel("19");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.02;
        gridBagConstraints1.insets = new java.awt.Insets(1, 0, 0, 0);
        add(handicapText, gridBagConstraints1);

        komiLabel.setText(EditUtil.getString("GAMEINFO_KOMI"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 12, 0, 5);
        add(komiLabel, gridBagConstraints1);

        komiText.setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(0, 1, 1, 1), new java.awt.Color(0, 0, 0)));
        // Only komi allows non-integer values; handicap keeps the field's default setting.
        komiText.setIntValueOnly(false);
        komiText.setPreferredSize(new java.awt.Dimension(30, 16));
        komiText.setSgfId("KM");
        komiText.setSizeModel("-19.9");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.02;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 1, 0);
        add(komiText, gridBagConstraints1);

        dateLabel.setText(EditUtil.getString("GAMEINFO_DATE"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 5;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 5);
        add(dateLabel, gridBagConstraints1);

        dateText.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        dateText.setPreferredSize(new java.awt.Dimension(40, 16));
        dateText.setSgfId("DT");
        dateText.setSizeModel("2002-12-12");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 6;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(1, 0, 0, 10);
        add(dateText, gridBagConstraints1);

    }//GEN-END:initComponents

    /**
     * Get the GameView last assigned to this game info panel.
     */
    public GameView getGameView() {
        return gameView;
    }

    /**
     * Assign a GameView to this game info panel.
     */
    public void setGameView(GameView gameView) {
        // Listeners move from the old view to the new one, and setGame follows the view's game; a
        // null view just detaches and leaves the panel without a game.
        GameView oldGameView = this.gameView;
        this.gameView = gameView;

        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(gameViewListener);
            oldGameView.removeStopEditListener(this);
        }
        if (gameView != null) {
            gameView.addPropertyChangeListener(gameViewListener);
            gameView.addStopEditListener(this);
        }
        setGame(gameView != null ? gameView.getGame() : null);
        ActionMap actMap = getActionMap();

        // The old STOP_EDIT binding is removed first, so a null view leaves no action from the
        // previous view behind.
        actMap.remove("STOP_EDIT");
        if (gameView != null) {
            EditActions act = gameView.getActions();
            actMap.put("STOP_EDIT", act.getAction("STOP_EDIT"));
        }
    }

    /**
     * Detaches from the previous game before attaching to the new one, so the panel listens to at
     * most one game; null only detaches.
     */
    private void setGame(Game g) {
        if (game != null) {
            game.removeGameChangeListener(this);
        }
        game = g;
        if (game != null) {
            game.addGameChangeListener(this);
        }
    }

    /**
     * Request that any active property editing stop.
     */
    void stopEditing() {
        // Asks each of the eight fields to stop editing; called on a game-info node change and on
        // stop-edit events from the view.
        blackName.stopEditing();
        whiteName.stopEditing();
        blackRank.stopEditing();
        whiteRank.stopEditing();

        resultText.stopEditing();
        handicapText.stopEditing();
        komiText.stopEditing();
        dateText.stopEditing();
    }

    /**
     * Update properties displayed to match current node.
     */
    void updateStatus() {
        // Needs a non-null gameView and current diagram. The node stored here is both what
        // saveEditing writes to and what the "currentNode" check compares against.
        Diagram d = gameView.getCurrentDiagram();
        node = d.getGameInfoNode();
        ValueInfo val = null;
        if (node != null) {
            val = (ValueInfo) node.getFamilyValue(FamilyInfo.getFamilyInfo());
        }

        // False when there is no info node or the node has no info value; in that case all labels
        // and fields are disabled and every field is emptied, so no stale text from a previous
        // node remains.
        boolean infoPresent = val != null;

        whiteLabel.setEnabled(infoPresent);
        blackLabel.setEnabled(infoPresent);
        resultLabel.setEnabled(infoPresent);
        handicapLabel.setEnabled(infoPresent);
        komiLabel.setEnabled(infoPresent);
        dateLabel.setEnabled(infoPresent);

        blackName.setEnabled(infoPresent);
        whiteName.setEnabled(infoPresent);
        blackRank.setEnabled(infoPresent);
        whiteRank.setEnabled(infoPresent);

        resultText.setEnabled(infoPresent);
        handicapText.setEnabled(infoPresent);
        komiText.setEnabled(infoPresent);
        dateText.setEnabled(infoPresent);

        if (!infoPresent) {
            blackName.setText("");
            whiteName.setText("");
            blackRank.setText("");
            whiteRank.setText("");

            resultText.setText("");
            handicapText.setText("");
            komiText.setText("");
            dateText.setText("");

            return;
        }

        blackName.setText(val.getBlackPlayer());
        blackRank.setText(val.getBlackRank());
        whiteName.setText(val.getWhitePlayer());
        whiteRank.setText(val.getWhiteRank());

        resultText.setText(val.getResultRaw());
        dateText.setText(val.getDateRaw());
        handicapText.setText(val.getHandicapRaw());
        komiText.setText(val.getKomiRaw());
    }

    // Declaration of the variables for this form//GEN-BEGIN:variables
    private javax.swing.JLabel blackLabel;
    private alromex.gui.editField.EditSGFField blackName;
    private alromex.gui.editField.EditSGFField blackRank;
    private javax.swing.JLabel dateLabel;
    private alromex.gui.editField.EditSGFField dateText;
    private javax.swing.JLabel handicapLabel;
    private alromex.gui.editField.EditSGFNumberField handicapText;
    private javax.swing.JLabel komiLabel;
    private alromex.gui.editField.EditSGFNumberField komiText;
    private javax.swing.JLabel resultLabel;
    private alromex.gui.editField.EditSGFField resultText;
    private javax.swing.JLabel whiteLabel;
    private alromex.gui.editField.EditSGFField whiteName;
    private alromex.gui.editField.EditSGFField whiteRank;
    // End of variables declaration//GEN-END:variables

    private GameView gameView;
    private Game game;
    /**
     * Game-info node last shown by updateStatus; saveEditing writes to it.
     */
    private Node node;
    /**
     * True only for the duration of saveEditing.
     */
    private boolean updateLock;
    /**
     * A single instance, so the remove call in setGameView matches the listener that was added.
     */
    private GameViewListener gameViewListener = new GameViewListener();
}
