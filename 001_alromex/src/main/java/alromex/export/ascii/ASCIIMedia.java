package alromex.export.ascii;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * Text diagrams, for the clipboard and written straight into text documents.
 */
public class ASCIIMedia extends Media {

	/**
	 * Set once, under the class lock of getASCIIMedia.
	 */
	private static ASCIIMedia media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized Media getASCIIMedia() {
		if (media == null) {
			media = new ASCIIMedia();
		}
		return media;
	}

	private ASCIIMedia() {
		// The media starts with the configuration of index 0.
		init(new ASCIIMediaConfiguration(0));
	}

	@Override
	public MediaContext createContext(MediaConfiguration c) {
		// The cast fails with a ClassCastException for a configuration of another class.
		return new ASCIIMediaContext((ASCIIMediaConfiguration) c);
	}

	@Override
	public BaseDialogContent getConfigurationPanel() {
		return new ASCIIMediaPanel();
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "ASCII_MEDIA_CAP");
	}

	@Override
	public String getId() {
		return "ASCII";
	}

	/**
	 * The diagram is returned by outputText.
	 */
	@Override
	public int getOutputOptions() {
		return OUTPUT_TEXT;
	}
}
