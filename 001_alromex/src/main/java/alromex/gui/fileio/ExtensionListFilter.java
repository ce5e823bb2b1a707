/*
 * Accepts in a file chooser whatever LinkFileFilter accepts, plus files whose extension
 * case-insensitively matches any entry of the given list.
 */
package alromex.gui.fileio;

import java.io.File;

import net.alromex.sgf.SGFUtil;

/** File filter accepting files from a list of extensions
 */
public class ExtensionListFilter extends LinkFileFilter
{

    String desc;
    String[] extList;

    public ExtensionListFilter (String[] extensions, String description)
    {
        super ();
        desc = description;
        extList = extensions;
    }

    public boolean accept (File f)
    {
        if (super.accept (f))
            return true;
        // A null extension matches no entry, because equalsIgnoreCase(null) is false.
        String ext = SGFUtil.getExtension (f);
        for (int ct = 0; ct < extList.length; ct++)
            if (extList[ct].equalsIgnoreCase (ext))
                return true;
        return false;
    }

    public String getDescription ()
    {
        return desc;
    }

}
