package alromex.gui.fileio;

import java.io.File;

/** A file chosen to be opened, with the character set chosen for it in the
 * preview of the file chooser (null: found out while reading).
 */
public class FileOpenInfo
{

    private final File file;
    private final String charset;

    /**
     * Private, so instances come only from create; both fields are fixed once set.
     */
    private FileOpenInfo (File f, String cs)
    {
        file = f;
        charset = cs;
    }

    /** Opening a file with automatic character set
     */
    public static FileOpenInfo create (File f)
    {
        // The same as create(f, null).
        return new FileOpenInfo (f, null);
    }

    /** Opening a file with the given character set, null for automatic
     */
    public static FileOpenInfo create (File f, String charset)
    {
        return new FileOpenInfo (f, charset);
    }

    public File getFile ()
    {
        return file;
    }

    public String getCharset ()
    {
        return charset;
    }

}
