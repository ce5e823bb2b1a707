package net.alromex.database;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import net.alromex.sgf.SGFFile;

/**
 * Filters a listing to SGF files, ZIP files when enabled, and subdirectories whose canonical
 * parent is this directory, so links pointing elsewhere are not followed.
 */
public class AbstractDirectory implements FilenameFilter {
  /** File or ZIP file name. */
  protected final String file;
  /** Canonical directory. */
  private String canonicalName;
  /** Index ZIP files. */
  private boolean indexZip = false;

  /**
   * @param in abstract directory path name
   * @param inIndexZip true index ZIP files
   */
  public AbstractDirectory(final String in, boolean inIndexZip) {
    file = in;
    indexZip = inIndexZip;
  }

  /**
   * Abstract directory that does not index ZIP files.
   * @param in abstract directory path name
   */
  public AbstractDirectory(final String in) {
    file = in;
  }

  public boolean isIndexZip() { return indexZip; }

  /**
   * True only when the canonical parent equals this directory's canonical path; an IOException
   * counts as not a child.
   */
  protected boolean isChild(final File f) {
    try {
      return f.getCanonicalFile().getParent().equals(getCanonicalPath());
    } catch (IOException e) { return false; } }

  /** Get full path for directory.
   * @return full path for directory, ZIP name or URL
   */
  public String getPath() { return file; }

  /** Get the canonical path, full logical path for directory.
   * @return the canonical path for this directory
   */
  public String getCanonicalPath() {
    try {
      // Computed once and cached; a failure returns null and is retried on the next call because
      // nothing is cached.
      if (canonicalName == null) canonicalName = new File(file).getCanonicalPath();
      return canonicalName;
    } catch (IOException e) {
      return null;
    }
  }

  public void setCanonicalPath(String canonical) { canonicalName = canonical; }

  /** Check if this is sgf file name.
   * @param name file name
   * @return true if accept this file name.
   */
  protected boolean acceptSGFName(final String name) {
    return SGFFile.getFileType(name) != -1;
  }

  /** Check if this is ZIP file name that we accept.
   * @param name file name
   * @return true if accept this file name.
   */
  protected boolean acceptZIPName(final String name) {
    // ZIP names are accepted only when this directory indexes ZIP files; the suffix check ignores
    // case.
    return indexZip && name.toLowerCase().endsWith(".zip");
  }

  @Override
  public boolean accept(final File dir, final String name) {
    File child = new File(dir, name);
    // skip hidden files
    if (child.isHidden()) return false;
    // A directory is accepted only if it really lies inside this one, which keeps symbolic links
    // out of the walk.
    if (child.isDirectory()) return isChild(child);
    if (!child.isFile()) return false;
    if (acceptZIPName(name)) return true;
    return acceptSGFName(name);
  }

  /** Get file names accepted in directory.
   * @return array of file names, null if directory cannot be listed.
   */
  public String[] getChildFile() {
    try {
      // Returns null when the directory cannot be listed, whether through a SecurityException or a
      // null result from File.list.
      return new File(file).list(this);
    } catch (SecurityException se) {
      return null;
    }
  }
}
