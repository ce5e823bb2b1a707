/*
 * Writes games into an OpenDocument text file through an OOExportConvert, as a print job with a
 * single page. printPage opens the job's comment file, creates conv, starts the document, runs the
 * inherited iterate, flushes any queued bookmark and ends the document. The overridden hooks
 * iterateGameChange and iterateNode supply the content. For each node, the game info comments come
 * first, then the diagram embedded as graphics, then the other comments, with a board reference in
 * front of the first one. Writing methods depend on conv, which is only created in printPage, so
 * they must run from inside that call.
 */
package alromex.export.openDoc;

import alromex.export.ExportGeneration;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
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
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

public class OODocContext extends PrintContext
    {
    /**
     * Settings for this export; read for the graphic-reference choice and passed to conv when the
     * document starts.
     */
    private final OODocConfiguration conf;
    
    /**
     * Converter for the document being written, replaced on every printPage call.
     */
    protected OOExportConvert conv;
    
    /**
     * True while the current node's board reference is still to be written; iterateNode sets it
     * before the plain comments and outputText clears it after writing one reference.
     */
    private transient boolean makeRef;
    
    /**
     * Bookmark markup waiting to be put in front of the next text; null when nothing is queued.
     */
    private String queuedString;
    
    OODocContext(OODocConfiguration configuration)
        {
        // Only checked when assertions are enabled; conf is relied on later without null checks.
        assert configuration != null;
        
        conf = configuration;
        }

    @Override
    public int getPageCount(PageFormat pageFormat)
        {
        // In the paged preview the OODoc output has
        // only one page regardless of the output format size.
        return 1;
        }

    @Override
    public ExportGeneration getGeneration()
        {
        return OODocGeneration.getOODocGeneration();
        }
    
    protected Rectangle2D printDiagram(MediaContext mc, OutputStream out,
        Diagram diag, BoardItem item) throws IOException
        {
        int outputs = mc.getOutputOptions();
        // Rendering metrics are looked up per diagram; a diagram with no entry passes null metrics
        // to the board output.
        BoardMetrics metrics = diagramMetrics.get(diag);
            
        // Bit 4 selects direct mode, where the board output goes straight into out.
        if ((outputs & 4) != 0)
            // Direct output mode for content creation
            mc.setStream(out);
            
        // Outputs the game diagram/board
        Rectangle2D rect = mc.outputBoard(diag, metrics, item);
        
        // Otherwise, if bit 8 is set, the buffered text is written to out as UTF-8. The options
        // are read again after outputBoard, so a change made while drawing takes effect. For
        // example, options 8 write the buffered text, options 12 use direct mode only, and options
        // 0 put nothing in out.
        if ((outputs & 4) == 0 &&
            (mc.getOutputOptions() & 8) != 0)
            // Collects the text output to memory and writes it out all at once
            out.write(mc.outputText().getBytes("UTF-8"));
        
        // Clean up paint resources
        mc.deletePaint();
        
        return rect;
        }
    
    protected String writeGraphicsEmbed(MediaContext mc, String defTitle,
        String rid, Diagram d, BoardItem item) throws IOException
        {
        MediaConfiguration ooconf = mc.getConfiguration();
        
        // Create the subcontext writing inside a subdocument
        OOMediaContext oomc = new OOMediaContext(ooconf);
        
        // A nested stream is pushed first so that everything the path graphics draw is captured,
        // and popStream then returns that capture as markup text instead of writing it to the main
        // document.
        conv.pushStream();
        
        OOPathGraphics gg = new OOPathGraphics(conv, oomc);
        oomc.startEmbed(conv, gg);
        
        BoardMetrics metrics = diagramMetrics.get(d);
        oomc.outputBoard(d, metrics, item);
        
        return conv.popStream();
        }
    
    protected String writeGraphics(MediaContext mc, String defTitle,
        Diagram d, BoardItem item) throws IOException
        {
        ByteArrayOutputStream out = new ByteArrayOutputStream(10000);
        
        // Marks the media context as writing inside OpenDocument output before the diagram is
        // drawn.
        mc.setOption("insideOOWrites", Boolean.TRUE);
        
        // Renders into memory; the returned bounds give the size of the embedded frame.
        Rectangle2D rect = printDiagram(mc, out, d, item);
        
        out.flush();
        out.close();
        
        String gtxt = out.toString("UTF-8");
        
        // The captured drawing is embedded as an OpenDocument graphics object in its own
        // paragraph, sized to the diagram bounds.
        conv.embedDocumentLinkParagraph("application/vnd.oasis.opendocument.graphics", gtxt, rect.getWidth(), rect.getHeight());
        
        return null; // No path file name
        }
    
    protected void writeStringRaw(String txt, String style) throws IOException
        {
        // A null txt is a flush request: it writes only the queued bookmark, or nothing if none is
        // queued.
        if (txt == null)
            {
            // Flush request
            if (queuedString == null)
                // No change, the text queue is empty
                return;
            
            txt = "";
            }
        
        // The bookmark is joined to the text so it lands in the same paragraph. For example, a
        // queued bookmark B and txt "x" are written as "Bx".
        if (queuedString != null)
            {
            // Ensure the queued string value is written first
            txt = queuedString + txt;
            queuedString = null;
            }
        
        conv.write_text_raw(txt, style);
        }
    
    protected void writeString(String txt) throws IOException
        {
        // Encodes plain text for the document before the raw write, with no paragraph style.
        writeStringRaw(conv.encodeString(txt), null);
        }
    
    /*
     * Queues a bookmark to be written before the next text
     */
    protected void writeBookmark(String name)
        {
        // Replaces any bookmark that has not yet been written.
        queuedString = conv.bookmarkText(name);
        }
    
    /*
     * Write diagram number reference string
     */
    protected void writeDiaRef(Diagram d, String preDstr, String postStr) throws IOException
        {
        // Writes only when checkDiagramReference returns a reference; it goes straight to the
        // document, not into a paragraph being built.
        String s = checkDiagramReference(d);
        if (s != null)
            writeString(preDstr + s + postStr);
        }
    
    /*
     * Writes one property value as comment paragraphs
     */
    protected void outputText(MediaContext mc, Diagram d, String key, String value,
        BoardObject bobj, boolean info) throws IOException
        {
        StringBuilder paragraph = new StringBuilder();
        String style = info ? "alromex_gameinfo" : "alromex_comment";
        String keyName = getPropertyKeyText(key);
        
        // Values that are null or only whitespace produce no output at all, not even the
        // reference.
        if (value != null && value.trim().length() > 0)
            {
            if (makeRef && bobj != null)
                {
                // Reference was not yet written
                BoardMetrics metrics = null;
                
                if (d != null)
                    metrics = diagramMetrics.get(d);
                        
                if (d != null && metrics != null)
                    {
                    // A graphical reference is tried first; if the board item cannot be found,
                    // makeRef stays true and the text reference below is used.
                    if (conf.isGraphicReferences())
                        {
                        BoardItem bi = d.findBoardObject(bobj);
                        
                        if (bi != null)
                            {
                            // Graphical reference requested in options
                            String em = writeGraphicsEmbed(mc, "", "r", d, bi);
                            // Line breaks in the embedded markup become spaces so that the
                            // paragraph split below does not cut it apart.
                            paragraph.append(em.replaceAll("\n", " "));
                            makeRef = false;
                            }
                        }
                        
                    if (makeRef)
                        {
                        // Writes the object reference text
                        String ref = d.getReferenceString(metrics, bobj, true);
                        paragraph.append(conv.encodeString(ref));
                        
                        // Writes the diagram table number reference
                        writeDiaRef(d, " ", "");
                        paragraph.append(":  ");
                        makeRef = false;
                        }
                    }
                }
                        
            if (keyName != null && keyName.length() > 0)
                {
                paragraph.append(conv.encodeString(keyName));
                writeDiaRef(d, " ", "");
                if (value.length() > 0)
                    paragraph.append(":  ");
                }
            
            writeDiaRef(d, " ", " ");
            if (value.length() > 0)
                paragraph.append(conv.encodeString(value));
            
            // Each line of the paragraph is written as its own styled paragraph, and empty lines
            // are dropped. For example, "a\n\nb" writes "a", skips the empty line and then writes
            // "b".
            for ( ; ; )
                {
                int inx = paragraph.indexOf("\n");
                if (inx < 0)
                    {
                    // No more NL characters, flush what was written
                    writeStringRaw(paragraph.toString(), style);
                    paragraph.setLength(0);
                    break;
                    }
                if (inx > 0)
                    writeStringRaw(paragraph.substring(0, inx), style);
                paragraph.delete(0, inx + 1);
                }
            }
        }
    
    protected void outputText(MediaContext mc, Diagram d, SortedMap<String, String> val,
        BoardObject bobj, boolean info) throws IOException
        {
        // An empty or missing map writes nothing.
        if (val == null || val.isEmpty())
            return;
        
        SGFSettings set = SGFSettings.getSGFSettings();
        Iterator<String> iter = val.keySet().iterator();
        
        while (iter.hasNext())
            {
            final String key = iter.next();
            // Properties in the no-print set are skipped; the others are written in the map's
            // sorted key order.
            if (!set.getNoPrintPropertySet().contains(key))
                outputText(mc, d, key, getPropertyValue(key, val), bobj, info);
            }
        
        }
        
    protected void outputComment(MediaContext mc, Diagram d, TextComment txt,
        BoardObject bobj, boolean info) throws IOException
        {
        // Long values are written before text values for each comment.
        outputText(mc, d, txt.getValue().getLongValues(), bobj, info);
        outputText(mc, d, txt.getValue().getTextValues(), bobj, info);
        }

    @Override
    protected void iterateGameChange(
        MediaContext mc, Game g, int gnro, NodeComments nc, Game gOld) throws IOException
        {
        // The bookmark named after the game number is only queued, so it comes out in front of the
        // first text written for the game.
        if (g != null)
            {
            // Mark the game start with a document bookmark
            writeBookmark("alromex_game" + gnro);
            }
        }

    /**
     * This function is called whenever a game node should be written
     * The base version here loops through its values and calls more
     * detailed functions for printing the values.
     * 
     * @param mc
     * @param nc
     *
     */

    @Override
    protected void iterateNode(MediaContext mc, NodeComments nc)
        throws FileNotFoundException, IOException
        {
        Diagram d = nc.getDiagram();
        ArrayList<TextComment> cmt = nc.getComments();
        
        // Remembers the latest node diagram for the shared print state.
        if (d != null)
            lastDiagram = d;

        if (cmt != null)
            {
            // Outputs the final game info comments, on separate paragraphs
            BoardObject bobj = nc.getReadingReference();
            
            for (int cc = 0; cc < cmt.size(); ++cc)
                {
                TextComment txt = cmt.get(cc);
                Diagram diag = txt.getDiagram();
                
                // First pass: only game info values, in the gameinfo style, ahead of the diagram.
                if (txt.getValue() instanceof ValueInfo)
                    outputComment(mc, diag, txt, bobj, true);
                }
            }

        // Outputs the game diagram/board
        if (d != null)
            {
            // Diagram title built from the current diagram number.
            String title = MessageFormat.format(Utilities.getSgfString("TEXT_DIAGRAM_TITLE"),
                Integer.valueOf(diagramNro));
            
            writeGraphics(mc, title, d, null);
            }

        // write out the comment information and label references to previous
        // diagrams
        if (cmt != null)
            {
            // Outputs the final game comments on separate paragraphs
            makeRef = true;
            BoardObject bobj = nc.getReadingReference();
            
            for (int cc = 0; cc < cmt.size(); ++cc)
                {
                TextComment txt = cmt.get(cc);
                // Each comment's own diagram is used for its references, which may differ from the
                // node's diagram.
                Diagram diag = txt.getDiagram();
                
                // Second pass writes the remaining non-info comments in the comment style.
                if (!(txt.getValue() instanceof ValueInfo))
                    outputComment(mc, diag, txt, bobj, false);
                }
            }
        }

    @Override
    public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat,
        int pnro) throws PrinterException
        {
        // getPageCount returns 1, so only page 0 writes the file.
        if (pnro >= getPageCount(pageFormat))
            // No more pages
            return Printable.NO_SUCH_PAGE;

        // Performs actual data writing to the disk file
        try
            {
            File file = job.getCommentFile();
            FileOutputStream fos = new FileOutputStream(file);
            
            conv = new OOExportConvert(0, 0, fos);
            conv.startWrite(conf, pageFormat);
            // Cleared so that no reference is written before the first node sets it.
            makeRef = false;
            iterate(mc);
            // Flushes a bookmark left queued at the end, for example one for a game that wrote no
            // text, so it is not lost.
            writeStringRaw(null, null);
            conv.endWrite();
            return Printable.PAGE_EXISTS;
            }
        catch (IOException e)
            {
            // I/O failures are logged and turned into a PrinterException that keeps the original
            // as its cause.
            SGFUtil.logInternal("", e);
            PrinterException pe = new PrinterException(e.getLocalizedMessage());
            pe.initCause(e);
            throw pe;
            }
        }

    }
