package alromex.export.openDoc;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.FontExportSelector;

/**
 * OpenDocument drawings (ODG files), also the diagrams of OpenDocument texts.
 */
public class OOMedia extends Media {

	/**
	 * Set once, under the class lock of getOODrawMedia.
	 */
	private static OOMedia media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized Media getOODrawMedia() {
		if (media == null) {
			media = new OOMedia();
		}
		return media;
	}

	private OOMedia() {
		// The media starts with the configuration of index 0.
		init(new OOMediaConfiguration(0));
	}

	@Override
	public MediaContext createContext(MediaConfiguration c) {
		// No cast here: any MediaConfiguration is passed on to the context.
		return new OOMediaContext(c);
	}

	/**
	 * The drawing has only font options.
	 */
	@Override
	public BaseDialogContent getConfigurationPanel() {
		// A new panel on each call.
		return new FontExportSelector();
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "OODRAW_CONF_DEF_CAP");
	}

	@Override
	public String getId() {
		return "ODG";
	}

	/**
	 * The document is written to the stream given by setStream.
	 */
	@Override
	public int getOutputOptions() {
		return OUTPUT_STREAM;
	}

	/**
	 * Text can be written as text frames (OOPathGraphics.printAligned).
	 */
	@Override
	public boolean isNativeFontSupport() {
		return true;
	}

	/**
	 * The text style keeps the horizontal compression of the font transform.
	 */
	@Override
	public boolean isNativeFontCompressSupport() {
		return true;
	}
}
