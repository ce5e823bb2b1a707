package alromex.platf.windows;

/** Metafile device implemented with the GDI functions of AlroMexWin.DLL.
 * The library is loaded by WindowsUtil, which is the only way to reach
 * this class (through WMFMedia).
 * The native functions work on the handles kept here: the metafile device
 * context while recording and the enhanced metafile handle when finished.
 */
public class NativeGraphics extends Metafile {

    /** Metafile device context (HDC) while recording, 0 otherwise */
    private long hdc;
    /** Finished enhanced metafile (HENHMETAFILE), 0 if none */
    private long hemf;

    public NativeGraphics() {
    }

    /**
     * Closes a recording still open and deletes the previous picture before creating the new
     * device context, so no native handle is lost. Afterwards only hdc is set, and isMFReady stays
     * false until closeMF.
     */
    public void createMetafile(float width, float height) {
        closeMF();
        deleteMF();
        hdc = createEnhMetaFile(width, height);
    }

    /**
     * The device context is not valid after closeEnhMetaFile, so it is cleared and only the
     * finished metafile handle is kept. A second call does nothing.
     */
    public void closeMF() {
        if (hdc != 0) {
            hemf = closeEnhMetaFile(hdc);
            hdc = 0;
        }
    }

    /**
     * The clipboard holds its own copy of the metafile, so deleting after toClipboardMF leaves the
     * clipboard content in place.
     */
    public void deleteMF() {
        if (hemf != 0) {
            deleteEnhMetaFile(hemf);
            hemf = 0;
        }
    }

    public boolean isMFReady() {
        return hemf != 0;
    }

    /**
     * Null before closeMF has finished a recording and after deleteMF.
     */
    public byte[] clipboardBitsEMF() {
        return hemf != 0 ? getEnhMetaFileBits(hemf) : null;
    }

    public void toClipboardMF() {
        if (hemf != 0) {
            setClipboardEnhMetaFile(hemf);
        }
    }

    /**
     * This and all the drawing calls below do nothing unless a recording is open, so calls before
     * createMetafile or after closeMF are silently dropped.
     */
    public void restoreDefaultState() {
        if (hdc != 0) {
            restoreDefaultState(hdc);
        }
    }

    public void setTextAlign(int align) {
        if (hdc != 0) {
            setTextAlign(hdc, align);
        }
    }

    public void deviceMoveTo(float x, float y) {
        if (hdc != 0) {
            moveTo(hdc, x, y);
        }
    }

    public void deviceLineTo(float x, float y) {
        if (hdc != 0) {
            lineTo(hdc, x, y);
        }
    }

    public void deviceEllipse(float left, float top, float right, float bottom) {
        if (hdc != 0) {
            ellipse(hdc, left, top, right, bottom);
        }
    }

    public void deviceRectangle(float left, float top, float right, float bottom) {
        if (hdc != 0) {
            rectangle(hdc, left, top, right, bottom);
        }
    }

    public void deviceOutText(String txt, float x, float y) {
        if (hdc != 0) {
            textOut(hdc, txt, x, y, isDoUnicode());
        }
    }

    public void fillPath() {
        if (hdc != 0) {
            fillPath(hdc);
        }
    }

    public void selectClipPath() {
        if (hdc != 0) {
            selectClipPath(hdc);
        }
    }

    /**
     * A negative width draws without an outline.
     */
    protected void devicePen(float width, int colorRef) {
        if (hdc != 0) {
            selectPen(hdc, width, colorRef);
        }
    }

    /**
     * A colorRef of -1 fills nothing.
     */
    protected void deviceBrush(int colorRef) {
        if (hdc != 0) {
            selectBrush(hdc, colorRef);
        }
    }

    protected void deviceFont(String face, float height, boolean bold, boolean italic) {
        if (hdc != 0) {
            selectFont(hdc, face, height, bold, italic);
        }
    }

    protected void deviceTextColor(int colorRef) {
        if (hdc != 0) {
            setTextColor(hdc, colorRef);
        }
    }

    /**
     * Outlines drawn from here until endPath form the path that fillPath or selectClipPath then
     * uses.
     */
    protected void beginPath() {
        if (hdc != 0) {
            beginPath(hdc);
        }
    }

    protected void deviceBezierTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        if (hdc != 0) {
            polyBezierTo(hdc, x1, y1, x2, y2, x3, y3);
        }
    }

    protected void closeFigure() {
        if (hdc != 0) {
            closeFigure(hdc);
        }
    }

    /**
     * The fill mode set here applies to the next fillPath: evenOdd gives ALTERNATE, otherwise
     * WINDING.
     */
    protected void endPath(boolean evenOdd) {
        if (hdc != 0) {
            endPath(hdc, evenOdd);
        }
    }

    /**
     * xy holds x,y pairs and counts gives the points of each polygon, so xy.length is twice the
     * sum of counts. For example, two triangles have counts {3, 3} and 12 values in xy.
     */
    protected void devicePolyPolygon(float[] xy, int[] counts, boolean evenOdd) {
        if (hdc != 0) {
            polyPolygon(hdc, xy, counts, evenOdd);
        }
    }

    // ---- AlroMexWin.DLL ------------------------------------------------

    /** CreateEnhMetaFile for a picture of the size (0.01 mm units), returns the HDC */
    private native long createEnhMetaFile(float width, float height);
    /** CloseEnhMetaFile, returns the HENHMETAFILE */
    private native long closeEnhMetaFile(long hdc);
    private native void deleteEnhMetaFile(long hemf);
    /** GetEnhMetaFileBits */
    private native byte[] getEnhMetaFileBits(long hemf);
    /** Puts a copy of the metafile to the clipboard (CF_ENHMETAFILE) */
    private native boolean setClipboardEnhMetaFile(long hemf);
    /** Selects the stock objects and deletes the created pen, brush and font */
    private native void restoreDefaultState(long hdc);
    /** Creates and selects a solid pen; negative width selects NULL_PEN */
    private native void selectPen(long hdc, float width, int colorRef);
    /** Creates and selects a solid brush; -1 selects NULL_BRUSH */
    private native void selectBrush(long hdc, int colorRef);
    /** Creates and selects a font of the face, height in device units and style */
    private native void selectFont(long hdc, String face, float height, boolean bold, boolean italic);
    private native void setTextAlign(long hdc, int align);
    private native void setTextColor(long hdc, int colorRef);
    private native void moveTo(long hdc, float x, float y);
    private native void lineTo(long hdc, float x, float y);
    private native void ellipse(long hdc, float left, float top, float right, float bottom);
    private native void rectangle(long hdc, float left, float top, float right, float bottom);
    /** TextOutW if unicode, else TextOutA with the characters as 8 bit values */
    private native void textOut(long hdc, String txt, float x, float y, boolean unicode);
    private native void beginPath(long hdc);
    private native void polyBezierTo(long hdc, float x1, float y1, float x2, float y2, float x3, float y3);
    private native void closeFigure(long hdc);
    /** EndPath, then SetPolyFillMode ALTERNATE (evenOdd) or WINDING */
    private native void endPath(long hdc, boolean evenOdd);
    private native void fillPath(long hdc);
    /** SelectClipPath with RGN_COPY */
    private native void selectClipPath(long hdc);
    /** SetPolyFillMode and PolyPolygon of the x,y pairs */
    private native void polyPolygon(long hdc, float[] xy, int[] counts, boolean evenOdd);
}
