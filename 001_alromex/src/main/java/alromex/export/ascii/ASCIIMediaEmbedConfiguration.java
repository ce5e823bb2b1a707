package alromex.export.ascii;

import alromex.export.Media;
import alromex.gui.util.SavedSettings;

/**
 * Settings of the text diagrams that are written as files of their own. Inside a text export the
 * variation of the export is used (see ASCIIContext).
 */
public class ASCIIMediaEmbedConfiguration extends ASCIIMediaConfiguration {

	public ASCIIMediaEmbedConfiguration(int inx) {
		super(inx);
	}

	@Override
	public Media getMedia() {
		// The ASCIIMediaEmbed instance, not the plain ASCIIMedia one of the superclass.
		return ASCIIMediaEmbed.getASCIIMediaEmbed();
	}

	@Override
	public SavedSettings createInitial(int inx) {
		// Like the plain text diagrams, there is one entry per variation.
		if (inx >= FormatVariation.getVariationCount()) {
			// With three variations, indexes 3 and above give null.
			return null;
		}
		return new ASCIIMediaEmbedConfiguration(inx);
	}
}
