/*
 * Shows the exception views of the game view's current diagram as a flow of ExceptionComponent
 * widgets that scrolls only vertically. setGameView attaches listeners to the GameView, its
 * UserSelection and its Game. Changes that can alter the board rebuild every component through
 * updateExceptions, while selection changes only repaint and scroll. One CachedBoardMetrics is
 * fetched lazily and reused, and it is given the new diagram whenever the view's diagram object
 * changes.
 */
package alromex.gui;

import alromex.gui.util.FillLinesLayout;
import alromex.gui.util.HorizontalScollingPane;
import alromex.gui.view.CachedBoardMetrics;
import alromex.gui.view.ExceptionComponent;
import alromex.gui.view.ExceptionView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.view.Diagram;

/**
 * Widget displaying exception view graphics
 *
 */
public class ExceptionPane  extends JPanel implements
        UserSelectionListener, GameChangeListener {

    private GameView gameView;

    private Game game;
    private UserSelection selection;
    private Diagram cachedDiagram;

    private CachedBoardMetrics boardGraphic;

    /**
     * Kept in one final instance so the exact object registered on a GameView can later be removed
     * from it.
     */
    private final GameViewListener gameViewListener;

    private HorizontalScollingPane exceptionFlow;
    private JScrollPane exceptionScroll;

    public ExceptionPane() {
        gameViewListener = new GameViewListener();
        initComponents();
        // Set here rather than in initComponents, which is where exceptionFlow is first created.
        exceptionFlow.setLayout(new FillLinesLayout());
        exceptionFlow.setIncrements(10, 10);
    }

    private void initComponents() {//GEN-BEGIN:initComponents

        exceptionScroll = new JScrollPane();
        exceptionFlow = new HorizontalScollingPane();

        setLayout(new BorderLayout());

        exceptionScroll.setBackground(getBackground());
        exceptionScroll.setBorder(null);
        exceptionScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        exceptionScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        exceptionScroll.setMinimumSize(new Dimension(50, 50));
        exceptionFlow.setBackground(getBackground());
        exceptionScroll.setViewportView(exceptionFlow);

        add(exceptionScroll, BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Returns the gameView.
     *
     * @return the gameView.
     */
    public GameView getGameView() {
        return gameView;
    }

    /**
     * Sets the gameView for this pane.
     *
     * @param gameView The gameView to set
     */
    public void setGameView(GameView gameView) {
        // Old listeners are detached before new ones are attached, so a pane is never registered
        // twice. A null view leaves selection and game null, and updateExceptions then empties the
        // flow.
        GameView oldGameView = this.gameView;

        this.gameView = gameView;

        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(gameViewListener);
        }
        if (selection != null) {
            selection.removeUserSelectionListener(this);
            selection = null;
        }
        if (gameView  != null) {
            selection = gameView.getSelection();
            gameView.addPropertyChangeListener(gameViewListener);
        }
        if (selection  != null) {
            selection.addUserSelectionListener(this);
        }
        setGame(gameView != null ? gameView.getGame() : null);
        updateExceptions();
    }

    /**
     * Re-setting the same game removes and re-adds the listener, so it is never registered twice.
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

    void showSelection() {
        // Builds the union of the bounds of all selected components; bounds (0,0,40,40) and
        // (50,0,40,40) give (0,0,90,40).
        Rectangle rect = null;
        Component c[] = exceptionFlow.getComponents();
        for (int ct = 0; ct < c.length; ct++) {
            Component comp = c[ct];
            if (comp instanceof ExceptionComponent) {
                ExceptionComponent ec = (ExceptionComponent)comp;
                if (ec.isTargetSelected()) {
                    Rectangle b = ec.getBounds();
                    if (rect == null) {
                        rect = b;
                    } else {
                        rect.add(b);
                    }
                }
            }
        }
        // No selected component, or one not yet laid out (zero size), means no scrolling.
        if (rect != null && rect.width > 0 && rect.height > 0) {
            exceptionFlow.scrollRectToVisible(rect);
        }
    }

    /**
     * Update when near move is selected without change in board.
     */
    void updateSelection() {
        exceptionFlow.repaint();
        showSelection();
    }

    /**
     * Update when game has changed.
     */
    void updateExceptions() {
        if (gameView == null) {
            exceptionFlow.removeAll();
            exceptionFlow.repaint();
            return;
        }

        cachedDiagram = gameView.getCurrentDiagram();

        // Looked up only once; if the lookup yields null, the old components stay and the lookup
        // is retried on the next update.
        if (boardGraphic == null) {
            boardGraphic = CachedBoardMetrics.getIconRenderMetricsPrivate(this);
        }

        if (boardGraphic == null) {
            return;
        }

        // Compared by identity, so derived values are recomputed only when the view hands out a
        // different diagram object.
        if (boardGraphic.getDiagram()!= cachedDiagram) {
            boardGraphic.setDiagram(cachedDiagram);
            boardGraphic.updateDerived();
        }

        exceptionFlow.removeAll();
        exceptionFlow.doLayout();

        // Components are rebuilt from scratch on every update rather than reused.
        ArrayList<ExceptionView> list = boardGraphic.getExceptionView();
        for (int ct = 0; ct < list.size(); ct++) {
            ExceptionView view = list.get(ct);
            ExceptionComponent comp =
                    view.getComponent(gameView);
            exceptionFlow.add(comp);
            comp.setVisible(true);
        }

        // A second layout gives the new components their bounds, which showSelection needs before
        // it can scroll.
        exceptionFlow.doLayout();
        exceptionFlow.repaint();

        showSelection();
    }


    /**
     * Called when the user selection changes.
     * @param evt
     */
    @Override
    public void selectionModified(UserSelectionEvent evt) {
        // The board is unchanged here, so the components are kept and only repainted and scrolled.
        updateSelection();
    }

    class GameViewListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Property names other than the four checked here are ignored.
            if (evt.getPropertyName().equals("currentNode")) {
                updateExceptions();
            } else if (evt.getPropertyName().equals("game")) {
                // The game listener must move to the new game before the rebuild, or later board
                // edits would go unnoticed.
                setGame(gameView.getGame());
                updateExceptions();
            } else if (evt.getPropertyName().equals("generation")) {
                updateExceptions();
            } else if (evt.getPropertyName().equals("boardOptions")) {
                updateExceptions();
            }
        }
    }

    /**
     *  Event fired when game has been modified.
     *
     * @param evt Event information
     */
    @Override
    public void gameModified(GameChangeEvent evt) {
        // Game edits that leave the board unchanged do not trigger a rebuild.
        if (evt.isBoardChanged()) {
            updateExceptions();
        }
    }
}
