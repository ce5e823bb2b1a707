package alromex.export.openDoc;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import net.alromex.sgf.SGFUtil;

/** Backend for exporting to OpenDocument formats:
 * Writer and Draw.
 */

public class OOExportConvert extends OOBase {
	
	public final static String STYLE_COMMENT = "alromex_comment";
	public final static String STYLE_GAMEINFO = "alromex_gameinfo";
	public final static String STYLE_DIAGRAM = "alromex_diagram";
	
	protected int rootDocType;

	private OOMediaConfiguration conf;
	
	private OODocConfiguration docConf;

	protected static final String STYLES = "styles.txt";
	protected static final String MASTER_STYLES = "masterStyles.txt";
	protected static final String STYLES_AUTO = "automaticStyles.txt";

	private double offsetX, offsetY;
	
	/** Scale factor for output values in Draw. */
	
	protected final static int OODRAW_RES = 100;

	/** PageFormat used to format the document. */
	
	private PageFormat format;

	/**
	 * rootType selects the root document kind; only 1 is treated as a Draw document in
	 * startDrawing, and any other value writes no drawing or page start element.
	 */
	public OOExportConvert(int rootType, int org, OutputStream out) {
		super(org, out);
		rootDocType = rootType;
	}

	protected void startWrite(OODocConfiguration docConfig, PageFormat pageFormat) {		
		docConf = docConfig;
		format = pageFormat;
		// Soft page breaks are turned off for the text body, so the document carries only the
		// breaks written explicitly.
		drawStream.println("<office:text text:use-soft-page-breaks=\"false\">");
	}
	
	protected void endWrite() {
        drawStream.println("</office:text>");
        writeDocEnd("application/vnd.oasis.opendocument.text");
	}
	
	protected void startDrawing(double width, double height, OOMediaConfiguration config) {
		conf = config;
		
		// Draw output always gets a fresh page format sized exactly to the drawing, replacing the
		// one from startWrite.
		makeFormat(width, height);
        
        /* Root document is a Draw document. */
        if ( rootDocType == 1 )
		   drawStream.println("<office:drawing><draw:page draw:name=\"page1\" draw:style-name=\"dp1\" draw:master-page-name=\"Default\">");
	}
	
	protected void endDrawing() {
        drawStream.println("</draw:page></office:drawing>");
        writeDocEnd("application/vnd.oasis.opendocument.graphics");
	}

	protected void startEmbedDrawing(double width, double height, OOMediaConfiguration config) {
		conf = config;
		// The group is anchored as a character with svg:y set to minus the height, so it is raised
		// by its full height from the anchor point.
		drawStream.format("<draw:g text:anchor-type=\"as-char\" svg:y=%s >", val(-height));
	}
	
	protected void endEmbedDrawing() {
		drawStream.println("</draw:g>");
	}

	/** Creates a Paper document format for the page or image with given size. 
	 * Initializes the page margins to be 0.
	 * @param width		Width of document in points/pt.
	 * @param height	Height of document in points/pt.
	 */

	private void makeFormat(double width, double height) {
        Paper paper = new Paper();
        paper.setSize(width, height);
        // The imageable area covers the whole paper, so every margin computed in writeDocEnd comes
        // out as 0pt.
        paper.setImageableArea(0, 0, width, height);
        format = new PageFormat();
        format.setPaper(paper);
	}

	/** Writes the document end information. */
	
	private void writeDocEnd(String mime) {
		try {
			String styleAuto = readResoure(STYLES_AUTO);
			
			double imagX = format.getImageableX();
			double imagY = format.getImageableY();
			double w = format.getWidth();
			double h = format.getHeight();
			
			// Arguments fill the automatic style template in the order left, top, right and bottom
			// margin, then page width and height. For a width of 600, an imageable X of 50 and an
			// imageable width of 500, the right margin is 600-50-500 = 50pt. The null locale keeps
			// the formatter from localizing.
			super.endDoc(mime, readResoure(STYLES), 
					String.format((Locale) null, styleAuto, 
							imagX + "pt", imagY + "pt", (w-imagX-format.getImageableWidth()) + "pt",
							(h-imagY-format.getImageableHeight()) + "pt",w + "pt", h + "pt"), readResoure(MASTER_STYLES));			
		} catch (IOException e) {
			// A failed resource read is only logged, and the document end is not written.
			SGFUtil.logInternal("OpenDocument export", e);
		}		
	}
	
	/** Creates a link with a frame to an embedded document in the OpenDocument XML file.
	 * @param mimetype		Desired MIME type of the internal document, for example "image/svg+xml".
	 * @param doc			Characters forming the XML document.
	 * @param w				Width of rectangle in document to place the image.
	 * @param h				Height of rectangle in document to place the image.
	 * @return String containing the frame element.
	 */
	
	public String getEmbedDocumentLink(String mimetype, String doc, double w, double h) {
		// The embed index becomes the frame's z-index.
		int embedNro = nextEmdedIndex();
		String name = embedDocument(mimetype, doc);
		int anchor = docConf.getEmbedFrameAnchor();
		
		/* Anchor 1 places the frame as a character. */
		String aTxt;
		if ( anchor == 1 )
			aTxt = xlinkAnchorAsChar;
		else {
			aTxt = xlinkAnchorParagraph;
		}	 
		
		// The object reference is relative to the package root, prefixed with "./".
		return String.format(xlinkFormat, aTxt, val(w), val(h), embedNro, "./" + name);
	}
	
	/** Writes a link with a frame to an embedded document inside a diagram paragraph.
	 * @param mimetype		Desired MIME type of the internal document, for example "application/vnd.oasis.opendocument.formula".
	 * @param doc			Characters forming the XML document.
	 * @param w				Width of rectangle in document to place the image.
	 * @param h				Height of rectangle in document to place the image.
	 */
	
	public void embedDocumentLinkParagraph(String mimetype, String doc, double w, double h) {
		drawStream.print(String.format("<text:p text:style-name=\"%s\" >%s</text:p>", 
				STYLE_DIAGRAM, getEmbedDocumentLink(mimetype, doc, w, h) ));		
	}

	/** Returns a string that defines a bookmark that can be used as a destination for a link.
	 * @param name		Bookmark name.
	 * @return String containing the bookmark.
	 */
	
	public String bookmarkText(String name) {
		return String.format("<text:bookmark text:name=\"%s\"/>", encodeString(name));
	}
	
	
	protected void write_text_raw(String text, String style) {
		
		// A null style falls back to the "standard" paragraph style.
		if ( style == null )
			style = "standard";
		
		drawStream.format("<text:p text:style-name=\"%s\" >%s</text:p>\n", style, text);
	}

	protected void write_text(String text, String style) {
		// The text is escaped here; write_text_raw inserts its text unchanged.
		write_text_raw(encodeString(text), style);
	}
	
	protected void write_heading(String s) {
		drawStream.format("<text:h text:style-name=\"standard\" >%s</text:h>\n", encodeString(s));
	}

	protected void drawImageBGR(byte[] data, float destX, float destY, float destWidth, float destHeight, float srcX, float srcY, float srcWidth, float srcHeight, int srcBitMapWidth, int srcBitMapHeight) {
	}
	
	protected void selectClipPath() {
	}

	protected void setClip(Shape clip) {
		mLastClip = clip;
	}

	/**
	 * A null transform means identity. Only its translation is applied to coordinates, through
	 * valX and valY.
	 */
	protected void setTransform(AffineTransform transform) {
		if ( transform != null )
			mLastTransform = transform;
		else
			mLastTransform = new AffineTransform();
		
		offsetX = mLastTransform.getTranslateX();
		offsetY = mLastTransform.getTranslateY();
	}

	protected void setFont(Font font) {
		mLastFont = font;
	}

	protected boolean canOutputString(String text) {
		// canDisplayUpTo returns -1 only when the font can show every character.
		return mLastFont.canDisplayUpTo(text) < 0;
	}
	
	/**
	 * Escapes & < > and ". The buffer is created only at the first such character, so text without
	 * them is returned as the same String. For example, "a<b" gives "a&lt;b".
	 */
	public String encodeString(String txt) {
		int lineLength = - 1;

        StringBuffer sb = null;
		
		for ( int index = 0 ; index < txt.length() ; index++ ) {
			char ch = txt.charAt(index);
			
			if ( lineLength >= 0 )
				lineLength++;
			
			switch (ch) {
			case '&':
			case '<':
			case '>':
			case '"':

				if ( sb == null ) {
					// The extra 20 characters leave room for some entity expansion before the
					// buffer grows.
					sb = new StringBuffer(txt.length() + 20);
					if ( index > 0 )
						sb.append(txt.substring(0, index));
				}

				switch ( ch ) {
				case '&'	:	sb.append("&amp;"); break;
				case '<'	:	sb.append("&lt;"); break;
				case '>'	:	sb.append("&gt;"); break;
				case '"'	:	sb.append("&quot;"); break;
				}
				break;
	
			default:
					if ( sb != null ) {
                        sb.append(ch);
					}
			}
			
		}
		if ( sb != null )
			txt = sb.toString();
		
		return txt;
	}

	/**
	 * Leading whitespace is dropped from the output, but its advance shifts the frame to the
	 * right. All-whitespace text writes nothing and still returns true.
	 */
	protected boolean textOut(Graphics g, FontRenderContext fcontext, String text, float x, float y, float ax, float ay) {
		int spos = 0;
		float offset = 0;
		
		for (  ; spos < text.length() && Character.isWhitespace(text.charAt(spos)) ; spos++ ) {
		}
		if ( spos == text.length() )
			return true;
		if ( spos > 0) {
            String wp = text.substring(0, spos);
            TextLayout layout = new TextLayout(wp, mLastFont, fcontext);
			offset = layout.getAdvance(); 
		}

		TextLayout layout = new TextLayout(text, mLastFont, fcontext);

		Shape textShape = layout.getOutline(null);
		
		double w = textShape.getBounds2D().getWidth();
		double h = textShape.getBounds2D().getHeight();

		// The frame is widened by the text height, and ax positions it by that fraction. With
		// w=40, h=10 and ax=0.5, x moves left by 25 and the width becomes 50, so the frame is
		// centred on the original x.
		if ( ax >= 0 ) {
			x -= ax * w;
			x -= ax * h;
			w += h;
		} else
			w += h;
		
    	// A non-negative ay moves the baseline down by that fraction of the outline height.
    	if ( ay >= 0 ) {
    		y += ay * h;
    	}

		LineMetrics lm = mLastFont.getLineMetrics(text, fcontext);
		
		// The frame's top edge is the baseline minus the font ascent.
		float topY = y - lm.getAscent();
		
		String dgStyle = styleRefGraphic("draw", false, false, true);
		String dpStyle = styleRefParagraph("draw", ax, true);
		String tpStyle = styleRefParagraph("text", ax, true);
		String ttStyle = styleRefText("text");
		
		drawStream.format("<draw:frame draw:layer=\"layout\" %s %s svg:x=%s svg:y=%s svg:width=%s svg:height=%s><draw:text-box><text:p %s><text:span %s>%s</text:span></text:p></draw:text-box></draw:frame> \n",
					dgStyle, dpStyle, valX(x + offset), valY(topY), val(w),val(h), tpStyle, ttStyle, encodeString(text.substring(spos)));

		return true;
	}

	protected void setFillMode(int fillRule) {
		mLastWinding = fillRule;
	}

	protected void setLineWidth(float width) {
		mLastLineWidth = width;
	}

	/**
	 * Closes the svg:d attribute opened by beginPath, so it must follow beginPath and its path
	 * steps.
	 */
	protected void fillPath() {
		drawStream.println("\" " + styleRefGraphic("draw", true, false, true) + "/>");		
	}

	protected void strokePath() {
		drawStream.println("\" " + styleRefGraphic("draw", false, true, true) + "/>");		
	}

	/**
	 * Path points use viewBox units of 1/OODRAW_RES pt, and the viewBox is sized the same way, so
	 * they map onto the bounds written here.
	 */
	protected void beginPath(Rectangle2D pathBounds) {
		mPenX = 0;
		mPenY = 0;
		drawStream.println(
				"<draw:path draw:layer=\"layout\"  svg:x=" + valX(pathBounds.getX()) + 
				" svg:y=" + valY(pathBounds.getY()) + " svg:width=" + val(pathBounds.getWidth()) + 
				" svg:height=" + val(pathBounds.getHeight()) + 
				" svg:viewBox=\" 0 0 " + vpint(pathBounds.getWidth()) + " " + vpint(pathBounds.getHeight()) +"\" " +
				" svg:d=\"" );
	}

	protected void closeSubpath() {
		drawStream.println("Z");
		// After Z the pen returns to the start of the subpath, as in SVG.
		mPenX = mStartPathX;
		mPenY = mStartPathY;		
	}
	
	private float mPenX, mPenY;
	private float mStartPathX, mStartPathY;

	protected void moveTo(float x, float y) {
		drawStream.println("M" + vpint(x) + " " + vpint(y) );
		mStartPathX = x;
		mStartPathY = y;
		mPenX = x;
		mPenY = y;		
	}

	protected void lineTo(float x, float y) {
		drawStream.println("L" + vpint(x) + " " + vpint(y) );
		mPenX = x;
		mPenY = y;		
	}

	protected void bezierTo(float control1x, float control1y,
			float control2x, float control2y, float endX, float endY) {
		drawStream.println("C" + vpint(control1x) + " " + vpint(control1y) + " " + vpint(control2x) + " " + vpint(control2y) + " " +
				vpint(endX) + " " + vpint(endY) );		
		mPenX = endX;
		mPenY = endY;		
	}

	protected void circle(float x, float y, float r, boolean fill) {
		// The centre and radius are turned into the top-left corner of the bounding square.
		x -= r;
		y -= r;
		drawStream.println("<draw:circle draw:layer=\"layout\" draw:kind=\"full\" svg:x=" + valX(x) 
				+ " svg:y=" + valY(y) 
				+ " svg:width=" + val(2 * r)
				+ " svg:height=" + val(2 * r)
		+ " " + styleRefGraphic("draw", fill, !fill, true) + "/>");
	}

	protected void line(float x1, float y1, float x2, float y2) {
		drawStream.println("<draw:line draw:layer=\"layout\" svg:x1=" + valX(x1) + " svg:y1=" + valY(y1) + 
				" svg:x2=" + valX(x2) + " svg:y2=" + valY(y2) + 
				" " + styleRefGraphic("draw", false, true, true) + "/>");		
	}
	
	protected float getPenX() {
		return mPenX;
	}

	protected float getPenY() {
		return mPenY;
	}	

    /**
     * Truncates toward zero. For example, 12.345pt gives 1234, and -0.019 gives -1.
     */
    String vpint(double v) {
    	return Integer.toString((int) (v * OODRAW_RES));
    }
    
    String vp(double v) {
    	return strVal(v, 3);
    }
    
    String valnc (double v) {
		return vp(v) + "pt";
	}
    
    /**
     * The result is a quoted attribute value; valnc gives the same text without quotes.
     */
    String val(double v) {
    	return "\"" + vp(v) + "pt\"";
    }
    
    String valX(double v) {
    	return val(v + offsetX);
    }
    
    String valY(double v) {
    	return val(v + offsetY);
    }

	/**
	 * Arguments in order are the anchor attributes, width, height, z-index and href.
	 */
	private static final String xlinkFormat = 
				 "<draw:frame draw:style-name=\"gwrDiaFrame\" %s svg:width=%s svg:height=%s draw:layer=\"layout\" draw:z-index=\"%d\" > " +
				   "<draw:object xlink:href=\"%s\" xlink:type=\"simple\" xlink:show=\"embed\" xlink:actuate=\"onLoad\"/> " +
				  "</draw:frame>\n";
	
	private static final String xlinkAnchorParagraph = "text:anchor-type=\"paragraph\"";
	private static final String xlinkAnchorAsChar = "text:anchor-type=\"as-char\"  style:vertical-align=\"bottom\"";
	
	
}
