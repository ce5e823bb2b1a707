/*
 * Renders a picture as Encapsulated PostScript, with an optional TIFF preview. Painting runs in
 * one or two passes. Pass 0 draws through PSPathGraphics into an in-memory PostScript buffer, and
 * when a preview is wanted, pass 1 draws through a raster preview context. endComposedPaint then
 * writes to the target stream either the bare PostScript or a binary header followed by the
 * PostScript and the TIFF image. The target stream must be set before painting, either by
 * setStream or by the fallback in startPaint, because the PostScript buffer is created there.
 */
package alromex.export.ps;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.export.image.PreviewImageContext;
import alromex.export.image.PreviewImageMediaConfiguration;
import alromex.export.ps.tiff.TIFFEncodeParam;
import alromex.export.ps.tiff.TIFFImageEncoder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

import net.alromex.sgf.SGFUtil;

public class PSMediaContext extends MediaContext {

    private PSPathGraphics g;
    private PSExportConvert conv;
    private OutputStream out;
    private OutputStream psOut;

    /**
     * Copied from the configuration at construction, so later changes to the configuration don't
     * affect this context.
     */
    private boolean generatePreview = true;
    private PreviewImageMediaConfiguration imageConf;
    private PreviewImageContext imageContext;
    /**
     * Passed to PSPathGraphics. It is created only when a preview is generated and stays null
     * otherwise.
     */
    private HashSet<Color> colors;
    
    /**
     * Creates a new instance of PSMediaContext
     */
    PSMediaContext(PSMediaConfiguration conf) {
        super(conf);
        this.generatePreview = conf.isMakePreview();
    }

    public int outputIterations() {
        if (generatePreview) {
            return 2;
        } else {
            return 1;
        }
    }

    public MediaContext getIterationContext() {
        if (getOutputIteration() == 0) {
            return this;
        } else {
            // The preview context is built once, on the first request for pass 1, and then reused.
            // Because it now exists, endComposedPaint adds the preview to the output.
            if (imageContext == null) {
                imageConf = new PreviewImageMediaConfiguration();
                imageContext = new PreviewImageContext(imageConf, this,
                    getMedia(), false);
            }
            return imageContext;
        }
    }

    /**
     * For storing the result in the specified stream.
     * Call this method before calling startPaint().
     * @param stream the stream to store the result into.
     */
    public void setStream(OutputStream stream) {
        out = stream;

        // The PostScript goes to a memory buffer instead of straight to out, because with a
        // preview its length must be written in the header that comes before it.
        psOut = new ByteArrayOutputStream(40000);
    }

    /**
     * Retrieves the Media instance.
     * @return The Media instance that created this object.
     */
    public Media getMedia() {
        return PSMedia.getPSMedia();
    }

    public boolean isRaster() {
        return getOutputIteration() == 1;
    }

    public void startPaint(double x, double y) {
        // When the caller set no stream, a memory stream is used, and addClipboardData later reads
        // it back.
        if (out == null) {
            setStream(new ByteArrayOutputStream(50000));
        }

        conv = new PSExportConvert(psOut);
        if (generatePreview) {
            colors = new HashSet<Color>();
        }
        g = new PSPathGraphics(conv, colors, this);
        
        getBoardMetrics();
        conv.startDoc(x, y);
    }

    /**
     * Returns a graphics context that can be used to paint on the
     * selected medium. New calls of this method should return
     * the same graphics context until startPaint or next endPaint
     * is called.
     * @return The paint graphics context.
     */
    public Graphics2D getGraphics2D() {
        return g;
    }

    /** Ends painting.
     */
    public void endPaint() {
        conv.endDoc();
    }

    private byte[] int2bytearr(int value) {
        byte[] val = new byte[4];
        for(int i=0; i<4; i++) {
            // Little-endian: byte i holds bits 8i to 8i+7, so 300 becomes {44, 1, 0, 0}.
            val[i] = (byte) (0xff&(value >> (8*i)));
        }
        return val;
    }

    public void endComposedPaint() {
        try {
            byte[] eps = ((ByteArrayOutputStream) psOut).toByteArray();
            if (imageContext != null) {
                RenderedImage image = imageContext.getImage();
                ByteArrayOutputStream imageOut = new ByteArrayOutputStream(10000);
                TIFFEncodeParam param = new TIFFEncodeParam();
                // PackBits compression
                param.setCompression(32773);
                TIFFImageEncoder enc = new TIFFImageEncoder(imageOut, param);
                enc.encode(image);
                byte[] imageBytes = imageOut.toByteArray();

                // Binary EPS header followed by the PostScript and the TIFF preview
                int hdrLen = 30;
                out.write(new byte[] { -59, -48, -45, -58 });
                out.write(int2bytearr(hdrLen));
                out.write(int2bytearr(eps.length));
                // These two fields are written as zero.
                out.write(int2bytearr(0));
                out.write(int2bytearr(0));
                out.write(int2bytearr(hdrLen + eps.length));
                out.write(int2bytearr(imageBytes.length));
                out.write(new byte[] { -1, -1 });
                out.write(eps);
                out.write(imageBytes);
            } else {
                out.write(eps);
            }
        } catch (IOException e) {
            // A write failure is only logged. The caller gets no exception, and out may hold a
            // partial file.
            SGFUtil.logInternal("", e);
        }
    }

    public void addClipboardData(Selection sel) {
        // This works only when out is a ByteArrayOutputStream, such as the one startPaint creates
        // when no stream was set. That stream then holds the full output of endComposedPaint.
        byte[] eps = ((ByteArrayOutputStream) out).toByteArray();
        sel.addFlavor(PSMedia.epsFlavor, new ByteArrayInputStream(eps));
    }

    public void deletePaint() {
    	if (imageContext != null) {
    		imageContext.deletePaint();
    	}
    }

    protected boolean printAlignedNative(double x, double y,
            double fx, double fy, String text, double incBold) {
        // The incBold argument is not passed on to the graphics.
        return g.printAligned(x, y, fx, fy, text);
    }
}
