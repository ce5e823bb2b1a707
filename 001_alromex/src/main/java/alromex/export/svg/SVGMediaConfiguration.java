package alromex.export.svg;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * Configuration for SVG media.
 */
public class SVGMediaConfiguration extends MediaConfiguration {
	/**
	 * Defaults to false, so pixel units are used until a stored setting or the panel turns it on.
	 */
	private boolean absoluteSizeUnit;
	
	/**
	 * Returns the default value count of one for a SVG.
	 */
	@Override
	public int getDefaultCount() {
		return 1;
	}
	
	/**
	 * Resets and initializes the SVG configuration
	 * to created state.
	 */
	@Override
	public void reset() {
		super.reset();
		setRaster(false);
		// Index 0 gets the plain default caption and id "SVG Default". Any other index gets the
		// number appended, e.g. index 2 gives id "SVG Default 2", so each preset keeps a distinct
		// id.
		switch(getDefaultValue()) {
		case 0:
			setName(Utilities.getString("alromex/text/FormatText",
					"SVG_CONF_DEF_CAP"));
			setId("SVG Default");
			break;
		default:
			setName(Utilities.getString("alromex/text/FormatText",
					"SVG_CONF_CAP") + getDefaultValue());
			setId("SVG Default " + getDefaultValue());
			break;
		}
	}
	
	/**
	 * Creates configuration for SVG exports as defined by the
	 * inx index.
	 */
	public SVGMediaConfiguration(int inx) {
		// Calls reset() after the super constructor so the index is known when the name and id are
		// derived from getDefaultValue().
		super(inx);
		reset();
	}

	/**
	 * Saves configuration to a settings storage.
	 */
	@Override
	public void saveOptions(SettingStorage prop) {
		// Writes its own key before delegating, so the subclass option and the inherited ones
		// share one storage.
		prop.setBoolean("absolutesizeunit", absoluteSizeUnit);
		super.saveOptions(prop);
	}

	/**
	 * Load configuration from a settings storage.
	 */
	@Override
	public void loadOptions(SettingStorage prop) {
		// The current value is the fallback, so a storage without the key leaves the setting
		// unchanged.
		absoluteSizeUnit = prop.isBoolean("absolutesizeunit",
				absoluteSizeUnit);
		super.loadOptions(prop);
	}
	
	/**
	 * Creates a SVG configuration.
	 */
	@Override
	public SavedSettings createInitial(int i) {
		return new SVGMediaConfiguration(i);
	}

	/**
	 * Returns the media handler instance of this type.
	 */
	@Override
	public Media getMedia() {
		return SVGMedia.getSVGMedia();
	}

	/**
	 * Returns a "svg" as default extension for this media.
	 */
	@Override
	public String getDefaultExtension() {
		return "svg";
	}

	/**
	 * SVG image can be embedded to HTML page.
	 */
	@Override
	public String getEmbedTechnique(String generationId) {
		// Only the "HTML" generation gets an embed technique. Any other id yields null, and a null
		// id throws here.
		if(generationId.equals("HTML"))
			return "embed";
		return null;
	}

	/**
	 * Returns true if absolute size units (in, cm, pt, etc.)
	 * should be used, and false is pixel units should be used.
	 */
	public boolean isAbsoluteSizeUnit() {
		return absoluteSizeUnit;
	}
	
	/**
	 * Sets the option to use absolute size units (in, cm, pt, etc.)
	 * sizes in the SVG image if true, or only pixel units are used
	 * if false.
	 */
	public void setAbsoluteSizeUnit(boolean absUnit) {
		absoluteSizeUnit = absUnit;
	}
}
