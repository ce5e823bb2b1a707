package alromex.export.pdf;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.FontExportSelector;

/**
 * Drawings of the PDF export, also the diagrams of PDF document texts. PdfExportConvert writes
 * them as OpenDocument drawings.
 */
public class PdfMedia extends Media {

    private static PdfMedia media;

    /**
     * Returns the only instance, creating and registering it on the first call.
     */
    public static synchronized Media getPdfDrawMedia() {
        if (media == null) {
            media = new PdfMedia();
        }
        return media;
    }

    private PdfMedia() {
        init(new PdfMediaConfiguration(0));
    }

    @Override
    public MediaContext createContext(MediaConfiguration c) {
        return new PdfMediaContext(c);
    }

    /**
     * The drawing has only font options.
     */
    @Override
    public BaseDialogContent getConfigurationPanel() {
        return new FontExportSelector();
    }

    @Override
    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "PDF_CONF_DEF_CAP");
    }

    @Override
    public String getId() {
        return "PDF";
    }

    /**
     * The document is written to the stream given by setStream.
     */
    @Override
    public int getOutputOptions() {
        return OUTPUT_STREAM;
    }

    /**
     * Text can be written as text frames (PdfPathGraphics.printAligned).
     */
    @Override
    public boolean isNativeFontSupport() {
        return true;
    }

    /**
     * The text style keeps the horizontal compression of the font transform.
     */
    @Override
    public boolean isNativeFontCompressSupport() {
        return true;
    }
}
