/*
 * Builds a vertical side panel: a GridBagLayout column of status, diagram-start, territory and
 * miscellaneous info panels, with a vertical split below them that holds the comment editor above
 * the tree pane. setGameView hands the same view to all six child panels and moves a property
 * listener from the old view to the new one. That listener keeps the game field in step with the
 * view's "game" property. ENTER typed anywhere inside the panel maps to the STOP_EDIT name, and
 * this panel's own action map holds an action for that name only while a view is set. editComment
 * moves keyboard focus into the comment editor.
 */
package alromex.gui;

import alromex.gui.editor.EditUtil;
import alromex.gui.editor.GenericInfoPanel;
import alromex.gui.editor.StatusPanel;
import alromex.gui.editor.TerritoryCountPanel;
import alromex.gui.editor.TextEdit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

import net.alromex.sgf.Game;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyTerritory;

/**
 * Tähän on kerätty sivupaneleita.
 */
public class DetailPane extends JPanel {
    
    // tähän tallennetaan nykyinen peli. Sitä ei käytetä tällä hetkellä muualla
    private Game game;
    private Frame parent;
            
    public DetailPane() {
        initComponents();  
        
        // The panels only exist after initComponents, so these calls must come after it.
        diagramStartPanel.setObjectSource(FamilyFigure.getFamilyFigure());
        territoryPanel.setObjectSource(FamilyTerritory.getFamilyTerritory());
               
        // paha ENTER -korvaus.
        InputMap inMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes ENTER fire while focus is in any descendant,
        // such as the comment editor. The name is resolved through the action map that setGameView
        // fills.
        inMap.put(KeyStroke.getKeyStroke("ENTER"), "STOP_EDIT");
    }

    private GameView gameView;
    /**
     * Registered only on the current view. It is removed from the old view in setGameView, so
     * reading the gameView field at event time gives the view that sent the event.
     */
    private GameViewListener gameViewListener = new GameViewListener();
    class GameViewListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the "game" property matters here, and every other property change is ignored.
            if (evt.getPropertyName().equals(
                    "game"))
            {
                setGame(gameView.getGame());
            }
        }
    }

    private JPanel MainInfoPanel;
    private JSplitPane commentSplit;
    private GenericInfoPanel diagramStartPanel;
    private TextEdit mainComment;
    private GenericInfoPanel miscInfoPanel;
    private StatusPanel statusPanel;
    private TerritoryCountPanel territoryPanel;
    private TreePane treePanel;
    
    private void initComponents() {
           
        setAlignmentX(LEFT_ALIGNMENT);
        setAlignmentY(TOP_ALIGNMENT);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        MainInfoPanel = new JPanel();
        statusPanel = new StatusPanel();
        diagramStartPanel = new GenericInfoPanel();
        territoryPanel = new TerritoryCountPanel();
        miscInfoPanel = new GenericInfoPanel();
        commentSplit = new JSplitPane();
        mainComment = new TextEdit();
        treePanel = new TreePane();

        MainInfoPanel.setAlignmentX(LEFT_ALIGNMENT);
        MainInfoPanel.setAlignmentY(TOP_ALIGNMENT);
        MainInfoPanel.setLayout(new GridBagLayout());

        statusPanel.setBackground(Utilities.getEditBackgroundColor());
        statusPanel.setAlignmentX(LEFT_ALIGNMENT);
        statusPanel.setAlignmentY(TOP_ALIGNMENT);
        // Every child gets gridx 0 and the default relative gridy, so each one is placed in the
        // row below the previously added component, giving a single column.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // HORIZONTAL fill with weightx 1.0 stretches each info panel to the full width. Because
        // weighty stays 0, these panels keep their preferred height.
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(statusPanel, gridBagConstraints);
        
        diagramStartPanel.setToolTipText(EditUtil.getString("PE_DIAGRAM_TT"));
        diagramStartPanel.setTitle(EditUtil.getString("PE_DIAGRAM"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(diagramStartPanel, gridBagConstraints);

        territoryPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0, 0, 0)));
        territoryPanel.setToolTipText(EditUtil.getString("PE_TERRITORY_TT"));
        territoryPanel.setTitle(Utilities.getString("alromex/text/GuiText", "PE_TERRITORY_TITLE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(territoryPanel, gridBagConstraints);

        miscInfoPanel.setToolTipText(EditUtil.getString("PE_MISCINFO_TT"));
        miscInfoPanel.setTitle(Utilities.getString("PE_MISCINFO_TITLE"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(miscInfoPanel, gridBagConstraints);

        commentSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // A weight of 0.5 shares extra height equally between the comment editor and the tree.
        commentSplit.setResizeWeight(0.5);
        mainComment.setTitle(Utilities.getString("PE_COMMENT"));
        commentSplit.setLeftComponent(mainComment);

        treePanel.setBackground(Utilities.getEditBackgroundColor());
        // The 50x50 minimum stops the divider from collapsing the tree pane entirely.
        treePanel.setMinimumSize(new Dimension(50, 50));
        commentSplit.setRightComponent(treePanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The split is the only child with a nonzero weighty, so it takes all the vertical space
        // left over by the info panels above it.
        gridBagConstraints.weighty = 1.0;
        MainInfoPanel.add(commentSplit, gridBagConstraints);
        
        add(MainInfoPanel);
    }

    private void setGame(Game g) {
        game = g;
    }

    public GameView getGameView() {
        return gameView;
    }

    /**
     * The order of steps matters. The field is set first, the listener is taken off the old view,
     * the children are switched, the listener is added to the new view, and then game and the
     * STOP_EDIT binding are refreshed. A null view is allowed and clears both.
     */
    public void setGameView(GameView gameView) {
        GameView oldGameView = this.gameView;
        this.gameView = gameView;
        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(gameViewListener);
        }
        
        statusPanel.setGameView(gameView);
        miscInfoPanel.setGameView(gameView);
        diagramStartPanel.setGameView(gameView);
        territoryPanel.setGameView(gameView);
        mainComment.setGameView(gameView);
        treePanel.setGameView(gameView);
        
        if (gameView != null) {
            gameView.addPropertyChangeListener(gameViewListener);
        }
        
        // The listener only reports later changes, so the current game is copied here straight
        // away.
        this.setGame(gameView != null ? gameView.getGame() : null);
                
        ActionMap actMap = getActionMap();
        // The entry is removed before anything else, so a null view leaves no action from the
        // previous view behind.
        actMap.remove("STOP_EDIT");
        if (gameView != null) {
            EditActions act = gameView.getActions();
            actMap.put("STOP_EDIT",  
                    act.getAction("STOP_EDIT"));
        }
        
        // Listeners receive the old and new views. PropertyChangeSupport skips the event when both
        // are equal and non-null.
        this.firePropertyChange("gameView", oldGameView, gameView);
    }
    
    @Override
    public Dimension getMinimumSize() {
        // A fixed 80x80 minimum is reported whatever the children's own minimums are.
        return new Dimension(80, 80);
    }

    /**
     * saatetaan fokus tekstieditoriin.
     */
    public void editComment() {
        mainComment.requestFocus();
    }
}
