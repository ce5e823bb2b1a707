package alromex.gui.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Oversampled image for smooth (anti-aliased) raster drawing. Drawing goes through getGraphics()
 * in the coordinates of the final image, onto a raster mult times larger in each direction.
 * getLowPassImage() averages each mult x mult block into one pixel, and drawImage draws the
 * result in the final size.
 * <p>
 * getWidth() and getHeight() tell the size of the oversampled raster, also for the averaged
 * result, so a cached result can be compared with the size a new drawing would need.
 */
public class LowPassImage {
    /** Final size in pixels */
    private final int width;
    private final int height;
    private final int mult;
    /** Oversampled raster, or the final raster once averaged */
    private final BufferedImage image;

    /**
     * @param width final width in pixels
     * @param height final height in pixels
     * @param imageType BufferedImage type, e.g. BufferedImage.TYPE_INT_ARGB
     * @param mult oversampling factor
     */
    public LowPassImage(int width, int height, int imageType, int mult) {
        // The raster is mult times the final size in each direction, e.g. 100 x 50 with mult 4
        // gives 400 x 200 pixels.
        this(width, height, mult, new BufferedImage(width * mult, height * mult, imageType));
    }

    private LowPassImage(int width, int height, int mult, BufferedImage image) {
        this.width = width;
        this.height = height;
        this.mult = mult;
        this.image = image;
    }

    /**
     * Graphics for drawing in final image coordinates; the caller disposes it.
     */
    public Graphics2D getGraphics() {
        Graphics2D g = image.createGraphics();
        // Scaling by mult lets callers draw in final coordinates onto the larger raster.
        g.scale(mult, mult);
        return g;
    }

    /** Width of the oversampled raster */
    public int getWidth() {
        return width * mult;
    }

    /** Height of the oversampled raster */
    public int getHeight() {
        return height * mult;
    }

    /**
     * Gets the image averaged to the final size. Colours are averaged weighted by their alpha, so
     * transparent samples do not darken the edges.
     */
    public LowPassImage getLowPassImage() {
        // A raster already at the final size needs no averaging; this covers mult 1 and images
        // that are already averaged.
        if (image.getWidth() == width && image.getHeight() == height) {
            return this;
        }
        int sw = image.getWidth();
        int[] src = image.getRGB(0, 0, sw, image.getHeight(), null, 0, sw);
        int[] dst = new int[width * height];
        int n = mult * mult;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                long a = 0, r = 0, gr = 0, b = 0;
                for (int dy = 0; dy < mult; dy++) {
                    int row = (y * mult + dy) * sw + x * mult;
                    for (int dx = 0; dx < mult; dx++) {
                        int p = src[row + dx];
                        // Each colour is weighted by its alpha, so fully transparent samples add
                        // nothing to the colour.
                        int pa = p >>> 24;
                        a += pa;
                        r += pa * ((p >> 16) & 0xff);
                        gr += pa * ((p >> 8) & 0xff);
                        b += pa * (p & 0xff);
                    }
                }
                // Where all samples are transparent the pixel stays 0, fully transparent, and
                // there is no division by zero.
                if (a > 0) {
                    // Alpha is the rounded mean over all n samples, colour the alpha-weighted
                    // mean; e.g. with mult 2, alphas 255, 255, 0, 0 give (510 + 2) / 4 = 128.
                    dst[y * width + x] = (int) ((a + n / 2) / n) << 24 | (int) (r / a) << 16
                            | (int) (gr / a) << 8 | (int) (b / a);
                }
            }
        }
        BufferedImage res = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        res.setRGB(0, 0, width, height, dst, 0, width);
        // The result keeps mult, so getWidth and getHeight still report the oversampled size.
        return new LowPassImage(width, height, mult, res);
    }

    /**
     * Draws the image at the origin of g in the final size.
     */
    public void drawImage(Graphics2D g) {
        if (image.getWidth() == width && image.getHeight() == height) {
            g.drawImage(image, 0, 0, null);
        } else {
            // The interpolation hint is restored afterwards, unless g had none set.
            Object old = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            if (old != null) {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, old);
            }
        }
    }
}
