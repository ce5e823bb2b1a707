package net.alromex.sgf.util;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;

/**
 * A game and node position in it. This is independent of representation,
 * a node may be represented by different Node instances.
 */
public interface GamePosition
{
   GameData getGameData();

   /**
    * Finds this position inside the given Game, which may hold different Node instances for the
    * same tree.
    */
   Node getNode(Game g);

   Node getNode();
}
