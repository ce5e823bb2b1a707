/*
 * Supplies a file chooser with an icon, name and type description for files that
 * SGFFile.getFileType recognizes, and returns null for other files, so the chooser falls back to
 * its default view.
 */
package alromex.gui.fileio;

import alromex.gui.GuiUtil;
import alromex.gui.Utilities;

import java.io.File;

import javax.swing.Icon;

import net.alromex.sgf.SGFFile;

/** This class is used to recognize SGF files and show name,description and icon
 * for them */
public class SGFView extends javax.swing.filechooser.FileView
{

    public String getDescription (File f)
    {
        // Both branches return null, so the description always falls back to the chooser's
        // default.
        if (showFile (f))
        {
            return null;
        }
        return null;
    }

    public Icon getIcon (File f)
    {
        if (showFile (f))
            return GuiUtil.getSGfIconSmall ();
        return null;
    }

    public String getName (File f)
    {
        if (showFile (f))
        {
            return f.getName ();
        }
        return null;
    }

    public String getTypeDescription (File f)
    {
        int type = SGFFile.getFileType (f);
        // Types 0 and 1 get localized descriptions; any other type, including -1, returns null.
        switch (type)
        {
            case 0:
                return Utilities.getString ("SGF_FILE_DESCRIPTION");
            case 1:
                return Utilities.getString ("UGF_FILE_DESCRIPTION");
        }
        return null;
    }

    protected boolean showFile (File f)
    {
        // A recognized file is any file whose type is not -1; subclasses can override this test.
        return (SGFFile.getFileType (f) != -1);
    }
}
