package alromex.export.openDoc;

import alromex.export.ExportConvert;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.alromex.sgf.SGFUtil;

/**
 * Base class for creation of OOWRITER and OODRAW file formats.
 * 
 * <p>This implementation does no automatic font formatting. Instead single string
 * objects are used to cache unique graphic, text and paragraph property description
 * strings as automatic styles.</p>
 * 
 * <p>The output is written to the byte stream specified in constructor.</p>
 */
public class OOBase extends ExportConvert {

	/** File format WRITER */
	public static final int OO_WRITE = 0;

	/** File format DRAW */
	public static final int OO_DRAW = 1;

	/** Zipped OD file organization */
	public static final int OO_ZIP = 0;

	/** Flat XML file organization */
	public static final int OO_XML = 1;
	
	/** Mimetype string for writer document */
	protected static final String MIMETYPE_WRITE = "application/vnd.oasis.opendocument.text";

	/** Mimetype string for drawing document */
	protected static final String MIMETYPE_DRAW = "application/vnd.oasis.opendocument.graphics";
	
	/** Java graphics winding for even-odd filling */
	protected static final int FILL_EVEN_ODD = 1;

	/** Java graphics winding for non-zero filling */
	protected static final int FILL_NONZERO = 2;

	/** last calculated used line width */
	protected float mLastLineWidth = 0;

	/** last calculated used font */
	protected Font mLastFont;

	/** last calculated used color */
	protected Color mLastColor;
	
	/** last calculated used clipping area */
	protected Shape mLastClip;
	
	/** last calculated used winding */
	protected int mLastWinding = FILL_NONZERO;
	
	/** last calculated used transform */
	protected AffineTransform mLastTransform = new AffineTransform();
	

	/** Buffer for the document body content */
	private StringWriter bodyStringWrt;

	/** Output stream that is receiving the output bytes (from text buffers) */
	private OutputStream output;
	
	/** Template name for file being used for content description (zip) */
	private static final String CONTENT = "content.txt";

	/** Template name for file being used for file manifest description (zip) */
	private static final String MANIFEST = "manifest.txt";

	/** Template name for file being used for meta information description (zip) */
	private static final String METADATA = "meta.txt";
	
	/** Template name for file being used for stylesheets description (zip) */
	private static final String STYLES = "styles.txt";
	
	/** File name for mimetype file being used for file manifest description (zip) */
	private static final String MIMETYPE_NAME = "mimetype";

	/** File name for file being used for file manifest description (zip) */
	private static final String MANIFEST_NAME = "META-INF/manifest.xml";
	
	/** File name for file being used for meta information description (zip) */
	private static final String METADATA_NAME = "meta.xml";

	/** File name for file being used for content description (zip) */
	private static final String CONTENT_NAME = "content.xml";

	/** File name for file being used for stylesheets description (zip) */
	private static final String STYLE_NAME = "styles.xml";
	
	/** selected organization for output */
	private int organization;

	/** ZIP stream of the root directory of the document
	 * it contains following directories and their elements
	 *   <li>mimetype        - MIMETYPE_WRITE or MIMETYPE_DRAW</li>
	 *   <li>content.xml     - Document content file</li>
	 *   <li>styles.xml      - Stylesheet</li>
	 *   <li>meta.xml        - Meta information</li>
	 *   <li>*subdirectory*  - Embedded documents, each with its own content.xml.</li>
	 *   <li>META-INF        - Zip file manifest directory</li>
	 *   <li>  manifest.xml  - Zip file manifest</li>
	 * NOTE: Thumbnails are not provided
	 */
	private ZipOutputStream zip;
	
	/** Cache of user generated embedded data that must be referred by content */
	private HashMap<String, String[]> embedded = new HashMap<String, String[]>();
	
	/** Cache for automatic style sheet entries */
	private HashMap<String, String> autoStyles = new HashMap<String, String>();
	
	/** StringWriter for automatic styled output */
	private StringWriter autoStyleWrt;
	
	/** Automatic style output stream */
	private PrintWriter autoStyleText;

	/**
	 * Writers saved by pushStream; created lazily on the first push.
	 */
	private Stack<PrintWriter> drawStack;

	/**
	 * Buffers paired one to one with drawStack, holding the text written while a push is active.
	 */
	private Stack<StringWriter> stringStack;

	protected PrintWriter drawStream;

	/**
	 * Create text/draw output stream.
	 * @param org One of the OO_ZIP, OO_XML
	 * @param out root output stream.
	 */
	public OOBase(int org, OutputStream out) {
		organization = org;
		bodyStringWrt = new StringWriter(20000);
		drawStream = new PrintWriter(bodyStringWrt);
		autoStyleWrt = new StringWriter(1000);
		autoStyleText = new PrintWriter(autoStyleWrt);
		output = out;
	}
	
	/**
	 * Redirects drawStream to a new buffer until the matching popStream; pushes can nest.
	 */
	public void pushStream() {
		drawStream.flush();
		if (drawStack == null) {
			drawStack = new Stack<PrintWriter>();
			stringStack = new Stack<StringWriter>();
		}
		drawStack.push(drawStream);
		StringWriter wrt = new StringWriter();
		stringStack.push(wrt);
		drawStream = new PrintWriter(wrt);
	}
	
	/**
	 * Must follow a pushStream; returns the text written since then and restores the previous
	 * writer. Without a prior push the stacks are null or empty and this throws.
	 */
	public String popStream() {
		drawStream.flush();
		drawStream = drawStack.pop();
		return stringStack.pop().getBuffer().toString();
	}
	
	/** Set current foreground color, update cache information */
	public void setColor(Color color) {
		mLastColor = color;
}
	/** Return string with auto style declaration */
	public String getAutoStyleString() {
		// Closes the style writer, so the auto style string can be taken once; styles cached after
		// this are not written.
		autoStyleText.flush();
		autoStyleText.close();
		return autoStyleWrt.getBuffer().toString();
	}
	
	private final String styleDef = "<style:style style:name=\"%s\" style:family=\"%s\" style:parent-style-name=\"%s\"> \n" +
			"  %s\n</style:style> \n\n"; 
	
	/** Cache, return or create sheet definition with given properties */
	private String autoStyleCache(String styleType, String parent, String content) {
		// The key joins family, parent and property text, so the same properties under the same
		// parent reuse one style name.
		String name = styleType + " " + parent + " " + content;
		String id = autoStyles.get(name);
		if (id == null) {
			// Ids follow insertion order (gwr0, gwr1, ...), unique because entries are never
			// removed.
			id = "gwr" + autoStyles.size();
			autoStyles.put(name, id);
			autoStyleText.format(styleDef, id, styleType, parent, content);
		}
		return id;
	}

	/** Return style ref to graphic style, creating new name when needed */
	protected String styleRefGraphic(String category, boolean fill, boolean stroke, boolean noPadding) {
		String s = autoStyleCache("graphic", "gwrDG", autoGraphic(fill, stroke, noPadding));
		return category + ":style-name=\"" + s + "\" ";
	}
	
	/** Return style ref to paragraph style, creating new name when needed */
	protected String styleRefParagraph(String category, float ax, boolean noMarging) {
		String attribute = "style-name";
		if (category.equals("draw"))
			attribute = "text-style-name";
		String s = autoStyleCache("paragraph", "gwrDP", autoParagraph(ax, noMarging));
		return category + ":" + attribute + "=\"" + s + "\" ";
	}
	
	/** Return style ref to text style, creating new name when needed */
	protected String styleRefText(String category) {
		String s = autoStyleCache("text", "gwrDT", autoText());
		return category + ":style-name=\"" + s + "\" ";
	}
	
	/** Return the given text resource as string */
	protected String readResoure(String name) throws IOException {
		InputStream in = getClass().getResourceAsStream(name);
		InputStreamReader sr = new InputStreamReader(in, "UTF-8");
		StringBuffer sb = new StringBuffer();
		// ready() stops reading whenever no input is buffered, so one char is read at a time until
		// then.
		while (sr.ready()) {
			sb.append((char)sr.read());
		}
		sr.close();
		return new String(sb);
	}
	
	/**
	 * Must be called once at the end: it closes drawStream and writes the whole document to the
	 * output stream.
	 */
	protected void endDoc(String mimetype, String styles, String stylesAuto, String masterStyles) {
		try {
			drawStream.flush();
			drawStream.close();
			drawStream = null;
			String body = bodyStringWrt.getBuffer().toString();
			
			if (organization == OO_ZIP) {
				zip = new ZipOutputStream(output);
				try {
					// Write mime type as first, uncompressed entry
					ZipEntry entry = new ZipEntry(MIMETYPE_NAME);
					byte mime[] = mimetype.getBytes();
					entry.setCompressedSize(mime.length);
					entry.setSize(mime.length);
					CRC32 crc = new CRC32();
					crc.update(mime);
					entry.setCrc(crc.getValue());
					entry.setMethod(ZipEntry.STORED);
					
					zip.putNextEntry(entry);
					zip.write(mime);
					zip.closeEntry();

					//--- Document content and style sheets
					writeZipEntry(CONTENT_NAME);
					String content = readResoure("zip_content.txt");
					// The content template takes the auto styles first and the body second;
					// getAutoStyleString closes the style writer, so no styles can be added after
					// this.
					writeZipString(String.format((Locale)null, content, getAutoStyleString(), body));
					zip.closeEntry();
					
					writeZipEntry(STYLE_NAME);
					String style = readResoure("zip_styles.txt");
					writeZipString(String.format((Locale)null, style, styles + 
							"\n<office:automatic-styles> " + stylesAuto + "</office:automatic-styles>\n" +
					        masterStyles));
					zip.closeEntry();
							
					//--- Embedded document data
					Iterator<String> kiter = embedded.keySet().iterator();
					while (kiter.hasNext()) {
						String docName = kiter.next();
						writeZipDir(docName);
						writeZipEntry(docName + "/" + CONTENT_NAME);
						String e[] = embedded.get(docName);
						writeZipString(e[1]);
						zip.closeEntry();
					}
					
					//--- Manifest and and meta file(s)
					writeZipEntryResource(METADATA_NAME, "zip_meta.txt");
					// Each embedded document needs two manifest entries: its directory with its
					// own MIME type and its content.xml as text/xml.
					StringBuilder edocs = new StringBuilder();
					kiter = embedded.keySet().iterator();
					while (kiter.hasNext()) {
						String docName = kiter.next();
						String e[] = embedded.get(docName);
						edocs.append(String.format(
								"<manifest:file-entry manifest:media-type=\"%s\" manifest:full-path=\"%s\"/>\n", e[0], docName));			
						edocs.append(String.format(
								"<manifest:file-entry manifest:media-type=\"%s\" manifest:full-path=\"%s\"/>\n", "text/xml", docName + "/" + CONTENT_NAME));
					}
					String manifest = readResoure(MANIFEST);
					writeZipEntryString(MANIFEST_NAME, String.format(manifest, mimetype, edocs.toString()));
				} catch (IOException e) {
					SGFUtil.logInternal("", e);
				}
				// The zip is closed even if an entry fails, which also closes the output stream.
				zip.close();
			} else {
				PrintWriter out = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));
				String content = readResoure("xml_content.txt");
				
				// The flat XML template takes, in order: mimetype, styles, auto styles, master
				// styles, body.
				out.format((Locale)null, 
						content, 
						mimetype, styles, getAutoStyleString() + stylesAuto, masterStyles, body);
				out.flush();
			}
		} catch (IOException e) {
			SGFUtil.logInternal("", e);
		}
	}
	
	/** Return index for next embedded document. */
	protected int nextEmdedIndex() {
		return embedded.size();
	}
	
	/**
	 * Embed document to format and return document id and internal reference
	 * @param mimetype MIME type of document, typically text/xml.
	 * @param doc content data for document
	 * @return document id and internal reference.
	 */
	protected String embedDocument(String mimetype, String doc) {
		// Embedded documents are only written in the zip organization; in flat XML they would be
		// dropped.
		assert(organization == OO_ZIP);
		// Names follow insertion order (gwsub0, gwsub1, ...); the returned name is the zip
		// directory path.
		String docName = "gwsub" + embedded.size();
		embedded.put(docName, new String[] {mimetype, doc});
		return docName;
	}

	/** Return string presentaion of graphic attributes */
	private String autoGraphic(boolean fill, boolean stroke, boolean noPadding) {
		StringBuilder style = new StringBuilder("<style:graphic-properties \n    ");
		// With no current color, fill and stroke are both set to none whatever is asked.
		String colorVal = (mLastColor != null ? getColorValue(mLastColor) : null);
		if (fill && mLastColor != null) {
			String wind = (mLastWinding == FILL_EVEN_ODD ? "evenodd" : "nonzero");
			style.append("draw:fill=\"solid\" draw:fill-color=\"").append(colorVal).append("\" ");
			style.append("svg:fill-rule=\"").append(wind).append("\" ");
		} else {
			style.append("draw:fill=\"none\" ");
		}
		style.append("\n    ");
		if (stroke && mLastColor != null) {
			style.append("draw:stroke=\"solid\" svg:stroke-width=\"")
			.append(mLastLineWidth).append("pt\" svg:stroke-color=\"")
			.append(colorVal).append("\" ");
		} else {
			style.append("draw:stroke=\"none\" ");
		}
		if (noPadding) {
			style.append("\n    ");
			style.append("draw:auto-grow-width=\"true\" ");
			style.append("fo:padding-top=\"0cm\" fo:padding-left=\"0cm\" fo:padding-right=\"0cm\" fo:padding-bottom=\"0cm\" ");
		}
		style.append("/>");
		return style.toString();
	}

	/** Return string presentaion of paragraph attributes */
	private String autoParagraph(float ax, boolean noMargin) {
		StringBuilder paragraphStyle = new StringBuilder("<style:paragraph-properties \n    ");
		// A negative ax leaves the alignment unset; below 0.2 is left, above 0.8 is right,
		// anything else is centered.
		if (ax >= 0) {
			if (ax < 0.2) {
				paragraphStyle.append("fo:text-align=\"left\" ");
			} else if (ax > 0.8) {
				paragraphStyle.append("fo:text-align=\"right\" ");
			} else {
				paragraphStyle.append("fo:text-align=\"center\" ");
			}
		}
		if (noMargin) {
			paragraphStyle.append("\n    ");
			paragraphStyle.append("fo:margin-left=\"0cm\" fo:margin-right=\"0cm\" fo:text-indent=\"0cm\"");
		}
		paragraphStyle.append("/>");
		return paragraphStyle.toString();
	}

	/** Return string presentaion of text attributes */
	private String autoText() {
		// Needs mLastFont and mLastColor set beforehand.
		double fontSize = mLastFont.getSize2D();
		StringBuilder textStyle = new StringBuilder("<style:text-properties \n    ");
		textStyle.append("fo:color=\"").append(getColorValue(mLastColor)).append("\" ");
		textStyle.append("fo:font-family=\"&apos;").append(mLastFont.getFamily()).append("&apos;\" ");
		if (!mLastFont.isBold() && !mLastFont.isItalic()) {
			textStyle.append("style:font-style-name=\"Normal\" "); 
		} else if (mLastFont.isBold() && mLastFont.isItalic()) {
			textStyle.append("style:font-style-name=\"BoldItalic\" "); 
		} else if (mLastFont.isBold()) {
			textStyle.append("style:font-style-name=\"Bold\" "); 
		} else {
			textStyle.append("style:font-style-name=\"Italic\" "); 
		}
		textStyle.append("fo:font-size=\"").append((float)fontSize).append("pt\" ");
		textStyle.append("style:font-size-asian=\"").append((float)fontSize).append("pt\" ");
		textStyle.append("style:font-size-complex=\"").append((float)fontSize).append("pt\" ");
		
		AffineTransform trans = mLastFont.getTransform();
		float ssx = (float)trans.getScaleX();
		float ssy = (float)trans.getScaleY();
		// A horizontal stretch is written only when the x and y scales differ by more than 1% of
		// their sum; e.g. scales 1.2 and 1.0 give text-scale 120%.
		if (Math.abs(ssx-ssy)/(ssx + ssy) > 0.01) {
			textStyle.append("style:text-scale=\"").append(100*ssx/ssy).append("%\" ");
		}
		
		textStyle.append("/>");
		return textStyle.toString();
	}
	
	/** Return the given color as string for open document format */
	private String getColorValue(Color c) {
		final int rgb = c.getRGB();
		// getRGB includes alpha in the top byte, so only the last six hex digits are kept. Colors
		// with alpha 0 give fewer than six digits and are not zero padded.
		String cs = Integer.toHexString(rgb);
		if (cs.length() > 6)
			cs = cs.substring(cs.length()-6);
		return "#" + cs;
	}
	
	/** Start zip entry with given name. */
	private void writeZipEntry(String name) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		zip.putNextEntry(entry);
	}

	/** Create directory */
	private void writeZipDir(String name) throws IOException {
		if (!name.endsWith("/"))
			name = name + "/";
		ZipEntry entry = new ZipEntry(name);
		zip.putNextEntry(entry);
		zip.closeEntry();
	}

	/** Write string content to zip */
	private void writeZipString(String data) throws IOException {
		zip.write(data.getBytes("UTF-8"));
	}
	
	/** Write zip entry with string content */
	private void writeZipEntryString(String name, String data) throws IOException {
		writeZipEntry(name);
		writeZipString(data);
		zip.closeEntry();
	}

	/** Write zip entry with string content from resource */
	private void writeZipEntryResource(String name, String rname) throws IOException {
		writeZipEntryString(name, readResoure(rname));
	}
}
