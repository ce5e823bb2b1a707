package net.alromex.database;

import net.alromex.sgf.util.GameIdentity;

/** Database reference for game.
 */
public class DbGameRef extends GameIdentity implements Comparable<DbGameRef> {
  /** Database instance. */
  protected DbInstance db;
  /** File in database for game. */
  protected int fileId;
  /** Game number within file. */
  protected int gameNro;

  protected DbGameRef() { db = null; fileId = -1; gameNro = -1; }

  /** Create copy of game.
   */
  public DbGameRef(DbGameRef ref) {
    // A null source leaves db null and both ids 0, unlike the default constructor's -1.
    if (ref != null) { db = ref.db;  fileId=ref.fileId;  gameNro=ref.gameNro; }
  }

  public DbGameRef(DbInstance inst, final int id, final int no) {
    db=inst; fileId=id; gameNro=no;
  }
 
  @Override
  public DbGame getGameData() {
    return new DbGame(this);
  }
  /** Get File Identifier for database link.
   * @return file id
   */
  public int getFileId() { return fileId; }
  /** Get game number within file for database link.
   * @return game number
   */
  public int getGameNro() { return gameNro; }
  @Override
  public int hashCode() {
    // db is left out of hashCode, equals and compareTo, so refs from different databases with
    // equal ids are equal.
    int hash = 1237;
    hash = 13 * hash + this.fileId;
    hash = 13 * hash + this.gameNro;
    return hash;
  }
  @Override
  public boolean equals(Object object) {
    if (!(object instanceof DbGameRef)) return false;
    DbGameRef other = (DbGameRef)object;
    return other.fileId == fileId && other.gameNro == gameNro;
  }
  /** Make sure that games from same file are grouped together.
  * @param other game to compare
  * @return compare value
  */
  @Override
  public int compareTo(DbGameRef other) {
    // Sorting by fileId first keeps games from one file together, which allows one file read per
    // group.
    if (fileId != other.fileId) return fileId > other.fileId ? 1 : -1;
    if (gameNro != other.gameNro) return gameNro > other.gameNro ? 1 : -1;
    return 0;
  }
}
