/*
 * Sets up the OpenDocument Draw export settings. The constructor runs reset() after super(inx), so
 * each new instance, including those made by createInitial, starts non-raster with a name and id
 * chosen by its default value. Saving and loading are left to the parent class.
 */
package alromex.export.openDoc;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/** Format-specific configuration options.
 */

public class OOMediaConfiguration extends MediaConfiguration {

	@Override
	public int getDefaultCount() {
		return 1;
	}
	
	public void reset() {
		super.reset();
		
		setRaster(false);
		
		// Value 0 gets the Default caption and id; value 3, for example, gets the numbered caption
		// with 3 appended and the id "OpenDocument Draw 3".
		switch ( getDefaultValue() ) {
		case 0 : 
			setName(Utilities.getString("alromex/text/FormatText", "OODRAW_CONF_DEF_CAP"));
			setId("OpenDocument Draw Default"); 
			break;
		default :
			setName(Utilities.getString("alromex/text/FormatText", "OODRAW_CONF_CAP") + getDefaultValue() );
			setId("OpenDocument Draw " + getDefaultValue());
			break;
			
		}
	
	}

	public OOMediaConfiguration(int inx) {
		super(inx);
		reset();
	}
	
	public void saveOptions(SettingStorage prop) {
		super.saveOptions(prop);
	}
	
	public void loadOptions(SettingStorage prop) {
		super.loadOptions(prop);
	}
	
	public SavedSettings createInitial(int inx) {
		return new OOMediaConfiguration(inx);
	}
	
	public Media getMedia() {
		return OOMedia.getOODrawMedia();
	}
	
	@Override
	public String getDefaultExtension() {
		return "odg";
	}
	
	public String getEmbedTechnique(String generationId) {
		return null; 
	}

}
