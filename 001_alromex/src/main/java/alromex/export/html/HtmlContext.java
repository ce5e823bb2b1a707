/*
 * Writes an exported game as one HTML or XHTML document. printPage opens the job's comment file as
 * UTF-8, writes the head according to the HtmlConfiguration flags, stores the writer in htmlOut
 * and then runs the inherited iterate. The overridden hooks iterateGameChange and iterateNode
 * write game divisions, comment paragraphs and diagrams. The write helpers, outputText and
 * writeGraphics all write through htmlOut. The flags makeBreak and makeRef carry state from one
 * outputText call to the next within a paragraph or node.
 */
package alromex.export.html;

import alromex.export.ExportGeneration;
import alromex.export.MediaContext;
import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.print.ExportJob;
import alromex.gui.print.PrintContext;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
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
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

/**
 * Class for current printing context
 */
public class HtmlContext extends PrintContext {
	/**
	 * Supplies the flags that pick the document header, where graphics go and whether move
	 * references are drawn or written as text.
	 */
	private final HtmlConfiguration conf;

	/**
	 * Assigned only in printPage just before iterate, so the write helpers and inline graphics
	 * work only during that call.
	 */
	private transient Writer htmlOut;

	/**
	 * Set after a value is written so the next non-blank value in the same paragraph starts with a
	 * line break; cleared at each paragraph start.
	 */
	private transient boolean makeBreak;

	/**
	 * Raised before a node's comment paragraphs; the first value with a board object gets a
	 * reference prefix and clears it. It stays raised if no diagram or metrics were found.
	 */
	private transient boolean makeRef;

	HtmlContext(HtmlConfiguration configuration) {
		assert configuration != null;
		conf = configuration;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.gui.print.PrintContext#getPageCount(java.awt.print.PageFormat
	 * )
	 */
	@Override
	public int getPageCount(PageFormat pageFormat) {
		// The whole export is one file, so only page 0 passes the check in printPage.
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.gui.print.PrintContext#getGeneration()
	 */
	@Override
	public ExportGeneration getGeneration() {
		return HtmlGeneration.getHtmlGeneration();
	}

	/**
	 * Draws the diagram into out and returns the board bounds reported by outputBoard, which
	 * writeGraphics uses for width and height.
	 */
	protected Rectangle2D printDiagram(MediaContext mc, OutputStream out,
			Diagram diag, BoardItem item) throws IOException {
		int outputs = mc.getOutputOptions();
		BoardMetrics metrics = diagramMetrics.get(diag);
		// With bit 4 set, the media context writes straight to out.
		if ((outputs & 4) != 0) {
			mc.setStream(out);
		}
		Rectangle2D rect = mc.outputBoard(diag, metrics, item);
		// Without bit 4 but with bit 8, the text the media context produced is HTML-encoded and
		// copied to out as UTF-8.
		if ((outputs & 4) == 0
				&& (mc.getOutputOptions() & 8) != 0) {
			out.write(GuiUtil.encodeHTMLString(mc.outputText()).getBytes(
					"UTF-8")); //$NON-NLS-1$
		}
		mc.deletePaint();
		return rect;
	}

	protected void writeGraphics(MediaContext mc, String defTitle,
			String rid, final Diagram d, BoardItem item) throws IOException {
		OutputStream out = null;
		try {
			String relName = null;
			// Cleared first so a flag set by an earlier inline graphic does not carry over to a
			// file graphic.
			mc.setOption("insideHTML", null); //$NON-NLS-1$
			int outputopt = mc.getOutputOptions();
			// The graphic is embedded in the page when bit 8 is set, or for XHTML output with
			// graphics-in-HTML on and a media context that supports insideHTML.
			boolean inside = (outputopt & 8) != 0
					|| (conf.isXmlHeaders() &&conf.isGraphicsInHtml() && mc
							.supportsOption("insideHTML")); //$NON-NLS-1$
			if (inside) {
				// Inline output is buffered in memory and not written as a separate media file.
				out = new ByteArrayOutputStream(10000);
				mc.setOption("insideHTML", Boolean.TRUE); //$NON-NLS-1$
			} else {
				out = getMediaOutputStream(mc, d, rid);
				// Relative path of the media file, used as src or href below.
				relName = getLastMediaRelative();
			}
			Rectangle2D rect = printDiagram(mc, out, d, item);
			out.flush();

			// Only whole diagrams (item null) get a title; move references drawn as graphics keep
			// an empty alt. An empty or null range title falls back to defTitle.
			String title = ""; //$NON-NLS-1$
			if (item == null) {
				title = SgfTextUtil.mergeDiagramRangeTitle(d);
				if (title == null || title.length() == 0) {
					title = defTitle;
				}
			}
			if (inside) {
				ByteArrayOutputStream bout = (ByteArrayOutputStream) out;
				// The buffered markup is written raw, without HTML encoding.
				String gtxt = bout.toString("UTF-8"); //$NON-NLS-1$
				htmlOut.write(gtxt);
			} else if (conf.isInlineGraphic()) {
				// Sizes are rounded up, and are 0 when no bounds were returned.
				double w = rect != null ? Math.ceil(rect.getWidth()) : 0;
				double h = rect != null ? Math.ceil(rect.getHeight()) : 0;
				String tech = mc.getConfiguration().getEmbedTechnique(
						getGeneration().getId());
				// A null technique or "img" gives an img tag; "embed" gives an SVG embed; other
				// values write no tag.
				if (tech == null || tech.equals("img")) { //$NON-NLS-1$
					writeTag("<img src=\""); //$NON-NLS-1$
					writeString(relName);
					writeTag("\" alt=\""); //$NON-NLS-1$
					writeString(title);
					writeTag("\""); //$NON-NLS-1$
					writeTag(" width=\"" + w + "\" height=\"" + h + "\" />\n");//$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
				} else if (tech.equals("embed")) { //$NON-NLS-1$
					writeTag("<embed src=\""); //$NON-NLS-1$
					writeString(relName);
					writeTag("\" alt=\""); //$NON-NLS-1$
					writeString(title);
					writeTag("\""); //$NON-NLS-1$
					writeTag(" type=\"image/svg+xml\""); //$NON-NLS-1$
					// Sizes are scaled to points plus one; a width of 100 gives about 1.3888888 *
					// 100 + 1 = 139.89pt.
					writeTag(" width=\"" //$NON-NLS-1$
							+ (HtmlConfiguration.getPixelSize() * w + 1)
							+ "pt" + "\" height=\"" + (HtmlConfiguration.getPixelSize() * h + 1)
							+ "pt" + "\" />\n"); //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			} else {
				// Without inline graphics the diagram becomes a link to the media file, labelled
				// with the title.
				writeTag("<a href=\""); //$NON-NLS-1$
				writeString(relName);
				writeTag("\">"); //$NON-NLS-1$
				writeString(title);
				writeTag("</a>\n"); //$NON-NLS-1$
			}
		} finally {
			// Closes the byte buffer or the media stream on every path, including failures.
			if (out !=null) {
				out.close();
			}
		}
	}

	/**
	 * writeTag passes false for markup and writeString passes true for text content;
	 * encodeHTMLString acts on that flag.
	 */
	protected void write(String txt, boolean str) throws IOException {
		htmlOut.write(GuiUtil.encodeHTMLString(txt, str));
	}

	protected void writeTag(String txt) throws IOException {
		write(txt, false);
	}

	protected void writeString(String txt) throws IOException {
		write(txt, true);
	}

	protected void writeDiaRef(Diagram d, String preDstr, String postStr)
			throws IOException {
		// Writes nothing when the diagram has no reference string.
		String s = checkDiagramReference(d);
		if (s != null) {
			writeString(preDstr + s + postStr);
		}
	}

	protected void outputText(MediaContext mc, Diagram d, String key,
			String value, BoardObject bobj) throws IOException {
		String keyName = getPropertyKeyText(key);
		// Null or blank values are skipped entirely and leave both flags unchanged.
		if (value != null && value.trim().length() > 0) {
			if (makeBreak) {
				writeTag("\n<br/>\n"); //$NON-NLS-1$
				makeBreak = false;
			}
			if (makeRef && bobj != null) {
				BoardMetrics metrics = null;
				if (d != null) {
					metrics = diagramMetrics.get(d);
				}
				if (d != null && metrics != null) {
					// With graphic references on, the board item is drawn as a small graphic with
					// rid "r"; if the object is not on the diagram, the text reference below is
					// used instead.
					if (conf.isGraphicReferences()) {
						BoardItem bi = d.findBoardObject(bobj);
						if (bi != null) {
							writeGraphics(mc, "", "r", d, bi); //$NON-NLS-1$  //$NON-NLS-2$
							makeRef = false;
						}
					}
					if (makeRef) {
						// Text form: move reference, diagram reference, then ": ".
						String ref = d.getReferenceString(metrics, bobj, true);
						writeString(ref);
						writeDiaRef(d, " ", ""); //$NON-NLS-1$  //$NON-NLS-2$
						writeString(": "); //$NON-NLS-1$
						makeRef = false;
					}
				}
			}
			if (keyName != null && keyName.length() > 0) {
				writeString(keyName);
				writeDiaRef(d, " ", ""); //$NON-NLS-1$  //$NON-NLS-2$
				if (value.length() > 0) {
					writeString(": "); //$NON-NLS-1$
				}
			}
			writeDiaRef(d, " ", " "); //$NON-NLS-1$  //$NON-NLS-2$
			if (value.length() > 0) {
				writeString(value);
			}
			// The next value in this paragraph will be preceded by a line break.
			makeBreak = true;
		}
	}

	protected void outputText(MediaContext mc, Diagram d,
			SortedMap<String, String> val, BoardObject bobj) throws IOException {
		if (val == null || val.isEmpty()) {
			return;
		}
		SGFSettings set = SGFSettings.getSGFSettings();
		Iterator<String> iter = val.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			// Properties in the no-print set are skipped; the others are written in the map's
			// sorted key order.
			if (set.getNoPrintPropertySet().contains(key)) {
				continue;
			}
			outputText(mc, d, key, getPropertyValue(key, val), bobj);
		}
	}

	protected void outputComment(MediaContext mc, Diagram d, TextComment txt,
			BoardObject bobj) throws IOException {
		// Long values come before text values within one comment.
		outputText(mc, d, txt.getValue().getLongValues(), bobj);
		outputText(mc, d, txt.getValue().getTextValues(), bobj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.gui.print.PrintContext#iterateGameChange(alromex.export.
	 * MediaContext, net.alromex.sgf.Game, int,
	 * net.alromex.export.NodeComments, net.alromex.sgf.Game)
	 */
	@Override
	protected void iterateGameChange(MediaContext mc, Game g, int gnro,
			NodeComments nc, Game gOld) throws IOException {
		// Closes the previous game's division before opening the next; a null g at the end only
		// closes the last one.
		if (gOld != null) {
			writeTag("\n</div>\n"); //$NON-NLS-1$
		}
		if (g != null) {
			writeTag("\n<div class=\"alromexGame\">\n"); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.gui.print.PrintContext#iterateNode(alromex.export.
	 * MediaContext, net.alromex.export.NodeComments)
	 */
	@Override
	protected void iterateNode(MediaContext mc, NodeComments nc)
			throws IOException {
		// Writes a node in three steps: ValueInfo comments as info paragraphs, then the diagram,
		// then all other comments with reference prefixes enabled.
		Diagram d = nc.getDiagram();
		ArrayList<TextComment> cmt = nc
				.getComments();
		if (cmt != null) {
			BoardObject bobj = nc.getReadingReference();
			for (int cc = 0; cc < cmt.size(); cc++) {
				TextComment txt = cmt.get(cc);
				Diagram diag = txt.getDiagram();
				if (txt.getValue() instanceof ValueInfo) {
					writeTag("\n<p class=\"alromexInfo\">\n"); //$NON-NLS-1$
					makeBreak = false;
					outputComment(mc, diag, txt, bobj);
					writeTag("\n</p>\n"); //$NON-NLS-1$
				}
			}
		}

		if (d != null) {
			writeTag("<p class=\"alromexDiagram\">\n"); //$NON-NLS-1$
			// The localized diagram title is formatted with the current diagramNro.
			String title = MessageFormat.format(Utilities
					.getSgfString("TEXT_DIAGRAM_TITLE"), //$NON-NLS-1$
					Integer.valueOf(diagramNro));
			writeGraphics(mc, title, "", d, null); //$NON-NLS-1$
			writeTag("</p>\n"); //$NON-NLS-1$
		}
		if (cmt != null) {
			makeRef = true;
			BoardObject bobj = nc.getReadingReference();
			for (int cc = 0; cc < cmt.size(); cc++) {
				TextComment txt = cmt.get(cc);
				Diagram diag = txt.getDiagram();
				if (!(txt.getValue() instanceof ValueInfo)) {
					writeTag("\n<p class=\"alromexComment\">\n"); //$NON-NLS-1$
					makeBreak = false;
					outputComment(mc, diag, txt, bobj);
					writeTag("\n</p>\n"); //$NON-NLS-1$
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * alromex.gui.print.PrintContext#printPage(alromex.gui.print.ExportJob,
	 * alromex.export.MediaContext, java.awt.print.PageFormat, int)
	 */
	@Override
	public int printPage(ExportJob job, MediaContext mc, PageFormat pageFormat,
			int pageNumber) throws PrinterException {
		if (pageNumber >= getPageCount(pageFormat)) {
			return Printable.NO_SUCH_PAGE;
		}

		try {
			File file = job.getCommentFile();
			// The file is written as UTF-8, matching the encoding declared in both header styles.
			Writer stream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					file), "UTF-8")); //$NON-NLS-1$
			// XHTML output declares the SVG and XLink namespaces so inline SVG diagrams can sit in
			// the page; otherwise an HTML 4.0 header with a charset meta tag is written.
			if (conf.isXmlHeaders()) {
				stream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n"); //$NON-NLS-1$
				stream
						.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \n"); //$NON-NLS-1$
				stream
						.write("  \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"> \n"); //$NON-NLS-1$
				stream.write("<html xmlns=\"http://www.w3.org/1999/xhtml\" \n"); //$NON-NLS-1$
				stream.write("      xmlns:svg=\"http://www.w3.org/2000/svg\" \n"); //$NON-NLS-1$
				stream.write("      xmlns:xlink=\"http://www.w3.org/1999/xlink\"> \n"); //$NON-NLS-1$
				stream.write("<head>\n"); //$NON-NLS-1$
			} else {
				stream.write("<!DOCTYPE html PUBLIC \"-//w3c//DTD HTML 4.0 transitional//EN\">\n"); //$NON-NLS-1$
				stream.write("<html><head>\n"); //$NON-NLS-1$
				stream.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"); //$NON-NLS-1$
			}
			stream.write("<title>"); //$NON-NLS-1$
			stream.write(Utilities.getSgfString("TEXT_EXPORTED_TITLE")); //$NON-NLS-1$
			stream.write("</title>\n"); //$NON-NLS-1$
			stream.write("</head>\n"); //$NON-NLS-1$

			stream.write("<body>\n"); //$NON-NLS-1$
			// The writer and both flags must be set before iterate, because the hooks it calls
			// write through htmlOut.
			htmlOut = stream;
			makeRef = false;
			makeBreak = false;
			iterate(mc);
			stream.write("</body></html>\n"); //$NON-NLS-1$
			stream.flush();
			stream.close();
			return Printable.PAGE_EXISTS;
		} catch (IOException e) {
			// The IOException is logged and rethrown as a PrinterException, keeping it as the
			// cause.
			SGFUtil.logInternal("", e); //$NON-NLS-1$
			PrinterException pe = new PrinterException(e.getLocalizedMessage());
			pe.initCause(e);
			throw pe;
		}
	}
}
