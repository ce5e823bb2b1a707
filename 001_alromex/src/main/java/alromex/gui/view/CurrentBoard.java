package alromex.gui.view;

import alromex.gui.GameView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.view.Diagram;

import org.jdesktop.layout.GroupLayout;

/**
 * The display board that follows the current position.
 */
public class CurrentBoard extends alromex.gui.view.Board implements
        GameChangeListener {

    /**
     * Game view property name.
     */
    public static final String PROPERTY_GAMEVIEW = "gameView";
    /**
     * Active game view.
     */
    protected GameView gameView;
    /**
     * Current game.
     */
    protected Game game;
    /**
     * Private instance of game view listener.
     */
    private final GameViewListener gameViewListener;
    /**
     * Board property changed listener.
     */
    class GameViewListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Each property name refreshes only what it affects; "currentNode" changes both the
            // drawn position and what may be edited there.
            if (evt.getPropertyName().equals("currentNode")) {
                updateBoard();
                updateEditMode();
            } else if (evt.getPropertyName().equals("game")) {
                // The game listener moves to the view's new game before redrawing, so later edits
                // to the new game reach gameModified and edits to the old one no longer do.
                setGame(gameView.getGame());
                updateBoard();
                updateEditMode();
            } else if (evt.getPropertyName().equals("generation")) {
                updateBoard();
            } else if (evt.getPropertyName().equals("nextMoveColor")) {
                updateEditMode();
            } else if (evt.getPropertyName().equals("boardEditMode")) {
                updateEditMode();
            } else if (evt.getPropertyName().equals("boardOptions")) {
                updateBoard();
            }
        }
    }

    /**
     * The game was modified.
     * @param evt Change event.
     */
    public void gameModified(GameChangeEvent evt) {
        // Modifications that leave the board unchanged cause no redraw.
        if (evt.isBoardChanged()) {
            updateBoard();
        }
    }

    /**
     * Initialize new object.
     */
    public CurrentBoard() {
        this.gameViewListener = new GameViewListener();
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 400, Short.MAX_VALUE) );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 300, Short.MAX_VALUE) );
    }

    /**
     * Called when the game view changes.
     * @param view The new game view.
     */
    protected void gameViewChanged(GameView view) {
    }

    /**
     * Return the game view of the current board.
     * @return The current game view.
     */
    public GameView getGameView() {
        return gameView;
    }

    /**
     * Set the game view of the current board.
     * @param gameView The current game view.
     */
    public void setGameView(GameView gameView) {
        // The previous view is kept so its listener can be removed and it can be reported as the
        // old value of the property change.
        GameView oldGameView = this.gameView;
        this.gameView = gameView;
        // Change listener.
        if (oldGameView != null) {
            oldGameView.removePropertyChangeListener(gameViewListener);
        }
        // Synchronize current selection.
        setSelection(null);
        // Because the selection is cleared first, a null view leaves the board with no selection.
        if (gameView != null) {
            setSelection(gameView.getSelection());
            gameView.addPropertyChangeListener(gameViewListener);
        }
        gameViewChanged(gameView);
        // The game is switched only after the new view is stored, so the following updateBoard
        // draws the new view's diagram.
        setGame(gameView != null? gameView.getGame(): null);
        updateBoard();
        // Fired last, so listeners see a board that is already synchronized with the new view.
        firePropertyChange(PROPERTY_GAMEVIEW, oldGameView, gameView);
    }

    /**
     * Set the current game for listener monitoring.
     * @param g Current game.
     */
    private void setGame(Game g) {
        // Detaching before replacing keeps this board registered on at most one game; null means
        // no game is watched.
        if (game != null) {
            game.removeGameChangeListener(this);
        }
        game = g;
        if (game != null) {
            game.addGameChangeListener(this);
        }
    }

    @Override
    protected Diagram getNewDiagram() {
        GameView gv = getGameView();
        // With no game view there is no diagram, so null is returned.
        if (gv == null) {
            return null;
        }
        return gv.getCurrentDiagram();
    }

    /**
     * Return extra labels for the board, e.g., variation markers.
     * @return Labels by board position.
     */
    @Override
    protected HashMap<BoardPosition, String> getExtraLabels() {
        // Expects a game view to be set.
        return gameView.getVariationMarkers();
    }
}
