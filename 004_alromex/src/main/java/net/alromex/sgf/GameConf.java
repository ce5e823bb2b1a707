package net.alromex.sgf;

/**
 *  Variations of a game can support different editing and view facilities, which in
 *  turn need specific game data. A GameConf object is attached to a game and cna be
 *  questions about specific properties of a game.
 */
public interface GameConf {

  /**
   * Number of columns in the game.
   * @return width of the board in lines.
   */
  int getXSize();

  /**
   *  Number of rows on the game.
   * @return height of the board in lines.
   */
  int getYSize();
}
