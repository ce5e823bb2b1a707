package net.alromex.sgf;

/**
 *  The GameChangeListener interface is used to receive notification of changes to the
 *  game as it is being edited.
 *
 */
public interface GameChangeListener extends java.util.EventListener {

  /**
   *  Invoked once all change to the game tree have been done.
   * @param e the GameChangeEvent that holds the information which game and of which node
   * has changed.
   */
  void gameModified(GameChangeEvent e);
}
