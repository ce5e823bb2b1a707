/*
 * Abstract handle to one stored game: it locates the game by container, file name, game number and
 * file, opens its raw data as a stream, gives the parsed Game, maps an index to a Node, and links
 * to a GameIdentity.
 */
package net.alromex.sgf.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;

/**
 * Description: identifies the game and encapsulates the data
 */
public abstract class GameData
{
   public abstract GameIdentity getGameIdentity();

   public abstract String getContainerName();

   public abstract String getFileName();

   public abstract int getGameNro();

   public abstract File getFile();

   public abstract InputStream getStream() throws IOException;

   public abstract Game getSGFGame();

   public abstract Node mapNode(int index);
}
