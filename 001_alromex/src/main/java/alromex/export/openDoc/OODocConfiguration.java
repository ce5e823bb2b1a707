package alromex.export.openDoc;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * Configuration params for OpenDocument text generation.
 */
public class OODocConfiguration extends ExportConfiguration {
	
	/** Embedded frames anchored to paragraph */
	public static final int ANCHOR_PARAGRAPH = 0;

	/** Embedded frames anchored as character */
	public static final int ANCHOR_AS_CHAR = 1;
	
	/** Should graphic be used directly in document to annotate moves or use some
	 * other scheme. */
	private boolean graphicReferences = true;
	
	/** Anchor type of embedded frames. */
	private int embedFrameAnchor = ANCHOR_PARAGRAPH;
	
	/** {@inheritDoc} */
	@Override
	public ExportGeneration getExportGeneration() {
		return OODocGeneration.getOODocGeneration();
	}

	/** {@inheritDoc} */
	@Override
	public void reset() {
		super.reset();
		// Index 0 gets the default caption and id "html"; other indexes have the index appended to
		// both.
		switch (getDefaultValue()) {
		case 0:
			setName(Utilities.getString("alromex/text/FormatText", "OOWRITE_CONF_DEF_CAP"));
			setId("html");
			break;
		default:
			setName(Utilities.getString("alromex/text/FormatText", "OOWRITE_CONF_CAP") 
					+ getDefaultValue());
			setId("html " + getDefaultValue());
		}
	}

	/** Create config with given index */
	public OODocConfiguration(int inx) {
		super(inx);
		// reset() runs after super(inx) so getDefaultValue() already reflects the index.
		reset();
	}

	/** {@inheritDoc} */
	@Override
	public void saveOptions(SettingStorage prop) {
		// These keys must match loadOptions; the current field values serve as defaults when a key
		// is missing.
		prop.setBoolean("graphics.usemoveref", graphicReferences);
		prop.setInteger("layout.frameAnchor", embedFrameAnchor);
		super.saveOptions(prop);
	}

	/** {@inheritDoc} */
	@Override
	public void loadOptions(SettingStorage prop) {
		graphicReferences = prop.isBoolean("graphics.usemoveref", graphicReferences);
		embedFrameAnchor = prop.getInteger("layout.frameAnchor", embedFrameAnchor);
		super.loadOptions(prop);
	}

	/** {@inheritDoc} */
	@Override
	public SavedSettings createInitial(int inx) {
		return new OODocConfiguration(inx);
	}

	/** {@inheritDoc} */
	@Override
	public String getDefaultExtension() {
		return "odt";
	}

	/** {@inheritDoc} */
	@Override
	public int getDefaultCount() {
		return 1;
	}

	/** Return true, if generation should use image reference if possible. */
	public boolean isGraphicReferences() {
		return graphicReferences;
	}

	/**
	 * Set property indicating if graphic references should be used in document.
	 */
	public void setGraphicReferences(boolean gref) {
		graphicReferences = gref;
	}

	/** Return embedded frame anchor */
	public int getEmbedFrameAnchor() {
		return embedFrameAnchor;
	}

	/** Set embedded frame anchor */
	public void setEmbedFrameAnchor(int anchor) {
		// Expected to be ANCHOR_PARAGRAPH or ANCHOR_AS_CHAR; the value is not checked.
		embedFrameAnchor = anchor;
	}
	
}
