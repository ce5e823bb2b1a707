package net.alromex.sgf;

/**
 *  The GameTreeChangeListener interface is used to receive notification of changes to the
 *  game as it is being edited. A GameTreeChangeListener is invoked by the GameEditor once
 *  a series of modifications is done, and register against a complete view.
 */
public interface GameTreeChangeListener
    extends java.util.EventListener {

  /**
   *  Invoked once a location in the game tree is modified.
   * @param e GameTreeChangeEvent this field contains the information necessary to modify
   * objects.
   */
  void gameTreeModified(GameTreeChangeEvent e);
}
