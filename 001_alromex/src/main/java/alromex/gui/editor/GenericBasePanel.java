/*
 * Base panel for showing one SGF property family: a PropertyTitlePanel on top carries title, icon
 * and edit and delete buttons, and an inner info panel in the centre holds subclass content.
 * setGameView listens for the view's "currentNode" and "game" changes, and setGame subscribes to
 * the game's modifications; each leads to updateData, which shows the panel only while the current
 * node holds a value of the chosen family. setObjectSource selects that family and asks
 * EditorWindowFactory whether each button is shown. The delete button removes the family's
 * property through the GameEditor; stopEditing and doEdit are empty hooks for subclasses.
 */
package alromex.gui.editor;

import alromex.gui.EditActions;
import alromex.gui.GameView;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyUnknown;

/**
 * Base class for any SGF family info display/edit panel. The title bar
 * as well as info panel are created automatically. Options can be set:
 * <P>
 * - SetObjectSource sets the family that is used for edit/delete buttons
 * <P>
 * - The title bar text may be set
 * <P>
 * - The family info display panel may be filled
 */
public class GenericBasePanel extends javax.swing.JPanel implements GameChangeListener, StopEditListener {
    /**
     * One object serves both as the GameView property listener and as the action listener of the
     * two title buttons.
     */
    class UtilListener implements PropertyChangeListener, ActionListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Both branches stop editing before updateData; on a game change setGame rebinds the
            // change listener before the refresh.
            if (evt.getPropertyName().equals("currentNode")) {
                stopEditing();
                updateData();
            } else if (evt.getPropertyName().equals("game")) {
                stopEditing();
                setGame(gameView.getGame());
                updateData();
            }
        }

        /**
         * Dispatches by comparing the event source with the two buttons from the title panel.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == getEditButton()) {
                doEdit();
            } else if (e.getSource() == getDeleteButton()) {
                doDelete();
            }
        }
    }

    public void gameModified(GameChangeEvent evt) {
        updateData();
    }

    public void editingStopped(StopEditEvent evt) {
        stopEditing();
    }

    /**
     * Escape is bound to the name "STOP_EDIT" on the info panel; the action itself is installed by
     * setGameView. setObjectSource is called with the default FamilyUnknown so the buttons start
     * with the factory's visibility for it.
     */
    public GenericBasePanel() {
        initComponents();

        InputMap inMap = infoPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "STOP_EDIT");

        getEditButton().addActionListener(utilListener);
        getDeleteButton().addActionListener(utilListener);

        setObjectSource(family);
    }

    public void setObjectSource(FamilyDef src) {
        family = src;

        boolean validate = false;
        // Button visibility is only changed when the factory's answer differs from the current
        // state, and invalidate runs only if one of them changed.
        if (getDeleteButton().isVisible() != editorFactory.showDeleteButton(src)) {
            getDeleteButton().setVisible(editorFactory.showDeleteButton(src));
            validate = true;
        }
        if (getEditButton().isVisible() != editorFactory.showEditButton(src)) {
            getEditButton().setVisible(editorFactory.showEditButton(src));
            validate = true;
        }

        if (validate) {
            invalidate();
        }
    }

    public String getTitle() {
        return titlePanel.getTitleLabel().getText();
    }

    public void setTitle(String txt) {
        titlePanel.getTitleLabel().setText(txt);
    }

    public void setTitleIcon(Icon icon) {
        titlePanel.getTitleLabel().setIcon(icon);
    }

    public JButton getDeleteButton() {
        return titlePanel.getDeleteButton();
    }

    public JButton getEditButton() {
        return titlePanel.getEditButton();
    }

    /**
     * Initialize all widget components.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        titlePanel = new PropertyTitlePanel();
        infoPanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.MatteBorder(new java.awt.Insets(1, 0, 0, 0), new java.awt.Color(0, 0, 0)));
        add(titlePanel, java.awt.BorderLayout.NORTH);

        infoPanel.setLayout(new java.awt.BorderLayout());
        add(infoPanel, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents

    public GameView getGameView() {
        return gameView;
    }

    /**
     * Assign a GameView to this panel.
     */
    public void setGameView(GameView gameView) {
        GameView oldGameView = this.gameView;
        this.gameView = gameView;

        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(utilListener);
        }
        if (gameView != null) {
            gameView.addPropertyChangeListener(utilListener);
        }
        setGame(gameView != null ? gameView.getGame() : null);

        ActionMap actMap = infoPanel.getActionMap();

        actMap.remove("STOP_EDIT");
        if (gameView != null) {
            EditActions act = gameView.getActions();
            actMap.put("STOP_EDIT", act.getAction("STOP_EDIT"));
        }
    }

    private void setGame(Game g) {
        if (game != null) {
            game.removeGameChangeListener(this);
        }
        game = g;
        if (game != null) {
            game.addGameChangeListener(this);
        }
    }

    public Container getInfoPane() {
        return infoPanel;
    }

    public JComponent getInfoPanel() {
        return infoPanel;
    }

    /**
     * Show the panel only when the current node has a value of the family.
     */
    public boolean updateData() {
        // Hidden with no view or no current node. Otherwise setVisible is called only when the
        // visibility must change, and the result is the panel's visibility afterwards.
        if (gameView == null) {
            setVisible(false);
            return false;
        }
        Node node = gameView.getCurrentNode();
        if (node == null) {
            setVisible(false);
            return false;
        }

        FamilyValue val = node.getFamilyValue(family);
        if (val == null) {
            if (isVisible()) {
                setVisible(false);
            }
        } else if (!isVisible()) {
            setVisible(true);
        }
        return isVisible();
    }

    /**
     * Request that any active property editing stop.
     */
    public void stopEditing() {
    }

    /**
     * Delete the family's property from the current node when the delete button is clicked.
     */
    public void doDelete() {
        // The property is only deleted when both a game and a family are set; commit sits in
        // finally so the edit is closed even if the delete throws. fireStopEditEvent is called in
        // every case.
        if (game != null && family != null) {
            GameEditor editor = gameView.getGameEditor();
            try {
                editor.editDeleteProperty(gameView.getCurrentNode(), family);
            } finally {
                editor.commit();
            }
        }
        gameView.fireStopEditEvent();
    }

    /**
     * Called when the edit button is clicked; does nothing by default.
     */
    public void doEdit() {
    }

    // Declaration of the variables for this form//GEN-BEGIN:variables
    private javax.swing.JPanel infoPanel;
    private alromex.gui.editor.PropertyTitlePanel titlePanel;
    // End of variables declaration//GEN-END:variables

    protected GameView gameView;
    protected Game game;
    /**
     * FamilyUnknown until setObjectSource is called.
     */
    protected FamilyDef family = FamilyUnknown.getFamilyUnknown();
    protected EditorWindowFactory editorFactory = EditorWindowFactory.getEditorWindowFactory();

    /**
     * A single instance, so removal from an old view and from the buttons matches what was added.
     */
    private UtilListener utilListener = new UtilListener();
}
