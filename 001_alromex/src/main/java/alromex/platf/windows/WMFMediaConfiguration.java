/*
 * Holds the export settings of a Windows metafile media, adding a createEMF flag to the base
 * MediaConfiguration settings. The constructor calls reset, which picks name and id from the
 * default value, and the flag is saved and loaded under the key createemf.
 */
package alromex.platf.windows;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

public class WMFMediaConfiguration extends MediaConfiguration {
    
    private boolean createEMF = true;
    public int getDefaultCount() {
        return 2;
    }
    
    
    public void reset() {
        // Only default value 0 passes true to the base reset, and raster output is switched off
        // for every default; createEMF is not touched.
        super.reset(getDefaultValue() == 0);
        setRaster(false);
        switch (getDefaultValue()) {
            case 0:
                setName("Screen optimized Windows Metafile");
                setId("WMF screen");
                setCompressFont(false);
                break;
            case 1:
                setName("Printing optimized Windows Metafile");
                setId("WMF print");
                break;
            case 2:
                setName("Default Metafile - " + getDefaultValue());
                setId("WMF default " + getDefaultValue());
                break;
        }
    }
    
    public WMFMediaConfiguration(int inx) {
        super(inx);
        reset();
    }
    
    public void saveOptions(SettingStorage prop) {
        super.saveOptions(prop);
        prop.setBoolean("createemf",createEMF);
    }
    
    public void loadOptions(SettingStorage prop) {
        super.loadOptions(prop);
        // A missing key keeps the current value, which starts as true.
        createEMF = prop.isBoolean("createemf", createEMF);
    }
    
    public SavedSettings createInitial(int inx) {
        return new WMFMediaConfiguration(inx);
    }
    
    public Media getMedia() {
        return WMFMedia.getWMFMedia();
    }
    
    public String getDefaultExtension() {
        return "emf";
    }


    public boolean isCreateEMF() {
        return createEMF;
    }

    public void setCreateEMF(boolean createEMF) {
        this.createEMF = createEMF;
    }
}
