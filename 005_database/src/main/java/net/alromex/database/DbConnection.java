package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.engine.PackBoard;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/** Database connection, manages access to Database.
 */
abstract public class DbConnection {
  /** Database instance. */
  protected DbInstance dbInst;
  /** Database file. */
  protected File dbFile;
  /** Name of database. */
  protected String dbName;
  /** Directory where database is stored. */
  protected File dbDir;

  /** Lock for open / close. */
  protected static final Object openLock = new Object();

  /** Major version. */
  protected static int major = 14;
  /** Minor version. */
  protected static int minor = 1;

  /**
   * Static so implementations can log without having a connection.
   */
  static protected void reportError(final String msg) {
    GameDatabaseError.storeToLog(msg);
  }

  /** Read block size. */
  public static final int READ_BLOCK = 50;
  /** Position for hash system is DB_GAMES_HASH_POS-1, and next position for stable hash.
   * for positions after this use random hash value. */
  public static final int DB_GAMES_HASH_POS = 3;

  DbConnection(final DbInstance inst, final File dir, final String name)
          throws GameDatabaseError {
    this.dbInst = inst;
    this.dbDir = dir;
    this.dbName = name;
    this.dbFile = new File(dbDir, dbName);
  }

  /** Board for creating games. */
  private final PackBoard createBoard = new PackBoard();

  /** Read game into database file (not associated with any database).
   * @param gameFile game file
   * @return set of packed games
   */
  public List<PackedGame<? extends GameIdentity>> readGameFile(final SGFFile gameFile) {
    // Capacity is a hint only; a null game keeps its slot as null, so indexes match game indexes.
    ArrayList<PackedGame<? extends GameIdentity>> pg = new ArrayList<PackedGame<? extends GameIdentity>>(gameFile.getGameCount());
    for (int ct=0; ct < gameFile.getGameCount(); ct++) {
      Game g = gameFile.getGame(ct);
      if (g != null) {
        PackedGame<DbGameRef> dpg = new PackedGame<DbGameRef>(null);
        // Shared board, pack one game at a time
        synchronized(createBoard) {
          if (dpg.packGame(g, null, createBoard)) {
            // add(ct, ...) places the entry at ct; every earlier game has added one entry.
            pg.add(ct, dpg);
          } else {
            // A game that fails to pack keeps its slot as null, so callers must check each entry.
            pg.add(ct, null);
          }
        }
      } else {
        pg.add(ct, null);
      }
    }
    return pg;
  }

  /** Open database. */
  public abstract void open(boolean doCreate) throws GameDatabaseError;
  /** Close database. */
  public abstract void close();
  /** Rebuild is needed for this instance. */
  public abstract void setUpdateNeeded();
  /** Rebuild of indexes is needed. */
  public abstract boolean rebuildNeeded();
  /** Construct search roots and update them. */
  public abstract void configureRoots(final CancelStatus cancel, List<SearchRoot> set);
  /** Mark update of indexes complete. */
  public abstract void updateComplete(CancelStatus cancel);
  /** Last update was before this many seconds. */
  public abstract long lastUpdateAge();
  /** Prepare database for directory update.
   * Index is still locked after this */
  public abstract void prepareDirUpdate(final DbDirectory d);
  /** Add new directory.
   * This is callback called when sub-directory is added.
   * @param root search root
   * @param parent parent directory
   * @param name full canonical name for directory, sub-directory
   * @param canonical canonical name
   * @param dirType DbDirectory.DIR_NORMAL or DbDirectory.DIR_ZIP
   */
  abstract public DbDirectory addDir(final SearchRoot root,
          final DbDirectory parent, final String name, final String canonical, final int dirType);
  /** Read file instance.
   * @param directoryName database directory name
   * @param name canonical name for file
   */
  abstract public DbFile getFile(final String directoryName, final String name);
  /** Update file index.
   * This is called when file is updated.
   * @param dir directory
   * @param name canonical name for file
   * @param f sgfFile for file
   * @param games parsed game representation
   * @param lastModified file last modified system state
   */
  abstract public void updateFile(DbDirectory dir, final String name,
          final SGFFile f, final List<PackedGame<? extends GameIdentity>> games, final long lastModified);
  /** Delete file from database.
   * @param d database directory
   * @param name internal file name
   */
  abstract public void deleteFile(DbDirectory d, final String name);
  abstract public void markFileUpdate(final int id);
  abstract public void dirUpdateDone(final CancelStatus cancel, final DbDirectory d);
  abstract public void deleteDir(final CancelStatus cancel, final String canonical);
  abstract public Date updateStart();
  abstract public DbDirectory getNextUpdateDir();
  /** Get game source used in search session.
   * @param exclude games to skip
   * @return source of games
   */
  abstract public SearchGameSource<DbGameRef> getAllGames(final Set<DbGameRef> exclude, boolean allowAny);
  /** Read directory.
   * @param canonical canonical name for directory
   * @return directory found
   */
  abstract public DbDirectory getDirCanonical(final String canonical);
  /** Read directory.
   * @param fileId file name in this directory
   * @return directory found
   */
  abstract public DbDirectory getDir(final String fileId);
  /** Get file by file id.
   * @param fileId id of file within database
   * @param f file to store result
   * @return true if all was ok
   */
  abstract public boolean getFile(final int fileId, DbFile f);
  abstract public PackedGame<DbGameRef> getPackedGame(final DbGameRef ref);
  abstract public HashMap<String,Object> readDirData(DbDirectory d);
  abstract public ArrayList<DbDirectory> readDirs();
  abstract public HashMap<String,Object> readFile(final DbFile duplicate);
  abstract public ArrayList<DbFile> readDirFiles(final DbDirectory d);
  abstract public HashMap<DbDirectory,Integer> readDuplicateDirs(DbDirectory d);
  abstract public ArrayList<DbFile> readDuplicates(final DbFile duplicate);
  abstract public DbStatus dbStat();
  /** Read game information of all games.
   * @return game information in game order
   */
  abstract public ArrayList<PackedGameInfo> readPackedGameInfo();
  abstract public void dbReport(final DbReport report, final boolean details, final boolean countDuplicates)
          throws IOException;
}
