/*
 * Writes an SGF export as a single LaTeX document that uses the igo and graphicx packages.
 * printPage opens the comment file, writes the preamble, points latexOut at it and runs iterate.
 * iterateGameChange and iterateNode then emit game separators, game information, diagrams and move
 * comments through writeTag (raw LaTeX) and writeString (escaped text). Diagrams from LatexMedia
 * are written inline as text; other media write a separate graphics file that \includegraphics
 * pulls in.
 */
package alromex.export.latex;

import alromex.export.ExportGeneration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

import net.alromex.export.NodeComments;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

public class LatexContext extends PrintContext {

    private final LatexConfiguration conf;
    /**
     * Target of every write helper. It is set only in printPage, so no output can happen before
     * that.
     */
    private transient Writer latexOut;
    private transient boolean makeBreak;
    /**
     * Armed once per node before the ordinary comments. The first comment with text and a reading
     * reference writes the move reference and clears it.
     */
    private transient boolean makeRef;

    LatexContext(LatexConfiguration c) {
        assert c != null;
        conf = c;
    }

    @Override
    public int getPageCount(PageFormat pageFormat) {
        // The whole document is produced while printing page 0.
        return 1;
    }

    @Override
    public ExportGeneration getGeneration() {
        return LatexGeneration.getLatexGeneration();
    }

    protected Rectangle2D printDiagram(MediaContext mc, OutputStream out, Diagram diag, BoardItem item) throws IOException {
        int outputs = mc.getOutputOptions();
        BoardMetrics metrics = diagramMetrics.get(diag);
        // 4: media writes to a stream, 8: media produces text output
        if ((outputs & 4) != 0) {
            mc.setStream(out);
        }
        Rectangle2D rect = mc.outputBoard(diag, metrics, item);
        // The stream bit is taken from before outputBoard, but the text bit is read again after
        // it. Text reaches the document only when no stream was used.
        if ((outputs & 4) == 0 && (mc.getOutputOptions() & 8) != 0) {
            latexOut.write(mc.outputText());
        }

        // The painted result is dropped after each diagram, so no images accumulate across a long
        // export.
        mc.deletePaint();
        return rect;
    }

    protected void writeGraphics(MediaContext mc, String defTitle, String rid, Diagram d, BoardItem item) throws IOException {
        String title;
        OutputStream out = null;

        try {
            // A separate media file is opened per diagram, and getLastMediaRelative gives its name
            // relative to the document for \includegraphics.
            out = getMediaOutputStream(mc, d, rid);
            String relName = getLastMediaRelative();
            Rectangle2D rect = printDiagram(mc, out, d, item);
            out.flush();

            title = "";
            if (item == null) {
                title = SgfTextUtil.mergeDiagramRangeTitle(d);
                if (title == null || title.length() == 0) {
                    title = defTitle;
                }
            }
            double w = rect != null ? Math.ceil(rect.getWidth()) : 0.0;
            double h = rect != null ? Math.ceil(rect.getHeight()) : 0.0;

            // The width is treated as 1/72-inch units and converted to centimetres. A rect 144
            // wide gives a minipage of 144 / 72 * 2.54 = 5.08 cm; a null rect gives 0.
            writeTag("\\begin{minipage}{" + (w / 72.0 * 2.54) + "cm}\n\n");
            writeTag("\\includegraphics*{");
            writeTag(LatexMediaContext.encLatexIncludeName(relName));
            writeTag("}\n");
            writeTag(" \\end{minipage}\n");
        } finally {
            // Closed in finally so the graphics file is released even when painting or writing
            // throws.
            if (out != null) {
                out.close();
            }
        }
    }

    protected void writeDiagram(MediaContext mc, String defTitle, String rid, Diagram d, BoardItem item) throws IOException {
        // LatexMedia produces LaTeX text itself, so it gets no stream, and printDiagram copies its
        // text into latexOut.
        if (mc.getMedia() instanceof LatexMedia) {
            printDiagram(mc, null, d, item);
        } else {
            writeGraphics(mc, defTitle, rid, d, item);
        }
    }

    protected void writeTag(String txt) throws IOException {
        latexOut.write(txt);
    }

    protected void writeString(String txt) throws IOException {
        // Escapes user text for LaTeX; markup must go through writeTag instead, or its backslashes
        // would be escaped.
        txt = LatexMediaContext.encLatex(txt);
        latexOut.write(txt);
    }

    protected void writeDiaRef(Diagram d, String preDstr, String postStr) throws IOException {
        String s = checkDiagramReference(d);
        if (s != null) {
            writeString(preDstr + s + postStr);
        }
    }

    /**
     * Output a text comment.
     * @param d current diagram
     * @param key text key id
     * @param value text to be printed
     * @param bobj reading reference
     */
    protected void outputText(MediaContext mc, Diagram d, String key, String value, BoardObject bobj) throws IOException {
        String keyName = getPropertyKeyText(key);
        // Blank or null values write nothing.
        if (value != null && value.trim().length() > 0) {
            if (makeBreak) {
                writeTag("\n\n");
                makeBreak = false;
            }
            if (makeRef && bobj != null) {
                BoardMetrics metrics = null;
                if (d != null) {
                    metrics = diagramMetrics.get(d);
                }

                if (d != null && metrics != null) {
                    // Add reference to reading pointer. This task is performed just
                    // for the first comment that includes reading reference.
                    if (conf.isGraphicReferences()) {
                        BoardItem bi = d.findBoardObject(bobj);
                        if (bi != null) {
                            BoardSetup stone = bi.getStone();
                            if (stone != null && bi.isViewStoneNumber()) {
                                writeTag("\\" + (stone.getColor() == 2 ? "white" : "black") + "stone[" + stone.getCachedNumber() + "] ");
                                makeRef = false;
                            }
                        }

                    }

                    // Reached when graphic references are off or no numbered stone was found. It
                    // falls back to the diagram's text reference followed by ": ".
                    if (makeRef) {
                        String ref = d.getReferenceString(metrics, bobj, true);
                        writeString(ref);
                        writeDiaRef(d, " ", "");
                        writeString(": ");
                        makeRef = false;
                    }
                }
            }
            if (keyName != null && keyName.length() > 0) {
                writeString(keyName);
                writeDiaRef(d, " ", "");
                if (value.length() > 0) {
                    writeString(": ");
                }
            }
            writeDiaRef(d, " ", " ");
            if (value.length() > 0) {
                writeString(value);
            }
            makeBreak = true;
        }
        // Ends each printed value with a blank line, so consecutive comments become separate LaTeX
        // paragraphs.
        if (makeBreak) {
            writeTag("\n\n");
            makeBreak = false;
        }
    }


    /**
     * Output comments/texts for moves
     * @param d current diagram
     * @param val comment data
     * @param bobj reading reference
     */
    protected void outputText(MediaContext mc, Diagram d, SortedMap<String, String> val, BoardObject bobj) throws IOException {
        if (val == null || val.isEmpty()) {
            return;
        }
        SGFSettings set = SGFSettings.getSGFSettings();
        // Keys come in the map's sorted order, and keys in the no-print property set are skipped.
        for (Iterator<String> iter = val.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            if (set.getNoPrintPropertySet().contains(key)) {
                continue;
            }
            outputText(mc, d, key, getPropertyValue(key, val), bobj);
        }
    }

    protected void outputComment(MediaContext mc, Diagram d, TextComment txt, BoardObject bobj) throws IOException {
        // For each comment, long values are written before text values.
        outputText(mc, d, txt.getValue().getLongValues(), bobj);
        outputText(mc, d, txt.getValue().getTextValues(), bobj);
    }

    /**
     * Processor called by iterate at every game change.
     * @param mc media class.
     * @param g new game, if any.
     * @param gnro game number (0...) for new game
     * @param nc current node being printed, if any.
     * @param gOld previous game, if any.
     * @throws IOException
     */
    @Override
    protected void iterateGameChange(MediaContext mc, Game g, int gnro, NodeComments nc, Game gOld) throws IOException {
        // A blank line closes the previous game and a LaTeX comment marks the new one; with gOld
        // null, only the marker is written.
        if (gOld != null) {
            writeTag("\n\n");
        }
        if (g != null) {
            writeTag("\n\n%% New Game\n\n");
        }
    }

    /**
     * Print comments, diagrams and texts for the current comment node.
     * @param mc media class.
     * @param nc current node being printed.
     * @throws IOException
     */
    @Override
    protected void iterateNode(MediaContext mc, NodeComments nc) throws IOException {

        Diagram d = nc.getDiagram();
        ArrayList<TextComment> cmt = nc.getComments();

        // A null diagram leaves the previously remembered lastDiagram in place.
        if (d != null) {
            this.lastDiagram = d;
        }

        // Game-information comments are written first, each under its own LaTeX comment header, so
        // they precede the node's diagram.
        if (cmt != null) {
            BoardObject bobj = nc.getReadingReference();
            for (int cc = 0; cc < cmt.size(); cc++) {
                TextComment txt = cmt.get(cc);
                Diagram diag = txt.getDiagram();
                if (txt.getValue() instanceof ValueInfo) {
                    writeTag("\n\n%% Game Information\n\n");
                    makeBreak = false;
                    outputComment(mc, diag, txt, bobj);
                    writeTag("\n\n");
                }
            }
        }

        if (d != null) {
            // diagramNro fills the localized title pattern. The title goes into a LaTeX comment,
            // and the merged range title is written as escaped text above the diagram.
            String title = MessageFormat.format(Utilities.getSgfString("TEXT_DIAGRAM_TITLE"), Integer.valueOf(diagramNro));
            writeTag("\n\n%% Diagram" + title + "\n\n");
            writeString(SgfTextUtil.mergeDiagramRangeTitle(d) + "\n\n");
            writeDiagram(mc, title, "", d, null);
            writeTag("\n\n");
        }

        if (cmt != null) {
            // Ordinary comments follow the diagram, and makeRef is armed so only the first one
            // with text carries the reading reference.
            makeRef = true;
            BoardObject bobj = nc.getReadingReference();
            for (int cc = 0; cc < cmt.size(); cc++) {
                TextComment txt = cmt.get(cc);
                Diagram diag = txt.getDiagram();
                if (!(txt.getValue() instanceof ValueInfo)) {
                    makeBreak = false;
                    outputComment(mc, diag, txt, bobj);
                }
            }
        }

    }

    @Override
    public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat, int pnro) throws PrinterException {
        // Any page index from 1 up reports no page, so the file is written only once.
        if (pnro >= getPageCount(pageFormat)) {
            return Printable.NO_SUCH_PAGE;
        }
        try {

            File file = job.getCommentFile();

            // The document is always encoded as UTF-8 into the job's comment file.
            Writer stream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            stream.write("%% This uses igo package.\n");
            stream.write("\\documentclass{article}\n\\usepackage{igo}\n\\usepackage{graphicx}\n\n");
            stream.write("%% If you want to use bgj, comment previous and uncomment next.\n");
            stream.write("%% \\documentclass{bgj}\n\n");
            stream.write("\\begin{document}\n\n");

            latexOut = stream;
            // The flags are reset here so state from an earlier export does not add a break or
            // reference at the start.
            makeRef = false;
            makeBreak = false;

            iterate(mc);

            stream.write("\n\n\\end{document}");
            stream.flush();
            stream.close();

            return Printable.PAGE_EXISTS;
        } catch (IOException e) {
            SGFUtil.logInternal("", e);
            // IO errors are logged and rethrown as a PrinterException with the original as its
            // cause, since printPage declares only that checked type.
            PrinterException pe = new PrinterException(e.getLocalizedMessage());
            pe.initCause(e);
            throw pe;
        }

    }
}
