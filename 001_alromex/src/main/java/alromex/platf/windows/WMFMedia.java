package alromex.platf.windows;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/** Windows metafile media: enhanced metafiles (or metafile compatible ones)
 * to the clipboard and to files, drawn by the native metafile device.
 */
public class WMFMedia extends Media {

    /**
     * The single instance, set once by getWMFMedia.
     */
    private static WMFMedia wmfMedia;

    /**
     * Private, so getWMFMedia is the only way to get the media.
     */
    private WMFMedia() {
    }

    /** Gets the metafile media, created and registered on first use */
    public static synchronized Media getWMFMedia() {
        // Synchronized, so two threads cannot create and register two instances.
        if (wmfMedia == null) {
            // assigned before init, the configurations ask for their media
            wmfMedia = new WMFMedia();
            wmfMedia.init(new WMFMediaConfiguration(0));
        }
        return wmfMedia;
    }

    public MediaContext createContext(MediaConfiguration c) {
        return new WMFMediaContext(c);
    }

    public BaseDialogContent getConfigurationPanel() {
        return new WMFMediaPanel();
    }

    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "WMF_MEDIA_NAME");
    }

    public String getId() {
        return "WMF";
    }

    /** Clipboard data goes with the other formats, files are written as streams */
    public int getOutputOptions() {
        // Output goes to streams only.
        return OUTPUT_STREAM;
    }

    /** Text is written with the fonts of this computer when possible */
    public boolean isNativeFontSupport() {
        return true;
    }
}
