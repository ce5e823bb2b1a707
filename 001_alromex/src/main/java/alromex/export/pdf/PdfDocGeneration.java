package alromex.export.pdf;

import alromex.export.ExportConfiguration;
import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * PDF document export: the comments as paragraphs, the diagrams as embedded drawings of the PDF
 * media. Not listed in MediaFactory.getExportGeneration().
 */
public class PdfDocGeneration extends ExportGeneration {
    private static PdfDocGeneration generation;

    /**
     * Media that can hold the diagrams, created on first use.
     */
    private Media[] media;

    /**
     * Returns the only instance, creating and registering it on the first call.
     */
    public static synchronized ExportGeneration getPdfDocGeneration() {
        if (generation == null) {
            generation = new PdfDocGeneration();
        }
        return generation;
    }

    private PdfDocGeneration() {
        init(new PdfDocConfiguration(0));
    }

    @Override
    public String getId() {
        return "PDFDoc";
    }

    @Override
    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "PDFTEXT_CONF_DEF_CAP");
    }

    @Override
    public BaseDialogContent getConfigurationPanel() {
        return new PdfDocGenerationPanel();
    }

    @Override
    public ExportContext getContext(ExportConfiguration conf) {
        return new PdfDocContext((PdfDocConfiguration) conf);
    }

    /**
     * The diagrams are embedded as drawings of the PDF media only.
     */
    @Override
    public Media[] getExportMedia() {
        if (media == null) {
            media = new Media[] { PdfMedia.getPdfDrawMedia() };
        }
        return media;
    }
}
