package alromex.platf.windows;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.PathIterator;
import java.util.Arrays;
import java.util.Locale;

/** Drawing device of a Windows enhanced metafile as MetafileGraphics uses it.
 * Coordinates are device units of the metafile (0.01 mm), y growing downwards.
 * This class keeps the Java side of the device: the output flags, the
 * selected font for text checks, colour conversion and the conversion of
 * Java paths to device paths and polygons. The device calls themselves are
 * provided by the native implementation (NativeGraphics).
 */
public abstract class Metafile {

    /** Device units (0.01 mm) per point */
    private static final float POINT_TO_DEVICE = 2540f / 72f;

    /** Only records that convert to an old Windows metafile (no paths) */
    private boolean doMetaFile;
    /** Unicode text output instead of the 8 bit character set */
    private boolean doUnicode;
    /** Font selected by selectDeviceFont, null if none */
    private Font deviceFont;

    public boolean isDoMetaFile() {
        return doMetaFile;
    }

    public void setDoMetaFile(boolean metaFile) {
        doMetaFile = metaFile;
    }

    public boolean isDoUnicode() {
        return doUnicode;
    }

    public void setDoUnicode(boolean unicode) {
        doUnicode = unicode;
    }

    /** Starts a new metafile, any previous one is deleted.
     * @param width width in device units
     * @param height height in device units
     */
    public abstract void createMetafile(float width, float height);

    /** Ends recording; the metafile is ready afterwards */
    public abstract void closeMF();

    /** Releases the finished metafile */
    public abstract void deleteMF();

    /** Tells if a finished metafile is available */
    public abstract boolean isMFReady();

    /** Gets the content of the finished metafile in enhanced metafile format */
    public abstract byte[] clipboardBitsEMF();

    /** Puts a copy of the finished metafile on the system clipboard */
    public abstract void toClipboardMF();

    /** Selects the stock pen, brush and font and frees the selected objects */
    public abstract void restoreDefaultState();

    /** Selects a solid pen.
     * @param width pen width in device units, negative for no pen
     * @param color pen colour
     */
    public void selectPen(float width, Color color) {
        // Alpha is lost here: toColorRef keeps only red, green and blue.
        devicePen(width, toColorRef(color));
    }

    /** Selects a solid brush.
     * @param color fill colour, null for a hollow brush
     */
    public void selectSolidBrush(Color color) {
        // toColorRef never gives -1 because its top byte is 0, so -1 is free as the hollow-brush
        // marker.
        deviceBrush(color == null ? -1 : toColorRef(color));
    }

    /** Selects the font of the following deviceOutText calls.
     * The font size (points) is converted to device units.
     */
    public void selectDeviceFont(Font f) {
        deviceFont = f;
        // Point sizes become device units of 0.01 mm. Example: 12 pt becomes 12 * 2540 / 72, about
        // 423.3.
        deviceFont(f.getFamily(Locale.ENGLISH), f.getSize2D() * POINT_TO_DEVICE, f.isBold(), f.isItalic());
    }

    /** Sets the Windows text alignment flags (TA_ values) */
    public abstract void setTextAlign(int align);

    public void setTextColor(Color color) {
        deviceTextColor(toColorRef(color));
    }

    /** Tells how much of the string the native text output can present with
     * the selected font.
     * @return -1 if the whole string can be presented, otherwise the index of
     * the first character that cannot be
     */
    public int canPresent(String str) {
        // With no font selected nothing can be presented except the empty string.
        if (deviceFont == null) {
            return str.length() == 0 ? -1 : 0;
        }
        // canDisplayUpTo returns -1 when the font can display the whole string.
        int upTo = deviceFont.canDisplayUpTo(str);
        if (!doUnicode) {
            // without unicode output only the 8 bit (Latin-1) characters come through
            int end = upTo < 0 ? str.length() : upTo;
            for (int ct = 0; ct < end; ct++) {
                if (str.charAt(ct) > 0xFF) {
                    return ct;
                }
            }
        }
        return upTo;
    }

    public abstract void deviceMoveTo(float x, float y);

    public abstract void deviceLineTo(float x, float y);

    /** Draws an ellipse inside the rectangle with the selected pen and brush */
    public abstract void deviceEllipse(float left, float top, float right, float bottom);

    /** Draws a rectangle with the selected pen and brush */
    public abstract void deviceRectangle(float left, float top, float right, float bottom);

    /** Writes text at the point with the selected font, colour and alignment */
    public abstract void deviceOutText(String txt, float x, float y);

    /** Records the path as the current device path, used by fillPath and selectClipPath.
     * Quadratic segments are converted to cubic ones.
     */
    public void convertToWPath(PathIterator pathIter) {
        float[] c = new float[6];
        // The current point is kept because converting a quadratic segment needs its start point.
        float curX = 0, curY = 0;
        float startX = 0, startY = 0;
        beginPath();
        while (!pathIter.isDone()) {
            switch (pathIter.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    deviceMoveTo(c[0], c[1]);
                    curX = startX = c[0];
                    curY = startY = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    deviceLineTo(c[0], c[1]);
                    curX = c[0];
                    curY = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // control points of the same curve as a cubic
                    deviceBezierTo(curX + 2 * (c[0] - curX) / 3, curY + 2 * (c[1] - curY) / 3,
                            c[2] + 2 * (c[0] - c[2]) / 3, c[3] + 2 * (c[1] - c[3]) / 3,
                            c[2], c[3]);
                    curX = c[2];
                    curY = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    deviceBezierTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                    curX = c[4];
                    curY = c[5];
                    break;
                case PathIterator.SEG_CLOSE:
                    closeFigure();
                    // After a close the current point returns to the subpath start, which a
                    // following quadratic segment starts from.
                    curX = startX;
                    curY = startY;
                    break;
            }
            pathIter.next();
        }
        // Even-odd maps to the alternate fill mode; every other rule maps to winding.
        endPath(pathIter.getWindingRule() == PathIterator.WIND_EVEN_ODD);
    }

    /** Draws a flattened path as one polygon with the selected brush and pen,
     * each subpath forming a polygon of its own.
     */
    public void convertToWPolygon(PathIterator pathIter) {
        float[] c = new float[6];
        float[] xy = new float[64];
        int[] counts = new int[8];
        int points = 0;
        int polygons = 0;
        int polyStart = 0;
        while (!pathIter.isDone()) {
            int type = pathIter.currentSegment(c);
            // A move or close ends the open polygon. One with fewer than two points is dropped by
            // moving the point count back to its start.
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_CLOSE) {
                // a polygon ends; polygons need at least two points
                if (points - polyStart > 1) {
                    if (polygons == counts.length) {
                        counts = Arrays.copyOf(counts, polygons * 2);
                    }
                    counts[polygons++] = points - polyStart;
                    polyStart = points;
                } else {
                    points = polyStart;
                }
            }
            // A close adds no point. Only c[0] and c[1] are stored, so the path has to be
            // flattened already: any curve segment would add only its first control point.
            if (type != PathIterator.SEG_CLOSE) {
                // a flattened path has only straight segments
                if (2 * points + 2 > xy.length) {
                    xy = Arrays.copyOf(xy, xy.length * 2);
                }
                xy[2 * points] = c[0];
                xy[2 * points + 1] = c[1];
                points++;
            }
            pathIter.next();
        }
        // A last subpath without a close is ended here under the same two-point rule.
        if (points - polyStart > 1) {
            if (polygons == counts.length) {
                counts = Arrays.copyOf(counts, polygons + 1);
            }
            counts[polygons++] = points - polyStart;
        } else {
            points = polyStart;
        }
        // Nothing is drawn when no polygon kept at least two points.
        if (polygons > 0) {
            // The arrays are cut to the used length so the native side gets exact sizes. Example:
            // a closed square gives counts {4} and 8 coordinates.
            devicePolyPolygon(Arrays.copyOf(xy, 2 * points), Arrays.copyOf(counts, polygons),
                    pathIter.getWindingRule() == PathIterator.WIND_EVEN_ODD);
        }
    }

    /** Fills the current device path with the selected brush */
    public abstract void fillPath();

    /** Makes the current device path the clip region */
    public abstract void selectClipPath();

    /** Selects a solid pen, negative width for no pen */
    protected abstract void devicePen(float width, int colorRef);

    /** Selects a solid brush, colorRef -1 for a hollow brush */
    protected abstract void deviceBrush(int colorRef);

    /** Selects a font by face name, height in device units and style */
    protected abstract void deviceFont(String face, float height, boolean bold, boolean italic);

    protected abstract void deviceTextColor(int colorRef);

    protected abstract void beginPath();

    protected abstract void deviceBezierTo(float x1, float y1, float x2, float y2, float x3, float y3);

    protected abstract void closeFigure();

    /** Ends the path recording
     * @param evenOdd alternate fill mode if true, winding otherwise
     */
    protected abstract void endPath(boolean evenOdd);

    /** Draws polygons with the selected pen and brush.
     * @param xy point coordinates as x,y pairs
     * @param counts number of points in each polygon
     * @param evenOdd alternate fill mode if true, winding otherwise
     */
    protected abstract void devicePolyPolygon(float[] xy, int[] counts, boolean evenOdd);

    /** Windows COLORREF 0x00bbggrr of a colour */
    protected static int toColorRef(Color c) {
        // COLORREF puts red in the low byte. Example: pure red (255,0,0) gives 0x0000FF, and pure
        // blue gives 0xFF0000.
        return (c.getBlue() << 16) | (c.getGreen() << 8) | c.getRed();
    }
}
