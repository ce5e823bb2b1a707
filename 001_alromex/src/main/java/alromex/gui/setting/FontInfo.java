package alromex.gui.setting;

import java.awt.Font;
import java.awt.geom.AffineTransform;

/**
 * A font of a typography together with the data the exports need: the font slot it fills
 * (see MediaConfiguration.isNativeFont) and the horizontal compression used for wide texts.
 * <p>
 * The size of the font of a typography setting is relative: derive(size) multiplies it by the
 * size of the output, so a relative size of 1 gives a font of exactly that size.
 * Instances are not changed; derive returns a new object.
 */
public class FontInfo {

    /** Font slots, the index used by MediaConfiguration for native fonts. */
    public static final int ID_MOVE = 0;
    /**
     * The slots are consecutive indices from 0 to 7.
     */
    public static final int ID_MOVE_10 = 1;
    public static final int ID_MOVE_100 = 2;
    public static final int ID_MOVE_200 = 3;
    public static final int ID_LABEL = 4;
    public static final int ID_COORDINATE = 5;
    public static final int ID_TITLE = 6;
    public static final int ID_EXCEPTION = 7;

    /** Size of a relative typography font that stands for 100% (as FontChooser shows it). */
    static final float RELATIVE_BASE = 10f;

    private final Font font;

    private final int id;

    /** Horizontal scale factor, 1 for an uncompressed font. */
    private final double compression;

    public FontInfo(Font font, int id, double compression) {
        this.font = font;
        this.id = id;
        this.compression = compression;
    }

    /** FontInfo of a relative font of a typography setting: size RELATIVE_BASE becomes 1. */
    static FontInfo fromSetting(Font f, int id, double compression) {
        // A setting of 12 pt becomes size 1.2. With an output size of 20, derive(20) then gives
        // 24.
        return new FontInfo(f.deriveFont(f.getSize2D() / RELATIVE_BASE), id, compression);
    }

    public Font getFont() {
        return font;
    }

    public int getId() {
        return id;
    }

    public double getCompression() {
        return compression;
    }

    /**
     * @param size output size; the font size becomes size times the current font size.
     * @return font of the new size, same slot and compression.
     */
    public FontInfo derive(double size) {
        // The size multiplies the stored size. For example, 1.2 at size 20 gives 24.
        return new FontInfo(font.deriveFont((float) (size * font.getSize2D())), id, compression);
    }

    /**
     * Like derive(double), with the font narrowed horizontally by the factor compress
     * (1 leaves the width as it is, 0.8 makes it 80% wide).
     */
    public FontInfo derive(double size, double compress) {
        // Example: a stored size of 1.2, size 20 and compress 0.8 give a 24-point font drawn 80%
        // wide.
        Font f = font.deriveFont((float) (size * font.getSize2D()));
        // A factor of exactly 1 adds no transform, so an uncompressed font stays untransformed.
        if (compress != 1) {
            f = f.deriveFont(AffineTransform.getScaleInstance(compress, 1));
        }
        // The stored compression stays as it was. The narrowing is only in the font itself.
        return new FontInfo(f, id, compression);
    }
}
