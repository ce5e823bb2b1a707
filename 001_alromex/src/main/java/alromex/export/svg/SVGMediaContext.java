package alromex.export.svg;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.Selection;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import net.alromex.sgf.SGFUtil;

/**
 * A context that holds state for a single SVG content generation.
 */
public class SVGMediaContext extends MediaContext {
	private OutputStream out;
	private SVGExportConvert conv;
	private SVGPathGraphics g;
	
	SVGMediaContext(MediaConfiguration conf) {
		super(conf);
	}

	/**
	 * SVG supports options: insideHTML, which specifies that SVG
	 * maybe inside a HTML page.
	 */
	@Override
	public boolean supportsOption(String key) {
		if("insideHTML".equals(key))
			return true;
		else
			return super.supportsOption(key);
	}
	
	/**
	 * The SVG media generates only a single content which
	 * may be composed from multiple images.
	 */
	@Override
	public int outputIterations() {
		return 1;
	}

	/**
	 * The SVG generates only a single content, which
	 * is done in iteration 0.
	 */
	@Override
	public MediaContext getIterationContext() {
		// Only iteration 0 has a context, matching the single iteration from outputIterations().
		return getOutputIteration() == 0 ? this : null;
	}
	
	/**
	 * Sets the output stream for the content of this context.
	 */
	@Override
	public void setStream(OutputStream stream) {
		out = stream;
	}

	/**
	 * Returns the SVG media instance.
	 */
	@Override
	public Media getMedia() {
		return SVGMedia.getSVGMedia();
	}

	/**
	 * SVG is not a raster image type.
	 */
	@Override
	public boolean isRaster() {
		return false;
	}

	/**
	 * Starts the SVG document, writing to a memory buffer
	 * if no output stream has been set.
	 */
	@Override
	public void startPaint(double x, double y) {
		// With no stream set, the document goes to a memory buffer. addClipboardData depends on
		// this, because it casts the stream to ByteArrayOutputStream.
		if(out == null)
			out = new ByteArrayOutputStream();
		// The converter and graphics are rebuilt on every call, so each startPaint begins a fresh
		// document on the same stream.
		conv = new SVGExportConvert(out);
		g = new SVGPathGraphics(conv, this);
		// The HTML flag depends only on whether the option is present. Its value is ignored.
		conv.startDoc(x, y, (SVGMediaConfiguration)getConfiguration(),
				getOption("insideHTML") != null);
		// The prolog is closed here, before any drawing goes through the graphics context.
		conv.endProlog();
	}
	
	/**
	 * Returns the graphics context for SVG exporting.
	 */
	@Override
	public Graphics2D getGraphics2D() {
		return g;
	}
	
	
	/**
	 * Ends SVG document.
	 */
	@Override
	public void endPaint() {
		// Requires startPaint to have run first, or the converter is still null.
		conv.endDoc();
	}
	
	/**
	 * A helper for integer conversions
	 */
	private byte []int2bytearr(int iVal) {
		byte []val = new byte[4];
		
		for(int ct = 0; ct < 4; ct++)
			val[ct] = (byte)(0xFF & (iVal >> (8*ct)));
		return val;
	}
	
	/**
	 * This is called when all component drawing operations are done.
	 */
	@Override
	public void endComposedPaint() {
	}
	/**
	 * System clipboard data supports multiple flavours. Scalable
	 * vector graphics SVG is a cross-platform clipboard format,
	 * and is added to the selection.
	 */
	@Override
	public void addClipboardData(Selection sel) {
		try {
			DataFlavor svgFlavor = new DataFlavor("image/svg+xml");

			// Valid only after startPaint has buffered into memory and endPaint has closed the
			// document, so the bytes form a complete SVG.
			byte []svg = ((ByteArrayOutputStream)out).toByteArray();
			sel.addFlavor(svgFlavor, new ByteArrayInputStream(svg));
		} catch (ClassNotFoundException ex) {
			SGFUtil.printLog("cannot create SVG fravour", ex);
		}
	}
	
	/**
	 * This is called when all operations are done.
	 */
	@Override
	public void deletePaint() {
	}
	
	/**
	 * This implements a native printing for SVG graphics context.
	 */
	@Override
	protected boolean printAlignedNative(double x, double y, double fx, double fy,
			String text, double bold) {
		// The bold weight is not passed on. Text is drawn by the SVG graphics with alignment only.
		return g.printAligned(x, y, fx, fy, text);
	}

	/**
	 * This prints an invisible bounding box for clickable object.
	 */
	@Override
	public void printInvisibleBox(Rectangle2D rect) {
		// A null paint is passed so the box is present for clicks but not drawn visibly.
		g.fill(rect, null);
	}
}
