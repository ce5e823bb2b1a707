/*
 * Holds the settings for PostScript export: the shared media settings from the superclass plus a
 * preview flag, saved under the key "createpreview" next to the superclass options. The
 * constructor calls reset, which sets the name and id from the default index, and getMedia ties
 * the configuration to the PostScript media.
 */
package alromex.export.ps;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * PostScript Media configuration.
 */
public class PSMediaConfiguration extends MediaConfiguration {

    private boolean makePreview = true;

    @Override
    public int getDefaultCount() {
        return 1;
    }

    /**
     * Raster output is switched off first. Index 0 gets the plain caption and id "PS Default", and
     * index 1 gets the number appended, giving id "PS Default 1". Any other index keeps what
     * super.reset set, and the preview flag is left unchanged.
     */
    public void reset() {
        super.reset();
        setRaster(false);
        switch(getDefaultValue()) {
            case 0:
                setName(Utilities.getString("alromex/text/FormatText", "PS_CONF_DEF_CAP"));
                setId("PS Default");
                break;
            case 1:
                setName(Utilities.getString("alromex/text/FormatText", "PS_CONF_CAP") + getDefaultValue());
                setId("PS Default " + getDefaultValue());
                break;
        }
    }

    /** Creates a new instance of PSMediaConfiguration */
    public PSMediaConfiguration(int inx) {
        super(inx);
        reset();
    }

    public void saveOptions(SettingStorage prop) {
        prop.setBoolean("createpreview", makePreview);
        super.saveOptions(prop);
    }

    public void loadOptions(SettingStorage prop) {
        // A missing key falls back to the current value, which is true on a fresh instance.
        makePreview = prop.isBoolean("createpreview", makePreview);
        super.loadOptions(prop);
    }

    public SavedSettings createInitial(int inx) {
        return new PSMediaConfiguration(inx);
    }

    public Media getMedia() {
        return PSMedia.getPSMedia();
    }

    /**
     * Get the default extension used for this format.
     * @return The extension without a preceeding dot.
     */
    public String getDefaultExtension() {
        return "eps";
    }

    public boolean isMakePreview() {
        return makePreview;
    }

    public void setMakePreview(boolean make) {
        makePreview = make;
    }
}
