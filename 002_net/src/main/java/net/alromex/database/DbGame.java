/*
 * Presents one game stored in the database as GameData: its identity comes from the DbGameRef,
 * while file details such as name, container and stream are loaded once, through the indexer's UI
 * read connection, on first use. The parsed SGF file is held only through a soft reference, so the
 * garbage collector may drop it and the next request parses the file again. The node map built
 * from the game is cleared whenever that re-parse happens.
 */
package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.util.GameData;

public class DbGame extends GameData {

  private final DbGameRef ref;
  private DbFile data;
  private SoftReference <SGFFile> SGFReference;
  private HashMap<Integer,Node> nodeMap;
  

  public DbGame (DbGameRef r) {
    ref = r;
  }
  
  public @Override DbGameRef getGameIdentity() {
    return ref;
  }

  /**
   * Fills data only on the first call; every accessor that needs file details calls this first.
   */
  private void getDbData () {
    if (data == null) {
      data = new DbFile();
      ref.indexer.getUiReadConnection().getFile (ref.fileId, data);
    }
  }

  public @Override File getFile () {
    getDbData();
    return data.getFile();
  }

  public @Override String getFileName () {
    getDbData();
    return data.name;
  }

  public @Override String getContainerName () {
    getDbData();
    return data.dirName;
  }

  public @Override int getGameNro () { return ref.gameNro; }

  public @Override InputStream getStream () throws IOException {
    getDbData();
    return data.getStream();
  }

  public SGFFile getSGFFile () {
    getDbData();
    SGFFile gameFile = null;
    if (SGFReference != null) gameFile = SGFReference.get();
    // Null means the file was never loaded or was collected. nodeMap is cleared because its nodes
    // belong to the discarded parse. On a read error the error is logged and null is returned.
    if (gameFile == null) {
      try {
        gameFile = data.readSGFFile();
        setSGFFile (gameFile);
        nodeMap = null;
      }
      catch (SGFReadError e) {
        SGFUtil.printLog("Error reading " + e.getMessage());
      }
      catch (IOException e) {
        SGFUtil.printLog("Error reading " + e.getMessage());
      }
    }
    return gameFile;
  }
  
  public void setSGFFile (SGFFile file) {
    SGFReference = new SoftReference <SGFFile> (file);
  }
  
  /**
   * Reads the game from its database file. Returns null if the file
   * cannot be read or the game number is not in the file.
   */
  @Override
  public Game getSGFGame () {
    SGFFile f = getSGFFile();
    if (f == null) return null;
    
    int gnro = getGameNro();
    // The game number indexes games within the file, so game 2 of a file holding two games
    // (indices 0 and 1) gives null.
    if (gnro < f.getGameCount()) {
      return f.getGame(gnro);
    }
    else return null;
  }
  
  public Node mapNode (int pos) {
    // Built once per parse. If building gives null the field stays null and the next call tries
    // again.
    if (nodeMap == null) {
      nodeMap = PackedGame.getGameNodemap(getSGFGame());
      if (nodeMap == null) return null;
    }
    return nodeMap.get(pos);
  }
}
