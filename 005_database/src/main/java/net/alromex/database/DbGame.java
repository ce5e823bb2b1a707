/*
 * Game record backed by a database reference: file metadata is loaded from the instance's UI read
 * connection on first use, and the parsed SGF file is cached through a soft reference. Each
 * accessor that needs file data calls getDbData first, and getSGFGame picks this game out of the
 * cached or freshly reread file.
 */
package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.util.GameData;

/** Game stored in database.
 * The SGF file is kept through a soft reference.
 */
public class DbGame extends GameData {
  /** Database game reference. */
  private final DbGameRef ref;
  /** Link to db data. */
  private DbFile data;
  /** File for this game. */
  private SoftReference<SGFFile> SGFReference;
  /** Create game. */
  public DbGame(DbGameRef r) { ref = r; }
  @Override
  public DbGameRef getGameIdentity() { return ref; }
  /** Read data for game if needed. */
  private void getDbData() {
    // Metadata is fetched only once per object; later calls reuse it.
    if (data == null) {
      data = new DbFile();
      ref.db.getUiReadConnection().getFile(ref.fileId, data);
    }
  }
  @Override
  public String getUriString() {
    getDbData();
    if (data.dirType == DbDirectory.DIR_URL) return data.dirName + "/" + data.name;
    return "db://" + data.dirName + "/" + data.name;
  }
  public File getFile() {
    getDbData();
    return data.getFile();
  }
  public String getFileName() {
    getDbData();
    return data.name;
  }
  public String getContainerName() {
    getDbData();
    return data.dirName;
  }
  public int getGameNro() { return ref.gameNro; }
  
  public InputStream getStream() throws IOException {
    getDbData();
    return data.getStream();
  }

  public SGFFile getSGFFile() {
    getDbData();
    SGFFile gameFile = null;
    if (SGFReference != null) {
      gameFile = SGFReference.get();
    }
    // The soft reference may have been cleared by the garbage collector, so the file is reread; on
    // a read error this is logged and null is returned.
    if (gameFile == null) {
      try {
        gameFile = data.readSGFFile();
        setSGFFile(gameFile);
      } catch (SGFReadError e) {
        SGFUtil.printLog("Error reading " + e.getMessage());
      } catch (IOException e) {
        SGFUtil.printLog("Error reading " + e.getMessage());
      }      
    }
    return gameFile;
  }
  /** Set SGF file for this game.
   * @param file game file
   */
  private void setSGFFile(final SGFFile file) {
    SGFReference = new SoftReference<>(file);
    clearNodeMap();
  }
  
  public Game getSGFGame() {
    SGFFile f = getSGFFile();
    if (f == null) return null;
    int gnro = getGameNro();
    // A game number not below the file's game count yields null.
    if (gnro < f.getGameCount()) return f.getGame(gnro);
    return null;
  }
}
