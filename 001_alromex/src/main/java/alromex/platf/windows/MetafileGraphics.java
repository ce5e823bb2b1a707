/*
 * Renders Java2D drawing calls into a native metafile held in mf, sending plain lines, ellipses,
 * rectangles and simple text straight to device calls and leaving everything else to the
 * GraphicsSimple base class. That base class ends in deviceFill and deviceClip. User coordinates
 * reach the metafile through trMF, which the constructor installs and which multiplies them by sc.
 * A session runs startPaint, then drawing, then endPaint. After that the bytes can go to the
 * clipboard, a Selection or a stream, and deletePaint discards the metafile.
 */
package alromex.platf.windows;

import alromex.export.Selection;
import alromex.gui.view.GraphicsSimple;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Graphics2D implementation that draws on a windows metafile.
 */
public final class MetafileGraphics extends GraphicsSimple {
    
    private static final int DEFAULT_USER_RES = 72;
    /**
     * Scale from user units to metafile units, used in trMF and directly for the metafile size and
     * pen widths.
     */
    private static final float   sc = 35.27778F;
    protected Metafile mf;

    private static final boolean  optimizeGraphics = true;
    /**
     * Set by setFontNative and cleared by setFont, so drawString takes the native text path only
     * after a successful setFontNative.
     */
    private boolean  optimizeText = true;

    // Metafile transformation (from java cs to metafile cs)
    private static final AffineTransform trMF = new AffineTransform(sc, 0, 0, sc, 0,0);

    static final DataFlavor emfFlavor;

    static {
        // Maps the EMF MIME flavor to the native ENHMETAFILE format, so Selection entries of this
        // flavor reach the system clipboard as enhanced metafiles.
        final SystemFlavorMap map = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
        emfFlavor = new DataFlavor("image/x-emf", "Enhanced Meta File");
        map.addUnencodedNativeForFlavor(emfFlavor, "ENHMETAFILE");
    }

    public MetafileGraphics() {
        super();
        mf = new NativeGraphics();
        setTransform(trMF);
        // The font context uses the same scaling transform as drawing, so text measured through it
        // matches the output.
        fontContext = new FontRenderContext(trMF,true,true);
    }
    
    public boolean isDoMetaFile() {
        return mf.isDoMetaFile();
    }
    
    public void setDoMetaFile(boolean metaFile) {
        mf.setDoMetaFile(metaFile);
    }

    public boolean isDoUnicode() {
        return mf.isDoUnicode();
    }
    
    public void setDoUnicode(boolean unicode) {
        mf.setDoUnicode(unicode);
    }


    public void startPaint(float x, float y) {
        // The metafile must exist before any pen, brush or text state is selected; a size of 100
        // by 50 becomes about 3527.8 by 1763.9.
        mf.createMetafile(x*sc, y*sc);
        setFont(new Font("SansSerif", Font.PLAIN, 10));
        setPaint(Color.black);
        mf.selectSolidBrush(Color.black);
        mf.setTextAlign(24);
        mf.setTextColor(Color.black);
        mf.selectPen(0, Color.black);
    }

    /** Call when write operations are finished  */
    public void endPaint() {
        mf.restoreDefaultState();
        mf.closeMF();
    }

    /** Put rendered information to clipboard */
    public void toClipboard() {
        mf.toClipboardMF();
    }

    public void toClipboard(Selection sel) {
        // Nothing is added when the metafile is not ready, and no error is raised.
        if (mf.isMFReady()) {
            byte[] cbd = mf.clipboardBitsEMF();
            sel.addFlavor(emfFlavor,new ByteArrayInputStream(cbd));
        }
    }

    public void writeToStream(OutputStream stream) throws IOException {
        if (mf.isMFReady()) {
            byte[] cbd = mf.clipboardBitsEMF();
            stream.write(cbd);
        }
    }

    public void deletePaint() {
        mf.closeMF();
        mf.deleteMF();
    }

    public void draw(Shape s) {
        final Stroke stroke = getStroke();
        // The fast path needs a BasicStroke, a line or ellipse, and a transform without the masked
        // type bits; every other case is stroked by the base class.
        if (stroke instanceof BasicStroke && (s instanceof Ellipse2D || s instanceof Line2D) &&
            (getTransform().getType() & 0x34) == 0) {
            final BasicStroke bs = (BasicStroke) stroke;
            final float[] da = bs.getDashArray();
            // A dash array with two or more entries falls through to the base class; otherwise the
            // pen width is scaled by sc, so width 2 gives about 70.56.
            if (da == null || da.length < 2) {   // If drawing is simple shape
                mf.selectPen(sc*(bs.getLineWidth()), getColor());
                mf.selectSolidBrush(null);
                final AffineTransform trans = getTransform();
                if (s instanceof Line2D) {
                    final Line2D ln = (Line2D) s;
                    Point2D p1 = trans.transform(ln.getP1(), null);
                    Point2D p2 = trans.transform(ln.getP2(), null);
                    mf.deviceMoveTo((float)p1.getX(), (float)p1.getY());
                    mf.deviceLineTo((float)p2.getX(), (float)p2.getY());
                } else {
                    Rectangle2D r = trans.createTransformedShape(s).getBounds2D();
                    mf.deviceEllipse((float)r.getMinX(), (float)r.getMinY(), (float)r.getMaxX(),(float)r.getMaxY());
                }

                return;
            }
        }
        super.draw(s);
    }
    
    public void fill(Shape s, Color color) {
        // Ellipses and rectangles under the same transform check are drawn from their transformed
        // bounds; other shapes become an Area iterated with the current transform, so deviceFill
        // gets device coordinates.
        if (optimizeGraphics && (s instanceof Ellipse2D || s instanceof Rectangle2D) &&
            (getTransform().getType() & 0x34) == 0) {
            mf.selectPen(-1, getColor());
            mf.selectSolidBrush(color);
            Rectangle2D r = getTransform().createTransformedShape(s).getBounds2D();
            if (s instanceof Ellipse2D) {
                mf.deviceEllipse((float)r.getMinX(), (float)r.getMinY(), (float)r.getMaxX(),(float)r.getMaxY());
            } else {
                mf.deviceRectangle((float)r.getMinX(), (float)r.getMinY(), (float)r.getMaxX(),(float)r.getMaxY());
            }
        } else {
            deviceFill((new Area(s)).getPathIterator(getTransform()),color);
        }
    }


    public void setFont(Font f) {
        super.setFont(f);
        optimizeText = false;
    }

    public boolean setFontNative(Font f) {
        AffineTransform t = f.getTransform();
        // The font is native when the scales differ by under one percent of their sum; scaleX 1.0
        // and scaleY 1.005 give 0.005/2.005, about 0.0025.
        optimizeText = t.getType() == AffineTransform.TYPE_IDENTITY || t.getType() == AffineTransform.TYPE_UNIFORM_SCALE ||
            Math.abs(t.getScaleX() - t.getScaleY())/(t.getScaleX() + t.getScaleY()) < 0.01;
        if (optimizeText) mf.selectDeviceFont(f);
        return optimizeText;
    }
        

    /**
     * Returns true only when the text was output natively; false tells the caller to draw it
     * another way.
     */
    boolean printAligned(double x, double y, double fx, double fy, double height, String str) {
        // Version where y origin is NW
        Font f = getFont();
        if (setFontNative(f)) {
            if (mf.canPresent(str) >= 0) return false;
            if ((getTransform().getType() & (AffineTransform.TYPE_GENERAL_SCALE | AffineTransform.TYPE_QUADRANT_ROTATION | AffineTransform.TYPE_GENERAL_ROTATION | AffineTransform.TYPE_GENERAL_TRANSFORM))== 0) {
                float posX = (float) x;
                // y 10, fy 0.5 and height 8 give posY 14; a negative fy keeps y unchanged.
                float posY = (float) (y + (1- fy) * height);
                int align;
                // fx 0.5 picks 6, and ORing in 24 gives 30.
                if (fx < 0.2) align = 0;
                else if (fx < 0.8) align = 6;
                else align = 2;
                if (fy < 0) posY = (float) y;
                align |= 24;
                mf.setTextAlign(align);
                mf.setTextColor(getColor());
                Point2D pos = new Point2D.Double(posX,posY);
                getTransform().transform(pos, pos);
                mf.deviceOutText(str, (float)pos.getX(), (float)pos.getY());
                return true;
            }
        }
        return false;
    }
    
    
    /** Drawstring in user coordinates */
    public void drawString(String txt, float x, float y) {
        // The point is transformed here because deviceOutText takes device coordinates.
        if (optimizeText && mf.canPresent(txt) < 0 && (getTransform().getType() & (AffineTransform.TYPE_GENERAL_SCALE | AffineTransform.TYPE_QUADRANT_ROTATION | AffineTransform.TYPE_GENERAL_ROTATION | AffineTransform.TYPE_GENERAL_TRANSFORM))== 0) {
            mf.setTextAlign(24);
            mf.setTextColor(getColor());
            Point2D pos = new Point2D.Double(x,y);
            getTransform().transform(pos, pos);
            mf.deviceOutText(txt, (float)pos.getX(), (float)pos.getY());
        } else {
            super.drawString(txt, x, y);
        }
    }


    protected void deviceFill(PathIterator pathIter, Color color) {
        mf.selectSolidBrush(color);
        mf.selectPen(-1, color);
        // In metafile mode the path is flattened with flatness 2 into polygons; otherwise it is
        // sent as a path and filled.
        if (mf.isDoMetaFile()) {
            mf.convertToWPolygon(new FlatteningPathIterator(pathIter, 2));
        } else {
            mf.convertToWPath(pathIter);
            mf.fillPath();
        }
    }

    protected void deviceClip(PathIterator pathIter) {
        mf.convertToWPath(pathIter);
        mf.selectClipPath();
    }


}
