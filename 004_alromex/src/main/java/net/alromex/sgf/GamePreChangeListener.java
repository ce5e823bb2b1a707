package net.alromex.sgf;

/**
 *  The GamePreChangeListener is a interface that is called <b>BEFORE</b> a game is
 *  modified. This means that the Listener enables to transform the state of the caller
 *  so that it can be restored (forward/backward).
 */
public interface GamePreChangeListener extends java.util.EventListener {

  /**
   *  Invoked before a location in the game tree is modified.
   * @param e GamePreChangeEvent how are notify before the editing of the
   * game actually takes place.
   */
  void gamePreModification(GamePreChangeEvent e);
}
