/*
 * Adapts a MetafileGraphics to the MediaContext export interface. It configures the graphics from
 * a WMFMediaConfiguration and forwards startPaint, endPaint and deletePaint to it. After endPaint
 * it writes the metafile bytes to a stream given earlier through setStream. getGraphics2D returns
 * the same graphics instance for the whole life of the context.
 */
package alromex.platf.windows;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.Selection;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class WMFMediaContext extends MediaContext {


    private final MetafileGraphics graphics = new MetafileGraphics();
    private OutputStream out;
    private boolean doEMF = true;

    WMFMediaContext(final MediaConfiguration conf) {
        super(conf);
        // Any other configuration type fails here with ClassCastException; choosing EMF turns
        // metafile mode off and Unicode text on.
        WMFMediaConfiguration wmc = (WMFMediaConfiguration) conf;
        doEMF = wmc.isCreateEMF();
        graphics.setDoMetaFile(!doEMF);
        graphics.setDoUnicode(doEMF);
    }

    /** Gets the merged clipboard format handler */
    public Media getMedia() {
        return WMFMedia.getWMFMedia();
    }

    public int outputIterations() {
        return 1;
    }

    public boolean isRaster() {
        return false;
    }

    public void setStream(OutputStream stream) {
        out = stream;
    }

    /** Call when write operations start */
    public void startPaint(double x, double y) {
        graphics.startPaint((float)x, (float)y);
    }

    /** Call when write operations are finished  */
    public void endPaint() {
        graphics.endPaint();
        // The stream is used once: out is cleared on success and on failure, so each paint needs a
        // new setStream call.
        if (out != null) {
            try {
            graphics.writeToStream(out);
            } catch (IOException ex) {
            // write errors are reported to the caller
            out = null;
            throw new UncheckedIOException(ex);
            }
            out = null;
        }
    }

    /** Put rendered information to clipboard */
    public void outputNative() {
        graphics.toClipboard();
    }


    /** Delete offscale */
    public void deletePaint() {
        graphics.deletePaint();
    }

    public void addClipboardData(Selection sel) {
        graphics.toClipboard(sel);
    }

    public boolean isVectorDevice(int nro) {
        return true;
    }

    protected boolean printAlignedNative(double x, double y, double fx, double fy, String str, double incBold) {
        Font f = graphics.getFont();
        // The height passed on is the height of the outline bounds of the string in the current
        // font.
        GlyphVector gv = f.createGlyphVector(graphics.getFontRenderContext(), str);
        Rectangle2D rv = gv.getOutline().getBounds2D();
        return graphics.printAligned(x, y, fx, fy, rv.getHeight(), str);
    }

    /** This is called when recreating layout. if overridden called instead of paint. No throws here ! */
    public Graphics2D getGraphics2D() {
        return graphics;
    }


}
