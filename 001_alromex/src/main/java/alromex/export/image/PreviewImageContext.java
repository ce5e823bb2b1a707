package alromex.export.image;

import alromex.export.Media;
import alromex.export.ps.PSMediaContext;
import alromex.export.ps.PSPathGraphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Set;

/**
 * Raster pass of a PostScript export: paints the same board into an image that becomes the TIFF
 * preview of the EPS file. When the PostScript pass has recorded its colors, the image gets a
 * palette of just those colors and white.
 */
public class PreviewImageContext extends ImageMediaContext {

    /**
     * Its graphics supplies the colors for the palette in createImage.
     */
    private final PSMediaContext parent;
    private final Media media;

    /**
     * @param conf settings of the preview image
     * @param parent the PostScript context whose board is previewed
     * @param media the media reported by this context (the PostScript media)
     * @param useAlpha true for a transparent background
     */
    public PreviewImageContext(PreviewImageMediaConfiguration conf, PSMediaContext parent,
            Media media, boolean useAlpha) {
        super(conf);
        this.parent = parent;
        this.media = media;
        // With alpha the superclass's color model is kept; without it, RGB.
        setUseAlpha(useAlpha);
        if (!useAlpha) {
            setColorModel(BufferedImage.TYPE_INT_RGB);
        }
    }

    @Override
    public Media getMedia() {
        return media;
    }

    /**
     * Creates an indexed image from the colors the PostScript pass used; without them, or with
     * more than a palette holds, or with alpha, the plain image of the superclass.
     */
    @Override
    protected BufferedImage createImage(int x, int y, int colorModel) {
        Set<Color> colors = null;
        // Colors are known only when the parent draws with a PSPathGraphics that returns a set.
        Graphics2D pg = parent.getGraphics2D();
        if (pg instanceof PSPathGraphics) {
            colors = ((PSPathGraphics) pg).getUsedColors();
        }
        // 255 colors plus white make 256 entries, the most an 8-bit palette holds.
        if (isUseAlpha() || colors == null || colors.size() > 255) {
            return super.createImage(x, y, colorModel);
        }
        // Three used colors give four entries: white at 0, then the colors in the set's iteration
        // order at 1 to 3.
        int size = colors.size() + 1;
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        // entry 0 is the white background
        r[0] = g[0] = b[0] = (byte) 0xff;
        int ct = 1;
        for (Color c : colors) {
            r[ct] = (byte) c.getRed();
            g[ct] = (byte) c.getGreen();
            b[ct] = (byte) c.getBlue();
            ct++;
        }
        // Eight bits per pixel index, with size entries from the three arrays.
        IndexColorModel icm = new IndexColorModel(8, size, r, g, b);
        return new BufferedImage(x, y, BufferedImage.TYPE_BYTE_INDEXED, icm);
    }
}
