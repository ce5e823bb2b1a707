package alromex.export.ps;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

import java.awt.datatransfer.DataFlavor;

/**
 * Encapsulated PostScript files, optionally with a TIFF preview.
 */
public class PSMedia extends Media {

    /**
     * Clipboard flavor of EPS data; the data is handed over as an InputStream.
     */
    public static DataFlavor epsFlavor = new DataFlavor("application/postscript", "Encapsulated PostScript");

    /**
     * Created only by getPSMedia.
     */
    private static PSMedia media;

    /**
     * Returns the only instance, creating and registering it on the first call.
     */
    public static synchronized Media getPSMedia() {
        // The method is synchronized so two threads cannot create two instances.
        if (media == null) {
            media = new PSMedia();
        }
        return media;
    }

    private PSMedia() {
        init(new PSMediaConfiguration(0));
    }

    public MediaContext createContext(MediaConfiguration c) {
        // The configuration has to be a PSMediaConfiguration; any other one throws
        // ClassCastException.
        return new PSMediaContext((PSMediaConfiguration) c);
    }

    public BaseDialogContent getConfigurationPanel() {
        return new PSMediaPanel();
    }

    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "PS_CONF_DEF_CAP");
    }

    public String getId() {
        return "EPS";
    }

    /**
     * The EPS file is written to the stream given by setStream.
     */
    public int getOutputOptions() {
        return OUTPUT_STREAM;
    }

    /**
     * Text can be written with the PostScript fonts of the printer (PSPathGraphics.printAligned).
     */
    public boolean isNativeFontSupport() {
        return true;
    }

    /**
     * Native text keeps the horizontal compression of the font transform.
     */
    public boolean isNativeFontCompressSupport() {
        return true;
    }
}
