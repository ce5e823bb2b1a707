/*
 * Exports node comments and board diagrams into one output file through a PdfExportConvert.
 * printPage opens the job's comment file, creates the converter, runs iterate and ends the
 * writing. For each node, iterate writes info comments first, then the node's diagram through
 * writeGraphics, then the remaining comments through outputComment and outputText. The shared
 * fields lastDiagram, makeRef, diagramNro and refNro tie a comment to its diagram: after each
 * diagram, the first non-blank comment value with a board object gets either an inline graphic of
 * that object or a textual reference. Inline graphics are drawn into a nested converter buffer
 * through pushStream and popStream.
 */
package alromex.export.pdf;

import alromex.export.ExportGeneration;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

import net.alromex.export.NodeComments;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * output to PDF Draw
 */
public class PdfDocContext extends PrintContext {

    /**
     * Supplies the graphicReferences choice that decides between inline graphics and textual
     * references.
     */
    private final PdfDocConfiguration conf;

    /**
     * Replaced by a new converter on each printPage call; the other output methods need it to be
     * set.
     */
    protected PdfExportConvert conv;

    /**
     * Before comment make diagram reference
     */
    private transient boolean makeRef;

    /**
     * Counts inline reference graphics; reset at the start of each printPage.
     */
    private int refNro;

    /**
     * Create context for PDF
     * @param c config
     */
    PdfDocContext(PdfDocConfiguration c) {
        assert c != null;
        conf = c;
    }

    /**
     * Always 1
     */
    @Override
    public int getPageCount(PageFormat pageFormat) {
        // With a single page, printPage writes the whole export for page 0 and reports no page for
        // any higher number.
        return 1;
    }


    /**
     * Get the outer part of the PDF generator
     * @return generator
     */
    @Override
    public ExportGeneration getGeneration() {
        return PdfDocGeneration.getPdfDocGeneration();
    }

    /**
     * Flag 4 makes the media context write graphics straight to out; otherwise, if flag 8 is set,
     * the rendered text is fetched and written as UTF-8. The paint is released afterwards, and the
     * returned rectangle is the drawn board size.
     */
    protected Rectangle2D printDiagram(MediaContext mc,
            OutputStream out, Diagram diag, BoardItem item) throws IOException {
        int outputs = mc.getOutputOptions();
        BoardMetrics metrics = (BoardMetrics) diagramMetrics.get(diag);

        // option 4: graphics written directly to the stream
        if ((outputs & 4) != 0) {
            mc.setStream(out);
        }

        Rectangle2D rect = mc.outputBoard(diag, metrics, item);

        // option 8: graphics produced as text
        if ((outputs & 4) == 0
                && (mc.getOutputOptions() & 8) != 0) {
            out.write(mc.outputText().getBytes("UTF-8"));
        }

        mc.deletePaint();

        return rect;

    }

    /**
     * Renders only the given board item, with a fresh PdfMediaContext and PdfPathGraphics drawing
     * through conv, into a pushed buffer, and returns the captured markup.
     */
    protected String writeGraphicsEmbed(MediaContext mc,
            String defTitle,
            String rid,
            int rNro, Diagram d, BoardItem item) throws IOException {

        MediaConfiguration ooconf = mc.getConfiguration();

        /*
         *  diagram drawn into a separate stream
         */
        PdfMediaContext oomc = new PdfMediaContext(ooconf);

        conv.pushStream();

        PdfPathGraphics gg = new PdfPathGraphics(conv, oomc);
        oomc.startEmbed(conv, gg);
        BoardMetrics metrics = (BoardMetrics) diagramMetrics.get(d);
        oomc.outputBoard(d, metrics, item);

        return conv.popStream();

    }


    protected String writeGraphics(MediaContext mc,
            String defTitle,
            String rid,
            int rNro, Diagram d, BoardItem item) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream(10000);
        // Set before rendering so the media context is in this mode while the diagram is drawn.
        mc.setOption("insideOOWrites", Boolean.TRUE);

        Rectangle2D rect = printDiagram(mc, out, d, item);

        out.flush();
        out.close();

        // now add this to text

        String title = "";

        if (item == null) {
            title = SgfTextUtil.mergeDiagramRangeTitle(d);
            if (title == null || title.length() == 0) {
                title = defTitle;
            }
        }

        // The rendered bytes are decoded as UTF-8 and embedded as a graphics document sized to the
        // drawn rectangle.
        String gtxt = out.toString("UTF-8");

        conv.embedDocumentLinkParagraph(
                "application/vnd.oasis.opendocument.graphics",
                gtxt,
                rect.getWidth(),
                rect.getHeight());

        return null;
    }

    /**
     * Write PDF text by encoding
     * @param txt
     * @throws IOException
     */
    protected void writeString(String txt) throws IOException {
        conv.write_text(txt);
    }
    /**
     * Write PDF text by encoding
     * @param txt to write
     * @throws IOException
     */
    protected void writeStringRaw(String txt) throws IOException {
        // outputText passes text that it has already built from encoded parts, whereas
        // checkDiagramReference passes plain titles to writeString.
        conv.write_text_raw(txt);
    }

    /**
     * Check what is next diagram to set title
     * @param d diagram check if needed
     * @param preDstr prefix
     * @param postStr suffix
     * @throws IOException
     */
    private void checkDiagramReference(Diagram d, String preDstr, String postStr) throws IOException {

        // Writes the diagram title as prefix + "(" + title + ")" + suffix only when there was a
        // previous diagram and the title is non-empty; lastDiagram is updated either way. With
        // prefix " ", empty suffix and title "Dia 2", the output is " (Dia 2)".
        if (d != null && lastDiagram != d) {
            String title = SgfTextUtil.mergeDiagramRangeTitle(d);

            if (lastDiagram != null
                    && lastDiagram != d
                    && title != null
                    && title.length() > 0) {
                writeString(
                        preDstr + "(" + title + ")" + postStr);
            }

            lastDiagram = d;
        }
    }


    protected void outputText(
            MediaContext mc,
            Diagram d,
            String key, String value, BoardObject bobj) throws IOException {

        StringBuilder paragraph = new StringBuilder();

        String keyName = getPropertyKeyText(key);

        // Blank values produce nothing at all, not even the key name.
        if (value != null && value.trim().length() > 0) {

            String ref;


            // makeRef is true only for the first qualifying value after a diagram; both branches
            // below clear it once a reference is written.
            if (makeRef && bobj != null) {

                BoardMetrics metrics = null;

                if (d != null) {
                    metrics = (BoardMetrics) diagramMetrics.get(d);
                }

                if (d != null && metrics != null) {

                    if (conf.isGraphicReferences()) {

                        BoardItem bi = d.findBoardObject(bobj);

                        if (bi != null) {

                            refNro++;

                            String em = writeGraphicsEmbed(mc, "",
                                    "r", refNro, d, bi);

                            // Newlines become spaces so that the line-splitting loop below does
                            // not cut the embedded markup apart.
                            paragraph.append(em.replaceAll("\n", " "));

                            makeRef = false;
                        }
                    }

                    // Textual fallback, used when graphic references are off or the object is not
                    // found on the diagram.
                    if (makeRef) {

                        ref = d.getReferenceString(metrics, bobj, true);

                        paragraph.append(conv.encodeString(ref));

                        // The title goes out through writeString right away, so it appears ahead
                        // of the paragraph, which is written only at the end of this method.
                        checkDiagramReference(d, " ", "");

                        paragraph.append(":  ");


                        makeRef = false;
                    }
                }

            }

            if (keyName != null && keyName.length() > 0) {

                paragraph.append(conv.encodeString(keyName));

                checkDiagramReference(d, " ", "");

                if (value.length() > 0) {
                    paragraph.append(":  ");
                }
            }

            // After the first call has updated lastDiagram, further calls for the same diagram
            // write nothing.
            checkDiagramReference(d, " ", " ");

            if (value.length() > 0) {
                paragraph.append(conv.encodeString(value));
            }

            int inx;
            // Each non-empty line is written separately and empty lines are dropped; "a\n\nb"
            // writes "a" and then "b", and the final remainder is always written.
            while ((inx = paragraph.indexOf("\n")) >= 0) {
                if (inx > 0) {
                    writeStringRaw(paragraph.substring(0, inx));
                }
                paragraph.delete(0, inx + 1);
            }

            writeStringRaw(paragraph.toString());
            paragraph.setLength(0);
        }
    }

    protected void outputText(
            MediaContext mc,
            Diagram d, SortedMap<String, String> val, BoardObject bobj) throws IOException {

        if (val == null || val.isEmpty()) {
            return;
        }

        SGFSettings set = SGFSettings.getSGFSettings();

        Iterator<String> iter = val.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            // Keys in the settings' no-print set are skipped.
            if (set.getNoPrintPropertySet().contains(key)) {
                continue;
            }

            outputText(mc, d, key, getPropertyValue(key, val), bobj);
        }
    }

    protected void outputComment(
            MediaContext mc,
            Diagram d, TextComment txt, BoardObject bobj)
            throws IOException {
        // Long values are written before text values.
        outputText(mc, d, txt.getValue().getLongValues(), bobj);
        outputText(mc, d, txt.getValue().getTextValues(), bobj);
    }

    /**
     * Dump nodes to stream
     * @param mc medio context
     * @throws FileNotFoundException
     * @throws IOException
     */
    @Override
    protected void iterate(MediaContext mc) throws FileNotFoundException, IOException {

        // Per-run collections are cleared so that a repeated export starts empty.
        pages.clear();
        boDiagrams.clear();

        // No reference is made before the first diagram has been written.
        makeRef = false;

        for (int ct = 0; ct < nodes.size(); ct++) {

            NodeComments nc = (NodeComments) nodeContent.get(nodes.get(ct));

            if (nc == null) {
                continue;
            }

            Diagram d = nc.getDiagram();

            ArrayList<TextComment> cmt = nc.getComments();

            if (d != null) {
                // Setting lastDiagram to the node's own diagram first means comments tied to that
                // diagram write no title.
                lastDiagram = d;
            }

            if (cmt != null) {

                BoardObject bobj = nc.getReadingReference();

                for (int cc = 0; cc < cmt.size(); cc++) {

                    TextComment txt = cmt.get(cc);

                    Diagram diag = txt.getDiagram();

                    /*
                     *  info values are written before the diagram
                     */

                    if (txt.getValue() instanceof ValueInfo) {
                        outputComment(mc, diag, txt, bobj);
                    }
                }
            }

            if (d != null) {
                // diagramNro starts at 0 in printPage, so the first diagram is numbered 1 in its
                // title.
                diagramNro++;

                String title = MessageFormat.format(
                        Utilities.getSgfString("TEXT_DIAGRAM_TITLE"),
                        Integer.valueOf(diagramNro));

                writeGraphics(mc, title, "", diagramNro, d, null);

            }

            if (cmt != null) {

                // Arms a reference for the first comment written after this diagram.
                makeRef = true;

                BoardObject bobj = nc.getReadingReference();

                for (int cc = 0; cc < cmt.size(); cc++) {

                    TextComment txt = cmt.get(cc);

                    Diagram diag = txt.getDiagram();

                    /*
                     *  other comments are written after the diagram
                     */

                    if (!(txt.getValue() instanceof ValueInfo)) {
                        outputComment(mc, diag, txt, bobj);
                    }
                }
            }

        }

    }

    /**
     * Output one page
     *
     * @param job job
     * @param mc  mediaContext to write
     * @param pageFormat format
     * @param pnro page original to print
     * @throws java.awt.print.PrinterException
     */
    @Override
    public int printPage(ExportJob job, MediaContext mc,
            PageFormat pageFormat, int pnro) throws PrinterException {

        // Returns 1, the Printable NO_SUCH_PAGE value, for any page past the single page; 0 means
        // the page exists.
        if (pnro >= getPageCount(pageFormat)) {
            // no such page
            return 1;
        }

        try {

            File file = job.getCommentFile();
            FileOutputStream fos;

            fos = new FileOutputStream(file);

            conv = new PdfExportConvert(0, 0, fos);

            conv.startWrite(conf, pageFormat);

            // Counters restart so that numbering begins anew on each export.
            diagramNro = 0;
            refNro = 0;

            iterate(mc);

            conv.endWrite();

        } catch (FileNotFoundException e) {
            // Failures are logged and the page is still reported as existing.
            SGFUtil.logInternal("", e);
        } catch (IOException e) {
            SGFUtil.logInternal("", e);
        }

        // page exists
        return 0;
    }
}
