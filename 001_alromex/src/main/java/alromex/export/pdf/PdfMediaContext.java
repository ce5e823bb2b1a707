package alromex.export.pdf;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;

import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * A context that holds state for one drawing of the PDF export, written by a PdfExportConvert:
 * either a drawing document of its own (a zip file, or the flat XML of a drawing embedded in a
 * document text) or, after startEmbed, a drawing group written straight into the content of a
 * document that is being written.
 */
public class PdfMediaContext extends MediaContext {
    private OutputStream out;
    private PdfExportConvert conv;
    private PdfPathGraphics g;
    /** True if the drawing goes into the content of another converter's document. */
    private boolean embed;

    public PdfMediaContext(MediaConfiguration conf) {
        super(conf);
    }

    /**
     * Supports insideOOWrites: the drawing is embedded in a document text and so is written as
     * flat XML instead of a zip file.
     */
    @Override
    public boolean supportsOption(String key) {
        if (OPTION_INSIDE_OOWRITE.equals(key))
            return true;
        return super.supportsOption(key);
    }

    @Override
    public Media getMedia() {
        return PdfMedia.getPdfDrawMedia();
    }

    /**
     * The drawings are vector graphics.
     */
    @Override
    public boolean isRaster() {
        return false;
    }

    /**
     * Sets the stream for the next drawing document.
     */
    @Override
    public void setStream(OutputStream stream) {
        out = stream;
    }

    /**
     * Makes the following paint write a drawing group into the current output of the given
     * converter, instead of a document of its own.
     * 
     * @param c the converter of the document the drawing becomes part of
     * @param gg the graphics that draws through c
     */
    public void startEmbed(PdfExportConvert c, PdfPathGraphics gg) {
        conv = c;
        g = gg;
        embed = true;
    }

    /**
     * Starts the drawing, writing to a memory buffer if no output stream has been set.
     */
    @Override
    public void startPaint(double x, double y) {
        PdfMediaConfiguration conf = (PdfMediaConfiguration) getConfiguration();
        if (embed) {
            conv.startEmbedDrawing(x, y, conf);
            return;
        }
        if (out == null)
            out = new ByteArrayOutputStream();
        int org = (getOption(OPTION_INSIDE_OOWRITE) != null) ? PdfBase.OO_XML : PdfBase.OO_ZIP;
        conv = new PdfExportConvert(PdfBase.OO_DRAW, org, out);
        g = new PdfPathGraphics(conv, this);
        conv.startDrawing(x, y, conf);
    }

    @Override
    public Graphics2D getGraphics2D() {
        return g;
    }

    /**
     * Ends the drawing; a document of its own is completed and written to the stream.
     */
    @Override
    public void endPaint() {
        if (embed)
            conv.endEmbedDrawing();
        else
            conv.endDrawing();
    }

    /**
     * Releases the finished document; the next document needs a new stream.
     */
    @Override
    public void deletePaint() {
        if (!embed) {
            conv = null;
            g = null;
            out = null;
        }
    }

    /**
     * Text is written as text frames of the drawing.
     */
    @Override
    protected boolean printAlignedNative(double x, double y, double fx, double fy, String str,
            double incBold) {
        return g.printAligned(x, y, fx, fy, str);
    }
}
