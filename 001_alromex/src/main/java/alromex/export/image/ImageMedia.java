package alromex.export.image;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * Bitmap images: PNG files and images on the clipboard.
 */
public class ImageMedia extends Media {

    /**
     * Set once, under the class lock of getImageMedia.
     */
    private static ImageMedia media;

    /**
     * Returns the only instance, creating and registering it on the first call.
     */
    public static synchronized Media getImageMedia() {
        if (media == null) {
            media = new ImageMedia();
        }
        return media;
    }

    private ImageMedia() {
        // The media starts with the configuration of index 0.
        init(new ImageMediaConfiguration(0));
    }

    @Override
    public MediaContext createContext(MediaConfiguration c) {
        // No cast here: any MediaConfiguration is passed on to the context.
        return new ImageMediaContext(c);
    }

    @Override
    public BaseDialogContent getConfigurationPanel() {
        return new ImageMediaPanel();
    }

    @Override
    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "BITMAP_CONF_DEF_CAP");
    }

    @Override
    public String getId() {
        return "Image";
    }

    /**
     * The image is kept for the clipboard (getImage) and written as PNG to a stream when one is
     * set.
     */
    @Override
    public int getOutputOptions() {
        return OUTPUT_IMAGE | OUTPUT_STREAM;
    }
}
