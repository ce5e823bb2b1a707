package alromex.export.ascii;

import alromex.export.ExportConfiguration;
import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.image.ImageMedia;
import alromex.export.svg.SVGMedia;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * Text export: one text file with the comments, with one configuration per format variation;
 * diagrams are written as text or referenced as files.
 */
public class ASCIIGeneration extends ExportGeneration {
	/**
	 * Set once, under the class lock of getASCIIGeneration.
	 */
	private static ASCIIGeneration generation;

	/**
	 * Media that can hold the diagrams, created on first use.
	 */
	private Media[] media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized ExportGeneration getASCIIGeneration() {
		if (generation == null) {
			generation = new ASCIIGeneration();
		}
		return generation;
	}

	private ASCIIGeneration() {
		// The instance starts with the configuration of index 0.
		init(new ASCIIConfiguration(0));
	}

	@Override
	public String getId() {
		return "ASCII";
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "ASCII_CONF_DEF_CAP");
	}

	@Override
	public BaseDialogContent getConfigurationPanel() {
		return new ASCIIGenerationPanel();
	}

	@Override
	public ExportContext getContext(ExportConfiguration conf) {
		// The cast fails with a ClassCastException for a configuration of another export.
		return new ASCIIContext((ASCIIConfiguration) conf);
	}

	/**
	 * Text diagrams go into the text itself or into text files of their own; images and SVG
	 * files are referenced with the variation's embed text.
	 */
	@Override
	public Media[] getExportMedia() {
		// Not locked: two threads may both build the array. The media getters are synchronized, so
		// both arrays hold the same instances.
		if (media == null) {
			// Every call returns this same array, so a change to its elements is seen by all
			// callers.
			media = new Media[] { ASCIIMedia.getASCIIMedia(), ASCIIMediaEmbed.getASCIIMediaEmbed(),
					ImageMedia.getImageMedia(), SVGMedia.getSVGMedia() };
		}
		return media;
	}
}
