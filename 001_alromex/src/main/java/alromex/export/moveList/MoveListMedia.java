package alromex.export.moveList;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * Boards as move list text, for the clipboard and text documents.
 */
public class MoveListMedia extends Media {

	/**
	 * Set once, under the class lock of getMoveListMedia.
	 */
	private static MoveListMedia media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized Media getMoveListMedia() {
		if (media == null) {
			media = new MoveListMedia();
		}
		return media;
	}

	private MoveListMedia() {
		// The media starts with the configuration of index 0.
		init(new MoveListMediaConfiguration(0));
	}

	@Override
	public MediaContext createContext(MediaConfiguration c) {
		// The cast fails with a ClassCastException for a configuration of another class.
		return new MoveListMediaContext((MoveListMediaConfiguration) c);
	}

	@Override
	public BaseDialogContent getConfigurationPanel() {
		return new MoveListMediaPanel();
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "MOVELIST_CONF_DEF_CAP");
	}

	@Override
	public String getId() {
		return "MoveList";
	}

	/**
	 * The text is returned by outputText.
	 */
	@Override
	public int getOutputOptions() {
		return OUTPUT_TEXT;
	}
}
