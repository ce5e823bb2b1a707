package alromex.gui.fileio;

import alromex.gui.FileOperations;

import java.io.File;

/** Base of the file filters of the file choosers: folders and shell links
 * are always accepted, so the user can move through them. Subclasses add the
 * files they show and describe them.
 */
public abstract class LinkFileFilter extends javax.swing.filechooser.FileFilter
{

    public boolean accept (File f)
    {
        // A null file is refused before isDirectory is called on it.
        if (f == null)
            return false;
        return f.isDirectory () || FileOperations.isLinkType (f);
    }

}
