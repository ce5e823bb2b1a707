/*
 * Accepts in a file chooser whatever LinkFileFilter accepts, plus game files recognized by
 * SGFFile.getFileType, and reports a description that lists the accepted types.
 */
package alromex.gui.fileio;

import java.io.File;

import net.alromex.sgf.SGFFile;

/** File filter that shows only SGF and similar files */
public class GameFilter extends LinkFileFilter
{

    /**
     * When false, only type-0 files pass and the shorter description is used.
     */
    private boolean allowROnly = true;
    private String desc = "GO files (*.sgf,*.gw2,*.mfg,*.ugi,*.ngf,*.gib)";
    private String descRW = "GO files (*.sgf,*.gw2,*.mfg)";

    public GameFilter ()
    {
    }

    public GameFilter (boolean allowReadonly)
    {
        allowROnly = allowReadonly;
    }

    public boolean accept (File f)
    {
        if (super.accept (f))
            return true;
        int t = SGFFile.getFileType (f);
        // Type -1 is rejected and type 0 is always accepted; any other type passes only if
        // allowROnly is true.
        if (t == -1)
            return false;
        if (t == 0)
            return true;
        return allowROnly;
    }

    public String getDescription ()
    {
        return allowROnly ? desc : descRW;
    }

}
