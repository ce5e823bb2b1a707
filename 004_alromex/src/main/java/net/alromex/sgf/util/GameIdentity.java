/*
 * Abstract game key that resolves back to its GameData.
 */
package net.alromex.sgf.util;

public abstract class GameIdentity
{
   public abstract GameData getGameData();
}
