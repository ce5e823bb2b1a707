/*
 * Records a node as a path of child indices from the root, so the same position can be found again
 * in a different Game instance. The constructor stores the path, and getNode(Game) replays it on
 * another tree.
 */
package net.alromex.sgf.util;

import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;

public class SimplePosition implements GamePosition
{
   private final GamePosition pos;
   private final Node node;
   private final int childPos[];

   public SimplePosition(GamePosition p, Node n)
   {
      pos = p;
      node = n;
      Location l[] = Game.getPath(n);
      // Example: root, then child 0, then child 2 gives childPos {0, 2}.
      childPos = new int[l.length-1];
      for(int ct=1;ct<l.length;ct++)
         childPos[ct-1] = l[ct].getParent().getIndex(l[ct]);
   }

   @Override
   public GameData getGameData()
   {
      return pos.getGameData();
   }

   @Override
   public Node getNode()
   {
      return node;
   }

   @Override
   public Node getNode(final Game g)
   {
      Location lpos = g.getRoot();
      for (int ct=0;ct<childPos.length;ct++)
      {
         int cp = childPos[ct];
         // If the other tree is shorter, the walk stops at the deepest node it can reach.
         if (lpos.getChildCount()<=cp) break;
         lpos = lpos.getChildAt(cp);
      }
      if (lpos instanceof Node)
         return (Node)lpos;

      // If we are lost we assume the previous is where we were
      if (lpos.getParent()!=null) return (Node)lpos.getParent();

      return g.getRootNode();
   }
}
