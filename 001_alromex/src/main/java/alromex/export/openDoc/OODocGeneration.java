package alromex.export.openDoc;

import alromex.export.ExportConfiguration;
import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * OpenDocument text export (ODT): the comments as paragraphs, the diagrams as embedded
 * OpenDocument drawings.
 */
public class OODocGeneration extends ExportGeneration {
	/**
	 * Set once, under the class lock of getOODocGeneration.
	 */
	private static OODocGeneration generation;

	/**
	 * Media that can hold the diagrams, created on first use.
	 */
	private Media[] media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized ExportGeneration getOODocGeneration() {
		if (generation == null) {
			generation = new OODocGeneration();
		}
		return generation;
	}

	private OODocGeneration() {
		// The instance starts with the configuration of index 0.
		init(new OODocConfiguration(0));
	}

	@Override
	public String getId() {
		return "ODT";
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "OOWRITE_CONF_DEF_CAP");
	}

	@Override
	public BaseDialogContent getConfigurationPanel() {
		return new OODocGenerationPanel();
	}

	@Override
	public ExportContext getContext(ExportConfiguration conf) {
		// The cast fails with a ClassCastException for a configuration of another export.
		return new OODocContext((OODocConfiguration) conf);
	}

	/**
	 * The diagrams are embedded as OpenDocument drawings only.
	 */
	@Override
	public Media[] getExportMedia() {
		if (media == null) {
			// One medium only, so an ODT export always embeds OpenDocument drawings.
			media = new Media[] { OOMedia.getOODrawMedia() };
		}
		return media;
	}
}
