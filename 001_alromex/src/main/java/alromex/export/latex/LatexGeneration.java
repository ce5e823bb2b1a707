package alromex.export.latex;

import alromex.export.ExportConfiguration;
import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.image.ImageMedia;
import alromex.export.ps.PSMedia;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * LaTeX export: one .tex file with the comments; diagrams are written as LaTeX text or included
 * as graphic files.
 */
public class LatexGeneration extends ExportGeneration {
    /**
     * Set once, under the class lock of getLatexGeneration.
     */
    private static LatexGeneration generation;

    /**
     * Media that can hold the diagrams, created on first use.
     */
    private Media[] media;

    /**
     * Returns the only instance, creating and registering it on the first call.
     */
    public static synchronized ExportGeneration getLatexGeneration() {
        if (generation == null) {
            generation = new LatexGeneration();
        }
        return generation;
    }

    private LatexGeneration() {
        // The instance starts with the configuration of index 0.
        init(new LatexConfiguration(0));
    }

    @Override
    public String getId() {
        return "LaTeX";
    }

    @Override
    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "LATEX_CONF_DEF_CAP");
    }

    @Override
    public BaseDialogContent getConfigurationPanel() {
        return new LatexGenerationPanel();
    }

    @Override
    public ExportContext getContext(ExportConfiguration conf) {
        // The cast fails with a ClassCastException for a configuration of another export.
        return new LatexContext((LatexConfiguration) conf);
    }

    /**
     * LaTeX diagrams go into the document itself; EPS (latex) and PNG (pdflatex) are included
     * with \includegraphics.
     */
    @Override
    public Media[] getExportMedia() {
        // Not locked, but any racing build holds the same media instances, since their getters are
        // synchronized.
        if (media == null) {
            media = new Media[] { LatexMedia.getLatexMedia(), PSMedia.getPSMedia(),
                    ImageMedia.getImageMedia() };
        }
        return media;
    }
}
