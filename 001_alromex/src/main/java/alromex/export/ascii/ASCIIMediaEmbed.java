package alromex.export.ascii;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.view.BoardMetrics;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.view.Diagram;

/**
 * Text diagrams written to a stream of their own: a text file per diagram, or the diagram inside
 * an HTML page.
 */
public class ASCIIMediaEmbed extends Media {

	/**
	 * Set once, under the class lock of getASCIIMediaEmbed.
	 */
	private static ASCIIMediaEmbed media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized Media getASCIIMediaEmbed() {
		if (media == null) {
			media = new ASCIIMediaEmbed();
		}
		return media;
	}

	private ASCIIMediaEmbed() {
		init(new ASCIIMediaEmbedConfiguration(0));
	}

	@Override
	public MediaContext createContext(MediaConfiguration c) {
		return new ASCIIMediaEmbedContext((ASCIIMediaEmbedConfiguration) c);
	}

	@Override
	public BaseDialogContent getConfigurationPanel() {
		return new ASCIIMediaEmbedPanel();
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "ASCII_MEDIA_EMBED_CAP");
	}

	@Override
	public String getId() {
		return "ASCIIEmbed";
	}

	/**
	 * The diagram goes to the stream set on the context, and is returned by outputText too.
	 */
	@Override
	public int getOutputOptions() {
		return OUTPUT_TEXT | OUTPUT_STREAM;
	}

	/**
	 * Writes each diagram's text to the stream as UTF-8; inside an HTML page as an HTML-encoded
	 * preformatted block.
	 */
	static class ASCIIMediaEmbedContext extends ASCIIMediaContext {
		/**
		 * Null when no stream is set; then diagrams are only kept for outputText.
		 */
		private OutputStream out;

		ASCIIMediaEmbedContext(ASCIIMediaEmbedConfiguration c) {
			super(c);
		}

		@Override
		public Media getMedia() {
			return getASCIIMediaEmbed();
		}

		@Override
		public boolean supportsOption(String key) {
			// Only this context accepts the HTML option; other keys go to the superclass.
			if (OPTION_INSIDE_HTML.equals(key))
				return true;
			return super.supportsOption(key);
		}

		/**
		 * The stream is used for the next diagram only.
		 */
		@Override
		public void setStream(OutputStream stream) {
			out = stream;
		}

		@Override
		public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
			// The superclass builds the diagram first, so the outputText below returns this board.
			Rectangle2D rect = super.outputBoard(d, met, item);
			if (out != null) {
				String txt = outputText();
				// In a page the columns only line up in a preformatted block, where the line breaks
				// stay as they are.
				if (getOption(OPTION_INSIDE_HTML) != null)
					txt = "<pre>" + txt.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
							+ "</pre>\n";
				try {
					// Not closed: the stream belongs to the caller.
					Writer w = new OutputStreamWriter(out, "UTF-8");
					// OutputStreamWriter buffers the encoded bytes, so without the flush the text
					// could stay in the dropped writer.
					w.write(txt);
					w.flush();
				} catch (IOException e) {
					// A failed write is only logged; the board's rectangle is still returned.
					SGFUtil.logInternal("", e);
				}
				// Cleared on success and failure alike, so a second diagram without a new
				// setStream writes nothing.
				out = null;
			}
			return rect;
		}
	}
}
