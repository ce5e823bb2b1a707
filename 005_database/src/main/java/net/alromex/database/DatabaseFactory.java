package net.alromex.database;

import java.io.File;

/** Database factory.
 */
public interface DatabaseFactory {
  /** Delete custom database.
   * @param dir canonical file
   * @throws GameDatabaseError if delete database fails
   */
  void delete(File dir) throws GameDatabaseError;

  /**
   * Check if database exists.
   * @param dir directory
   * @return true if database exists in this directory
   */
  boolean exists(File dir);

  /** Create database connection.
   * @param dbInst database instance
   * @param dbFile file for database, this is canonical name
   * @param updateConnection true for update connection
   * @return created database
   */
  DbConnection createConnection(DbInstance dbInst, File dbFile, boolean updateConnection) throws GameDatabaseError;
}
