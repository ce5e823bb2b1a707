/*
 * Paints a board into an in-memory BufferedImage and, when an output stream has been set, encodes
 * that image as PNG. startPaint creates the image and a Graphics2D with antialiasing off. Painting
 * then moves through setPaintPhase, which turns smoothing on per phase and uses the
 * ImageMediaConfiguration flags for stones and text. endPaint disposes the graphics and writes the
 * stream. The image stays available to getImage and addClipboardData until deletePaint drops it.
 */
package alromex.export.image;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.Selection;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import net.alromex.sgf.SGFUtil;

public class ImageMediaContext extends MediaContext {

    private Graphics2D g;
    private BufferedImage image;
    /**
     * BufferedImage type constant passed to createImage. A change affects only images created by
     * later startPaint calls.
     */
    private int colorModel = BufferedImage.TYPE_4BYTE_ABGR;
    private OutputStream outStream;
    /**
     * When true, the cleared background is fully transparent white instead of opaque white.
     */
    private boolean useAlpha = false;

    ImageMediaContext(MediaConfiguration conf) {
        super(conf);
    }

    protected ImageMediaContext(ImageMediaConfiguration conf) {
        super(conf);
    }

    @Override
    public Media getMedia() {
        return ImageMedia.getImageMedia();
    }

    @Override
    public RenderedImage getImage() {
        return image;
    }

    @Override
    public void setStream(OutputStream stream) {
        outStream = stream;
    }

    /**
     * Create the graphics image.
     * @param x the width of the image
     * @param y height of the image
     * @param colorModel the color type of the image
     * @return object of the image
     */
    protected BufferedImage createImage(int x, int y, int colorModel) {
        return new BufferedImage(x, y, colorModel);
    }

    @Override
    public void startPaint(double x, double y) {
        // single-move images get a one pixel margin on each side
        int extra = getBoardMetrics().isSingleMove() ? 1 : 0;
        // Sizes are rounded up so a fractional board fits. For example, x = 100.2 on a single-move
        // board gives ceil(102.2) = 103 pixels.
        int ix = (int) Math.ceil(x + 2 * extra);
        int iy = (int) Math.ceil(y + 2 * extra);
        image = createImage(ix, iy, colorModel);
        g = (Graphics2D) image.getGraphics();
        if (extra > 0) {
            // Moving the origin lets the painting code draw from (0,0) while the margin stays
            // blank.
            g.translate(extra, extra);
        }
        // The previous background colour is restored after the fill, so only this initial clear
        // uses the export background.
        Color bg = g.getBackground();
        if (useAlpha) {
            g.setBackground(new Color(0xff, 0xff, 0xff, 0x00));
        } else {
            g.setBackground(new Color(0xff, 0xff, 0xff));
        }
        // Coordinates start at -extra because of the translate, so this clears the whole image
        // including the margin.
        g.clearRect(-extra, -extra, ix, iy);
        g.setBackground(bg);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Everything starts unsmoothed; setPaintPhase enables antialiasing only for the phases
        // that want it.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
    }

    @Override
    public void setPaintPhase(int phase) {
        ImageMediaConfiguration conf = (ImageMediaConfiguration) getConfiguration();
        // Hints change only when the phase differs from the one last recorded. super.setPaintPhase
        // runs afterwards, so this comparison still sees the old phase.
        if (phase != getPaintPhase()) {
            // Only the bits under PAINT_MASK pick the case, so extra flag bits in phase do not
            // change which hints apply.
            switch (phase & PAINT_MASK) {
                // Board and grid lines are always antialiased, with pure stroke control so the
                // line geometry is not adjusted to pixels.
                case PAINT_BOARD:
                    // no break
                case PAINT_LINES:
                    g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    break;
                case PAINT_STONE:
                    if (conf.isAntialiasMoves()) {
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    } else {
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                    }
                    break;
                case PAINT_TEXT:
                    if (conf.isAntialiasText()) {
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                    } else {
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                    }
                    break;
                default:
                    // An unknown phase is logged and falls back to unsmoothed drawing.
                    SGFUtil.printLog("Undefined paintphase in image " + phase);
                    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }
        super.setPaintPhase(phase);
    }

    @Override
    public Graphics2D getGraphics2D() {
        return g;
    }

    @Override
    public void endPaint() {
        // The graphics is released and cleared here, so getGraphics2D returns null until the next
        // startPaint.
        g.dispose();
        g = null;
        if (outStream != null) {
            try {
                // With no stream set, the image is only kept in memory, for example for the
                // clipboard.
                ImageIO.write(image, "png", outStream);
            } catch (IOException ex) {
                SGFUtil.printLog("Writing PNG image failed: " + ex);
                // Rethrown unchecked because endPaint declares no checked exceptions; the image
                // itself is kept.
                throw new UncheckedIOException(ex);
            }
        }
    }

    @Override
    public void addClipboardData(Selection sel) {
        sel.addFlavor(DataFlavor.imageFlavor, image);
    }

    @Override
    public void deletePaint() {
        image = null;
    }

    /**
     * @return the colorModel
     */
    public int getColorModel() {
        return colorModel;
    }

    /**
     * @param colorModel the colorModel to set
     */
    public void setColorModel(int colorModel) {
        this.colorModel = colorModel;
    }

    /**
     * @return the useAlpha
     */
    public boolean isUseAlpha() {
        return useAlpha;
    }

    /**
     * @param useAlpha the useAlpha to set
     */
    public void setUseAlpha(boolean useAlpha) {
        this.useAlpha = useAlpha;
    }
}
