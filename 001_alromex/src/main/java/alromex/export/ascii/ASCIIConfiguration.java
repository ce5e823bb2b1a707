/*
 * Holds the settings for one plain-text export format. The FormatVariation at the default value
 * index supplies the name and id that reset sets, and getFormatVariation looks that variation up
 * again on every call. A single boolean decides whether comment references name a numbered stone.
 * It is saved under "graphics.asciidiagram" before the parent's options, and when it is loaded the
 * current value is the fallback.
 */
package alromex.export.ascii;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

public class ASCIIConfiguration extends ExportConfiguration {
	private boolean graphicReferences = true;
	
	public ExportGeneration getExportGeneration() {
		return ASCIIGeneration.getASCIIGeneration();
	}

	/**
	 * Returns 1 divided by 0.72, about 1.389, on every call.
	 */
	public static float getPixelSize() {
		return 1f/0.72f;
	}

	public void reset() {
		super.reset();
		setName(FormatVariation.getVariation(getDefaultValue()).getName());
		setId(FormatVariation.getVariation(getDefaultValue()).getId());
	}
	
	public ASCIIConfiguration(int inx) {
		super(inx);
		// Calling reset here makes the name and id follow the variation at the default index from
		// the start.
		reset();
	}
	
	public void saveOptions(SettingStorage prop) {
		prop.setBoolean("graphics.asciidiagram",graphicReferences);
		super.saveOptions(prop);
	}
	
	public void loadOptions(SettingStorage prop) {
		graphicReferences = prop.isBoolean("graphics.asciidiagram",graphicReferences);
		super.loadOptions(prop);
	}
	
	public SavedSettings createInitial(int inx) {
		return new ASCIIConfiguration(inx);
	}
	
	public String getDefaultExtension() {
		return "txt";
	}
	
	public int getDefaultCount() {
		return FormatVariation.getVariationCount();
	}

	/**
	 * @return the graphicReferences
	 */
	public boolean isGraphicReferences() {
		return graphicReferences;
	}

	/**
	 * @param graphicReferences the graphicReferences to set
	 */
	public void setGraphicReferences(boolean graphicReferences) {
		this.graphicReferences = graphicReferences;
	}
	
	public FormatVariation getFormatVariation() {
		return FormatVariation.getVariation(getDefaultValue());
	}
}
