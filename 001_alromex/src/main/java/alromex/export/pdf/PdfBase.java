/*
 * Collects body markup and automatic style definitions in memory and, when endDoc runs, writes
 * them out as an OpenDocument package: either a ZIP archive (mimetype, content, styles, embedded
 * sub-documents, meta and manifest entries) or one XML stream. Subclasses write markup to
 * drawStream, and pushStream/popStream redirect it to nested buffers so fragments can be captured.
 * The styleRef methods turn the current mLast drawing state into style attribute strings, and
 * autoStyleCache gives identical definitions one shared gwrN id. embedDocument registers
 * sub-documents that endDoc stores as folders and lists in the manifest. endDoc must come last,
 * because it closes both drawStream and the style writer.
 */
package alromex.export.pdf;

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
 * Base class for PDF conversion
 */
public class PdfBase extends ExportConvert {

    public static final int OO_WRITE = 0;

    public static final int OO_DRAW = 1;

    /**
     * Values for the constructor's org argument: endDoc builds a ZIP package only for OO_ZIP and
     * writes a single XML stream for any other value.
     */
    public static final int OO_ZIP = 0;

    public static final int OO_XML = 1;

    /**
     * OpenDocument text and graphics media types, in the form endDoc takes as its mimetype
     * argument.
     */
    protected static final String MIMETYPE_WRITE =
            "application/vnd.oasis.opendocument.text";

    protected static final String MIMETYPE_DRAW =
            "application/vnd.oasis.opendocument.graphics";

    /**
     * Fill rules held in mLastWinding; autoGraphic writes evenodd only for FILL_EVEN_ODD and
     * nonzero for every other value.
     */
    protected static final int FILL_EVEN_ODD = 1;

    protected static final int FILL_WINDING = 2;

    /**
     * Current target for body markup: it starts on bodyStringWrt, pushStream and popStream swap
     * it, and endDoc sets it to null.
     */
    protected PrintWriter drawStream;

    /**
     * Writers saved by pushStream, created on first use; drawStack and stringStack are pushed and
     * popped together, so each restored writer matches the buffer being returned.
     */
    private Stack<PrintWriter> drawStack;

    private Stack<StringWriter> stringStack;

    /**
     * Drawing state read by autoGraphic and autoText, so a style reference reflects the values set
     * at the moment it is requested.
     */
    protected float mLastLineWidth = 0f;

    protected Font mLastFont;

    protected Color mLastColor;

    protected Shape mLastClip;

    protected int mLastWinding = FILL_WINDING;

    protected AffineTransform mLastTransform = new AffineTransform();

    /**
     * Main body buffer; endDoc reads it only after the nested streams are back on it.
     */
    private StringWriter bodyStringWrt;

    private OutputStream output;

    private static final String CONTENT =
            "content.txt";

    private static final String MANIFEST =
            "manifest.txt";

    private static final String METADATA =
            "meta.txt";

    private static final String STYLES =
            "styles.txt";

    /**
     * Entry names inside the ZIP package; META-INF/manifest.xml is the path the OpenDocument
     * format expects for the manifest.
     */
    private static final String MIMETYPE_NAME =
            "mimetype";

    private static final String MANIFEST_NAME =
            "META-INF/manifest.xml";

    private static final String METADATA_NAME =
            "meta.xml";

    private static final String CONTENT_NAME =
            "content.xml";

    private static final String STYLE_NAME =
            "styles.xml";

    /**
     * Either OO_ZIP or another value, fixed at construction and checked only in endDoc.
     */
    private int organization;

    /**
     * Created only inside endDoc in ZIP mode; the writeZip helpers need it to be set.
     */
    private ZipOutputStream zip;

    /**
     * Receives one style:style block per new style from autoStyleCache.
     */
    private StringWriter autoStyleWrt;


    private PrintWriter autoStyleText;

    /**
     * connect to new embedded document NAME->("type","content")
     */
    private HashMap<String, String[]> embedded =
            new HashMap<String, String[]>();

    /**
     * autostyle cache. (type+parent+content)->id
     */
    private HashMap<String, String> autoStyles =
            new HashMap<String, String>();

    /**
     * Basic constructor for OpenOffice conversion
     *
     * @param org OO_ZIP or OO_XML
     * @param out output stream
     */
    public PdfBase(int org, OutputStream out) {

        organization = org;
        bodyStringWrt = new StringWriter(20000);
        drawStream = new PrintWriter(bodyStringWrt);


        autoStyleWrt = new StringWriter(1000);
        autoStyleText = new PrintWriter(autoStyleWrt);

        // Never closed in XML mode, where it is only flushed; in ZIP mode, closing the
        // ZipOutputStream also closes this stream.
        output = out;

    }

    /**
     * Redirect drawing output to a new buffer, popStream returns its content
     */
    public void pushStream() {
        // Pending output is flushed first, so it lands in the outer buffer before that writer is
        // set aside.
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
     * Must follow a matching pushStream; flushes the inner writer, restores the saved one and
     * returns everything written since the push.
     */
    public String popStream() {

        drawStream.flush();

        drawStream = drawStack.pop();

        return stringStack.pop().getBuffer().toString();
    }

    public void setColor(Color color) {
        mLastColor = color;
    }

    /**
     * Closes autoStyleText, so every style reference has to be made before this call; endDoc calls
     * it once in either mode.
     */
    public String getAutoStyleString() {
        autoStyleText.flush();
        autoStyleText.close();
        return autoStyleWrt.getBuffer().toString();
    }

    /**
     * Four placeholders: style id, family, parent style name and the properties element.
     */
    private final String styleDef =
            "<style:style style:name=\"%s\" "
                    + "style:family=\"%s\" style:parent-style-name=\"%s\"> \n"
                    + "  %s\n"
                    + "</style:style> \n"
                    + "\n";

    /**
     * If constant style not found place in list and return id
     * @param styleType string
     * @param parent string
     * @param content string
     * @return style ID
     */
    private String autoStyleCache(String styleType, String parent,
            String content) {

        // The cache key joins family, parent and properties with spaces, so two references with
        // the same properties reuse one id.
        String name = styleType + " " + parent + " " + content;

        String id = autoStyles.get(name);

        if (id == null) {
            // Ids are numbered by cache size and entries are never removed: the first distinct
            // style is gwr0, the second gwr1, and so on.
            id = "gwr" + autoStyles.size();
            autoStyles.put(name, id);
            // A definition is written only the first time its key is seen, so each distinct style
            // appears once among the automatic styles.
            autoStyleText.format(styleDef, id, styleType, parent, content);
        }

        return id;
    }

    /**
     * Directly references graphic always autostyle
     * @param category string
     * @param fill boolean
     * @param stroke boolean
     * @return graphicstyle ref
     */
    protected String styleRefGraphic(String category,
            boolean fill, boolean stroke, boolean noPadding) {

        String s = autoStyleCache("graphic", "gwrDG",
                autoGraphic(fill, stroke, noPadding));

        // Returns an attribute such as draw:style-name="gwr0" followed by a space, ready to be
        // concatenated into an element.
        return category + ":style-name=\"" + s + "\" ";

    }

    /**
     * Directly references paragraph
     * @param category string
     * @param ax float
     * @param noMarging boolean
     * @return paragraem format ref
     */
    protected String styleRefParagraph(String category, float ax,
            boolean noMarging) {

        String attribute = "style-name";

        // For "draw" this yields draw:text-style-name="gwrN"; any other category, such as "text",
        // yields text:style-name="gwrN".
        if (category.equals("draw")) {
            attribute = "text-style-name";
        }

        String s = autoStyleCache("paragraph", "gwrDP",
                autoParagraph(ax, noMarging));

        return category + ":" + attribute
                + "=\"" + s + "\" ";

    }

    /**
     * Reference text style
     * @param category name
     * @return referenct
     */
    protected String styleRefText(String category) {

        // The properties come from mLastFont and mLastColor, so both must be set before text is
        // styled.
        String s = autoStyleCache("text", "gwrDT",
                autoText());

        return category + ":style-name=\""
                + s + "\" ";

    }

    /**
     * Read resource as text
     * @param name file
     * @return content
     * @throws IOException if not exists
     */
    protected String readResoure(String name) throws IOException {

        // The name is resolved relative to this class's package on the classpath.
        InputStream in = getClass().getResourceAsStream(name);
        InputStreamReader sr = new InputStreamReader(in, "UTF-8");

        StringBuffer sb = new StringBuffer();

        // Reads one character at a time while the reader reports data ready, decoding as UTF-8.
        while (sr.ready()) {
            sb.append((char) sr.read());
        }

        sr.close();
        return new String(sb);

    }

    /**
     * Write opendocument
     * @param mimetype string
     * @param styles string
     * @param stylesAuto string
     * @param masterStyles string
     */
    protected void endDoc(String mimetype,
            String styles,
            String stylesAuto,
            String masterStyles) {

        try {
            // After this the body writer is closed and null, so no further drawing is possible on
            // this instance.
            drawStream.flush();
            drawStream.close();
            drawStream = null;

            String body = bodyStringWrt.getBuffer().toString();

            if (organization == OO_ZIP) {
                // generate zip file

                zip = new ZipOutputStream(output);

                try {
                    ZipEntry entry;
                    // mimetype must be first and uncompresses

                    entry = new ZipEntry(MIMETYPE_NAME);
                    // STORED entries need size, compressed size and CRC set before putNextEntry,
                    // otherwise ZipOutputStream rejects the entry.
                    byte[] mime = mimetype.getBytes();

                    entry.setCompressedSize(mime.length);
                    entry.setSize(mime.length);

                    CRC32 crc = new CRC32();
                    crc.update(mime);
                    entry.setCrc(crc.getValue());
                    entry.setMethod(ZipEntry.STORED);
                    zip.putNextEntry(entry);

                    zip.write(mime);
                    zip.closeEntry();

                    writeZipEntry(CONTENT_NAME);

                    // The content template is formatted with the automatic text styles and the
                    // body as its two arguments; a null Locale means no localized formatting.
                    String content = readResoure("zip_content.txt");

                    writeZipString(String.format((Locale) null, content,
                            getAutoStyleString(),
                            body));

                    zip.closeEntry();


                    writeZipEntry(STYLE_NAME);

                    String style = readResoure("zip_styles.txt");

                    // styles.xml gets one argument built from the named styles, an
                    // office:automatic-styles block holding stylesAuto, and the master styles.
                    writeZipString(String.format((Locale) null, style,
                            styles +
                                    "\n"
                                    + "<office:automatic-styles> "
                                    + stylesAuto
                                    + "</office:automatic-styles>\n"
                                    + masterStyles));

                    zip.closeEntry();

                    // Each embedded document gets a directory entry and then its own content.xml
                    // inside that folder, holding the stored markup.
                    Iterator<String> kiter = embedded.keySet().iterator();

                    while (kiter.hasNext()) {

                        String name = kiter.next();

                        writeZipDir(name);

                        writeZipEntry(name + "/" + CONTENT_NAME);

                        String[] e = embedded.get(name);
                        writeZipString(e[1]);

                        zip.closeEntry();
                    }


                    // Metadata is copied from a resource without formatting.
                    writeZipEntryResource(METADATA_NAME, "zip_meta.txt");

                    // generate manifest

                    StringBuilder edocs = new StringBuilder();

                    kiter = embedded.keySet().iterator();

                    while (kiter.hasNext()) {

                        String name = kiter.next();

                        String[] e = embedded.get(name);

                        // Two manifest lines per embedded document: the folder with its registered
                        // media type, and its content.xml as text/xml.
                        edocs.append(String.format(
                                ("<manifest:file-entry "
                                        + "manifest:media-type=\"%s\" "
                                        + "manifest:full-path=\"%s\"/>\n"), e[0],
                                name));

                        edocs.append(String.format(
                                ("<manifest:file-entry "
                                        + "manifest:media-type=\"%s\" "
                                        + "manifest:full-path=\"%s\"/>\n"),
                                "text/xml",
                                name + "/" + CONTENT_NAME));

                    }

                    // The manifest template is formatted with the package media type and the
                    // collected sub-document lines.
                    String manifest = readResoure(MANIFEST);

                    writeZipEntryString(MANIFEST_NAME,
                            String.format(
                                    manifest, mimetype, edocs.toString()));

                } catch (IOException e) {
                    // An I/O failure is logged; the archive is still closed below, so the output
                    // keeps whatever entries were written before the failure.
                    SGFUtil.logInternal("", e);
                }

                zip.close();


            } else {
                // XML mode writes UTF-8 text and places the cached automatic styles in front of
                // stylesAuto as a single argument; embedded documents are not written here.
                PrintWriter out = null;
                out = new PrintWriter(
                        new OutputStreamWriter(output, "UTF-8"));


                String content = readResoure("xml_content.txt");

                out.format((Locale) null, content,
                        mimetype,
                        styles,
                        getAutoStyleString() + stylesAuto,
                        masterStyles,
                        body);

                // Only flushed, so the caller's stream stays open.
                out.flush();

            }
        } catch (IOException e) {
            SGFUtil.logInternal("", e);
        }

    }


    protected int nextEmdedIndex() {
        // Equals the number that the next embedDocument call will put in its name.
        return embedded.size();
    }


    /**
     * Embed document to part
     * @param mimetype string
     * @param doc string
     * @return reference to part
     */
    protected String embedDocument(String mimetype, String doc) {

        // Checked only when assertions are enabled; embedded documents reach the output only in
        // ZIP mode.
        assert (organization == OO_ZIP);

        // Names run gwsub0, gwsub1 and so on, and serve both as map key and as folder name in the
        // archive.
        String docName = "gwsub" + embedded.size();
        embedded.put(docName, new String[]
                {mimetype, doc});

        return docName;
    }

    /**
     * Autogenerate graphic styles
     * @param fill boolean
     * @param stroke boolean
     * @param noPadding boolean
     * @return style string
     */
    private String autoGraphic(boolean fill, boolean stroke,
            boolean noPadding) {

        StringBuffer style = new StringBuffer(
                "<style:graphic-properties \n    ");

        String colorVal = null;

        // With no color set, colorVal stays null and both fill and stroke fall back to none.
        if (mLastColor != null) {
            colorVal = getColorValue(mLastColor);
        }

        if (fill && mLastColor != null) {

            String wind = (mLastWinding == FILL_EVEN_ODD) ?
                    "evenodd" : "nonzero";

            style.append("draw:fill=\"solid\" draw:fill-color=\""
                    + colorVal + "\" " +
                    "svg:fill-rule=\"" + wind + "\" ");

        } else {
            style.append("draw:fill=\"none\" ");
        }

        style.append("\n    ");

        if (stroke && mLastColor != null) {
            // The width is written in points, so mLastLineWidth 1.5 gives
            // svg:stroke-width="1.5pt".
            style.append("draw:stroke=\"solid\" " +
                    "svg:stroke-width=\""
                    + mLastLineWidth + "pt\" " +
                    "svg:stroke-color=\"" + colorVal + "\" ");
        } else {
            style.append("draw:stroke=\"none\" ");
        }

        // Makes the frame grow with its content and removes all inner padding.
        if (noPadding) {
            style.append("\n    ");
            style.append("draw:auto-grow-width=\"true\" ");
            style.append("fo:padding-top=\"0cm\" " +
                    "fo:padding-left=\"0cm\" " +
                    "fo:padding-right=\"0cm\" " +
                    "fo:padding-bottom=\"0cm\" ");
        }

        style.append("/>");

        return style.toString();
    }

    /**
     * Autogenerate paragrpah styles
     * @param ax alignment
     * @param noMargin boolean
     * @return style string
     */
    private String autoParagraph(float ax, boolean noMargin) {

        StringBuffer paragraphStyle =
                new StringBuffer("<style:paragraph-properties \n    ");

        // Negative ax leaves alignment out; below 0.2 gives left, above 0.8 right, anything else
        // center, so 0.5 is centered and 0.9 right-aligned.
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
            paragraphStyle.append("fo:margin-left=\"0cm\" " +
                    "fo:margin-right=\"0cm\" fo:text-indent=\"0cm\"");
        }

        paragraphStyle.append("/>");

        return paragraphStyle.toString();
    }


    /**
     * Autogenerate text styles
     * @return style string
     */
    private String autoText() {

        // mLastFont and mLastColor must be non-null here.
        double fontSize = mLastFont.getSize2D();

        StringBuffer textStyle =
                new StringBuffer("<style:text-properties \n    ");

        textStyle.append("fo:color=\"" +
                getColorValue(mLastColor) + "\" ");
        // The family name is wrapped in &apos; entities inside the attribute value.
        textStyle.append("fo:font-family=\"&apos;"
                + mLastFont.getFamily() + "&apos;\" ");

        if (!mLastFont.isBold() && !mLastFont.isItalic()) {
            textStyle.append("style:font-style-name=\"Normal\" ");
        } else if (mLastFont.isBold() && mLastFont.isItalic()) {
            textStyle.append("style:font-style-name=\"BoldItalic\" ");
        } else if (mLastFont.isBold()) {
            textStyle.append("style:font-style-name=\"Bold\" ");
        } else if (mLastFont.isItalic()) {
            textStyle.append("style:font-style-name=\"Italic\" ");
        }

        // One size is used for Western, Asian and complex scripts, so a 12pt font writes 12.0pt
        // three times.
        textStyle.append("fo:font-size=\""
                + ((float) fontSize) + "pt\" ");
        textStyle.append("style:font-size-asian=\""
                + ((float) fontSize) + "pt\" ");
        textStyle.append("style:font-size-complex=\""
                + ((float) fontSize) + "pt\" ");

        AffineTransform trans = mLastFont.getTransform();

        float ssx = (float) trans.getScaleX();
        float ssy = (float) trans.getScaleY();

        // A text-scale is added only when the x and y scales differ by more than 1% of their sum;
        // for x 1.2 and y 1.0, 0.2/2.2 is about 0.09, giving 120.0%, while an identity transform
        // adds nothing.
        if (Math.abs(ssx - ssy) / (ssx + ssy) > 0.01) {
            textStyle.append("style:text-scale=\""
                    + (100f * ssx / ssy) + "%\" ");
        }

        textStyle.append("/>");

        return textStyle.toString();
    }

    /**
     * Return color for openoffice
     * @param c color
     * @return format #rgb
     */
    private String getColorValue(Color c) {
        // getRGB packs alpha in the top byte, so an opaque red gives ffff0000 and keeping the last
        // six digits leaves #ff0000.
        int rgb = c.getRGB();
        String cs = Integer.toHexString(rgb);
        if (cs.length() > 6) {
            cs = cs.substring(cs.length() - 6);
        }
        return "#" + cs;
    }

    /**
     * Opens an entry with default compression; the caller writes data and closes it.
     */
    private void writeZipEntry(String name) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        zip.putNextEntry(entry);
    }

    private void writeZipDir(String name) throws IOException {

        // A trailing slash marks a ZIP directory entry, so gwsub0 becomes gwsub0/.
        if (!name.endsWith("/")) {
            name = name + "/";
        }
        ZipEntry entry = new ZipEntry(name);
        zip.putNextEntry(entry);
        zip.closeEntry();

    }

    private void writeZipString(String data) throws IOException {
        // Text is always stored as UTF-8 bytes.
        zip.write(data.getBytes("UTF-8"));
    }

    /**
     * Opens, fills and closes one complete entry.
     */
    private void writeZipEntryString(String name, String data) throws IOException {
        writeZipEntry(name);
        writeZipString(data);
        zip.closeEntry();
    }

    private void writeZipEntryResource(String name, String rname)
            throws IOException {
        // Copies a classpath resource into a new entry as text.
        writeZipEntryString(name, readResoure(rname));
    }

}
