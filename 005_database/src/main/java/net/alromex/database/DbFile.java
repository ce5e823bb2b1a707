package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;

/** Data for SGF file.
 */
public class DbFile {
  public int fileId;
  public String dirName;
  public int dirType;
  public String name;
  public int comments, variations;
  public long lastModified;

  @Override
  public boolean equals(Object obj) {
    // Identity is fileId alone; two records with the same id are equal even if the other fields
    // differ.
    if (!(obj instanceof DbFile))  return false;
    return fileId == ((DbFile)obj).fileId;
  }

  @Override
  public int hashCode() {
    // Consistent with equals, because it depends only on fileId.
    return fileId*43+4567;
  }

  /** Read SGFFile from database.
   * @return sgfFile or null
   * @throws IOException if reading SGF file fails
   * @throws SGFReadError if SGF file format error on read
   */
  public SGFFile readSGFFile() throws IOException, SGFReadError {
    if (dirType == DbDirectory.DIR_NORMAL) {
      SGFFile f = new SGFFile();
      f.readFile(getFile());
      return f;
    }
    SGFFile f = new SGFFile();
    InputStream stream = getStream();
    if (stream != null) {
      f.readFile(stream);
      stream.close();
      return f;
    }
    // Types other than normal and ZIP have no stream, so null is returned.
    return null;
  }

  /** Get file name for database entry.
   * @return file name or null
   */
  public File getFile() {
    if (dirType != DbDirectory.DIR_NORMAL) return null;
    return dirName != null ? new File(dirName, name) : new File(name);
  }

  /** Get stream for database entry.
   * @return stream or null
   */
  public InputStream getStream() throws IOException {
    if (dirType != DbDirectory.DIR_ZIP) return null;
    // The ZipFile is not closed here, so it stays open as long as the returned stream is used.
    ZipFile zf = new ZipFile(dirName);
    ZipEntry ze = zf.getEntry(name);
    return zf.getInputStream(ze);
  }
}
