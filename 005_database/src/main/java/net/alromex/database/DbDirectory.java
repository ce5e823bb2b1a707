package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;

/** Database directory definition.
 * This could be just file directory, file name for ZIP
 * or URL directory when using external probe.
 */
public class DbDirectory extends AbstractDirectory {
  /** Normal file directory. 'dirType' types. */
  static public final int DIR_NORMAL=0;
  /** ZIP file. */
  static public final int DIR_ZIP=1;
  /** URL directory. */
  static public final int DIR_URL=2;
  /** Unknown file type. */
  static public final int FILE_UNKNOWN = 0;
  /** File type directory. */
  static public final int FILE_DIR = 1;
  /** File type SGF. */
  static public final int FILE_SGF = 2;
  /** File type ZIP. */
  static public final int FILE_ZIP = 3;

  /** Maximum number of nodes read from a file. */
  static final int NODES_MAX = 300000;

  /** Directory mark inside database, unique and index of directory. */
  public int id;
  /** Is this directory search root. */
  public boolean root;
  /** Priority of directory. */
  public int priority;
  /** Is depth to search root. */
  public int depth;
  /** Update state of directory. */
  public long updateDone;
  /** Type for directory ZIP, URL or normal. */
  public final int dirType;

  /** Create directory.
   * @param in file / URI / ZIP name
   * @param inIndexZip true index ZIP files
   */
  DbDirectory(final String in, boolean inIndexZip) {
    super(in, inIndexZip);
    dirType = DIR_NORMAL;
  }

  /** Create directory with type. */
  DbDirectory(final String in, final int type, boolean inIndexZip) {
    super(in, inIndexZip);
    dirType = type;
  }

  @Override
  public String[] getChildFile() {
    // Only normal directories use the file-system listing; every other type is read as a ZIP
    // archive.
    if (dirType == DIR_NORMAL) return super.getChildFile();
    ArrayList<String> entryList = new ArrayList<String>();
    try {
      ZipFile zf = new ZipFile(file);
      Enumeration<? extends ZipEntry> iter = zf.entries();
      while (iter.hasMoreElements()) {
        ZipEntry entry = iter.nextElement();
        String name = entry.getName();
        // Only SGF names are kept; ZIP files nested inside the archive are not indexed.
        if (acceptSGFName(name)) entryList.add(name);
      }
      zf.close();
    } catch (ZipException e) {
      // Any ZIP error is logged and the entries gathered so far are returned, so the result is
      // never null here.
      GameDatabaseError.storeToLog("ZIP file exception in \"" + file + "\"", e);
    } catch (IOException e) {
      GameDatabaseError.storeToLog("ZIP file reading \"" + file + "\"", e);
    } catch (IllegalArgumentException e) {
      GameDatabaseError.storeToLog("ZIP file exception in \"" + file + "\"", e);
    }
    String[] ent = new String[entryList.size()];
    entryList.toArray(ent);
    return ent;
  }

  /** Get type for child file.
   * @param child child file name in directory
   * @return number defining child type
   */
  public int getType(final String child) {
    if (dirType == DIR_NORMAL) {
      File f = new File(file, child);
      if (f.isDirectory()) return DbDirectory.FILE_DIR;
      if (f.isFile()) {
        if (acceptZIPName(child)) return DbDirectory.FILE_ZIP;
        if (acceptSGFName(child)) return DbDirectory.FILE_SGF;
      }
      return FILE_UNKNOWN;
    }
    // Every entry in a non-normal directory is treated as SGF because getChildFile already
    // filtered them.
    return DbDirectory.FILE_SGF;
  }

  /** Read SGF file from directory or ZIP.
   * @param child child file name in directory
   * @return SGF file read
   */
  public SGFFile readSGFFile(final String child) throws IOException, SGFReadError {
    if (dirType == DIR_NORMAL) {
      SGFFile f = new SGFFile();
      f.readFile(new File(file, child), null, NODES_MAX);
      return f;
    }
    ZipFile zf = new ZipFile(file);
    ZipEntry ze = zf.getEntry(child);
    SGFFile f = new SGFFile();
    // The file type comes from the entry name, since a stream carries no extension.
    f.readFile(null, zf.getInputStream(ze), null, SGFFile.getFileType(child), NODES_MAX);
    // The stream is read fully before the archive is closed.
    zf.close();
    return f;
  }

  /** Get file for child.
   * @param name child name in directory
   * @return requested File object, but not very good performance for URL
   */
  public File getChild(final String name) {
    return new File(file, name);
  }

  /** Get last modification time for child.
   * @param name child name in directory
   * @return requested last modification long, but not very good performance
   */
  public long getLastModificed(final String name) {
    // For a ZIP every entry shares the archive's own timestamp; other types report 0.
    if (dirType == DIR_NORMAL) return new File(file, name).lastModified();
    // For performance just get one modification time
    if (dirType == DIR_ZIP) return new File(file).lastModified();
    return 0;    
  }

  /** Check if file is ok.
   * @param fd file descriptor
   * @param name child name in directory
   * @return true if file modification time matches stored lastModified
   */
  public boolean fileOk(final DbFile fd, final String name) {
    if (fd == null) return false;
    if (dirType == DIR_NORMAL) {
      File f = new File(file, name);
      return fd.lastModified == f.lastModified();
    } else return fd.lastModified == (new File(file)).lastModified();
  }
}
