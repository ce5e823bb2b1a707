package alromex.export.svg;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * Scalable vector graphics: SVG files and SVG on the clipboard.
 */
public class SVGMedia extends Media {

	/**
	 * Guarded by the class lock in getSVGMedia.
	 */
	private static SVGMedia media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized Media getSVGMedia() {
		if (media == null) {
			media = new SVGMedia();
		}
		return media;
	}

	/**
	 * Private, so the only instance is the one handed out by getSVGMedia.
	 */
	private SVGMedia() {
		init(new SVGMediaConfiguration(0));
	}

	@Override
	public MediaContext createContext(MediaConfiguration c) {
		return new SVGMediaContext(c);
	}

	@Override
	public BaseDialogContent getConfigurationPanel() {
		return new SVGMediaPanel();
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "SVG_CONF_DEF_CAP");
	}

	@Override
	public String getId() {
		return "SVG";
	}

	/**
	 * The document is written to the stream given by setStream, or kept in memory for the
	 * clipboard.
	 */
	@Override
	public int getOutputOptions() {
		// The stream is the only output this media offers.
		return OUTPUT_STREAM;
	}

	/**
	 * Text can be written as SVG text (SVGPathGraphics.printAligned).
	 */
	@Override
	public boolean isNativeFontSupport() {
		// Text is written as SVG text only where printAligned accepts it. Otherwise the caller
		// draws the text itself.
		return true;
	}

	/**
	 * SVG text keeps the horizontal compression of the font transform.
	 */
	@Override
	public boolean isNativeFontCompressSupport() {
		return true;
	}
}
