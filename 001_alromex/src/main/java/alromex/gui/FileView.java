package alromex.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;

/**
 * Which file a frame shows and which of its games is the current one. Fires
 * "file" when the file changes and "currentGame" when the current game
 * changes; a new file makes its first game the current one.
 */
public class FileView {

    private static final String PROPERTY_FILE = "file";

    private static final String PROPERTY_CURRENT_GAME = "currentGame";

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private SGFFile file;

    private Game currentGame;

    /**
     * When games of the file are deleted or replaced, a current game no longer
     * in the file gives way to the first game.
     */
    class GameListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // Games are matched by identity. With no current game, isInFile is false, so any game
            // change then makes the first game current, or leaves null if the file is empty.
            if (evt.getPropertyName().equals(SGFFile.PROPERTY_GAME) && !isInFile(currentGame)) {
                setCurrentGame(getFirstGame());
            }
        }
    }

    private final GameListener gameListener = new GameListener();

    public FileView() {
    }

    public SGFFile getFile() {
        return file;
    }

    /**
     * Shows another file; its first game becomes the current game.
     */
    public void setFile(SGFFile newFile) {
        SGFFile oldFile = file;
        if (oldFile != null) {
            // Detached, so later game changes in the old file no longer move this view's current
            // game.
            oldFile.removePropertyChangeListener(gameListener);
        }
        file = newFile;
        if (file != null) {
            file.addPropertyChangeListener(gameListener);
        }
        // "file" goes first, so listeners see the new file when the game changes.
        propertyChangeSupport.firePropertyChange(PROPERTY_FILE, oldFile, file);
        // Runs even when newFile is the file already shown, so setting the same file again returns
        // to its first game.
        setCurrentGame(getFirstGame());
    }

    public Game getCurrentGame() {
        return currentGame;
    }

    /**
     * The game is not checked against the file. PropertyChangeSupport sends no event when old and
     * new games are equal and non-null.
     */
    public void setCurrentGame(Game game) {
        Game oldGame = currentGame;
        currentGame = game;
        propertyChangeSupport.firePropertyChange(PROPERTY_CURRENT_GAME, oldGame, game);
    }

    private Game getFirstGame() {
        if (file == null || file.getGameCount() == 0) {
            return null;
        }
        return file.getGame(0);
    }

    private boolean isInFile(Game game) {
        if (file == null || game == null) {
            return false;
        }
        for (int ct = 0; ct < file.getGameCount(); ct++) {
            if (file.getGame(ct) == game) {
                return true;
            }
        }
        return false;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
}
