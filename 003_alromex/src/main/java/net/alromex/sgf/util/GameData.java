package net.alromex.sgf.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.search.engine.PackedGame;

/**
 * Class links an expanded SGF game to a pack of games, implemented in 
 * either implementation classes. 
 */
public abstract class GameData {
	private HashMap<Integer, Node> nodeMap;
	
	public abstract GameIdentity getGameIdentity();
	public abstract String getUriString();
	public abstract String getContainerName();
	public abstract String getFileName();
	public abstract int getGameNro();
	public abstract File getFile();
	public abstract InputStream getStream() throws IOException;
	public abstract Game getSGFGame();
	
	/**
	 * The map is built once from the first game passed in and reused for later calls, even with a
	 * different game, until clearNodeMap resets it. Returns null when no map can be built, and the
	 * next call tries again.
	 */
	public Node mapNode(Game game, int pos) {
		if (nodeMap == null) {
			nodeMap = PackedGame.getGameNodemap(game);
			if (nodeMap == null) return null;
		}
		return nodeMap.get(pos);
	}
	
	/**
	 * Resolves an index into a node of the game of this data; null when the game cannot be read.
	 */
	public Node mapNode(int index) {
		if (nodeMap != null) return nodeMap.get(index);
		Game game = getSGFGame();
		return game == null ? null : mapNode(game, index);
	}
	
	/**
	 * True when this data identifies a game; results without identity cannot be told apart.
	 */
	public boolean isValid() {
		return getGameIdentity() != null;
	}
	
	protected void clearNodeMap() {
		nodeMap = null;
	}
}
