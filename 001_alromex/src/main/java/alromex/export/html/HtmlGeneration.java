package alromex.export.html;

import alromex.export.ExportConfiguration;
import alromex.export.ExportContext;
import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.ascii.ASCIIMediaEmbed;
import alromex.export.image.ImageMedia;
import alromex.export.svg.SVGMedia;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * HTML export: one page with the comments, and the diagrams as linked or embedded media files.
 */
public class HtmlGeneration extends ExportGeneration {
	/**
	 * Set once, under the class lock of getHtmlGeneration.
	 */
	private static HtmlGeneration generation;

	/**
	 * Media that can hold the diagrams of a page, created on first use.
	 */
	private Media[] media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized ExportGeneration getHtmlGeneration() {
		if (generation == null) {
			generation = new HtmlGeneration();
		}
		return generation;
	}

	private HtmlGeneration() {
		// The instance starts with the configuration of index 0.
		init(new HtmlConfiguration(0));
	}

	/**
	 * The id "HTML" is also what MediaConfiguration.getEmbedTechnique tests for.
	 */
	@Override
	public String getId() {
		return "HTML"; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "HTML_CONF_DEF_CAP"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public BaseDialogContent getConfigurationPanel() {
		return new HtmlGenerationPanel();
	}

	@Override
	public ExportContext getContext(ExportConfiguration conf) {
		// The cast fails with a ClassCastException for a configuration of another export.
		return new HtmlContext((HtmlConfiguration) conf);
	}

	/**
	 * Images go into img tags, SVG into embed tags or inside an XHTML page, and the text diagrams
	 * straight into the page.
	 */
	@Override
	public Media[] getExportMedia() {
		// Not locked, but any racing build holds the same media instances, since their getters are
		// synchronized.
		if (media == null) {
			// The same ASCIIMediaEmbed instance that the text export lists, so both exports share
			// its configurations.
			media = new Media[] { ImageMedia.getImageMedia(), SVGMedia.getSVGMedia(),
					ASCIIMediaEmbed.getASCIIMediaEmbed() };
		}
		return media;
	}
}
