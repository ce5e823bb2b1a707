/*
 * Holds the settings for PNG image export: two antialiasing flags on top of the base media
 * settings, a fixed "png" default extension and the shared image media. saveOptions and
 * loadOptions store the flags under "antialias.text" and "antialias.moves", then hand the rest to
 * the superclass. ImageMediaContext reads the flags while painting to choose its rendering hints.
 */
package alromex.export.image;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

public class ImageMediaConfiguration extends MediaConfiguration {

    /**
     * Off by default, so text is drawn without smoothing unless the user turns it on.
     */
    private boolean antialiasText = false;

    private boolean antialiasMoves = true;

    @Override
    public int getDefaultCount() {
        return 1;
    }

    @Override
    public void reset() {
        super.reset();
        setCompressFont(false);
        // Default value 0 gets the plain default caption and the id "Image Default". Value 1 gets
        // the numbered caption and the id "Image Default 1". Any other value keeps the name and id
        // that super.reset() left.
        switch (getDefaultValue()) {
            case 0:
                setName(Utilities.getString("alromex/text/FormatText", "BITMAP_CONF_DEF_CAP"));
                setId("Image Default");
                break;
            case 1:
                setName(Utilities.getString("alromex/text/FormatText", "BITMAP_CONF_CAP") + getDefaultValue());
                setId("Image Default " + getDefaultValue());
                break;
        }
    }

    /**
     * reset() runs after super(inx), so every new instance gets a name and id that match its
     * default value. This includes the instances made by createInitial.
     */
    public ImageMediaConfiguration(int inx) {
        super(inx);
        reset();
    }

    @Override
    public void saveOptions(SettingStorage prop) {
        prop.setBoolean("antialias.text", isAntialiasText());
        prop.setBoolean("antialias.moves", isAntialiasMoves());
        super.saveOptions(prop);
    }

    /**
     * Load the local data from the given properties.
     *
     * @param prop The property settings to read from.
     */
    @Override
    public void loadOptions(SettingStorage prop) {
        // The current field value is the fallback, so a key missing from storage leaves the flag
        // unchanged.
        setAntialiasText(prop.isBoolean("antialias.text", isAntialiasText()));
        setAntialiasMoves(prop.isBoolean("antialias.moves", isAntialiasMoves()));
        super.loadOptions(prop);
    }

    @Override
    public SavedSettings createInitial(int inx) {
        return new ImageMediaConfiguration(inx);
    }

    @Override
    public Media getMedia() {
        return ImageMedia.getImageMedia();
    }

    @Override
    public String getDefaultExtension() {
        return "png";
    }

/**
     * @return the antialiasText
     */
    public boolean isAntialiasText() {
        return antialiasText;
    }

    /**
     * @param antialiasText the antialiasText to set
     */
    public void setAntialiasText(boolean antialiasText) {
        this.antialiasText = antialiasText;
    }

    /**
     * @return the antialiasMoves
     */
    public boolean isAntialiasMoves() {
        return antialiasMoves;
    }

    /**
     * @param antialiasMoves the antialiasMoves to set
     */
    public void setAntialiasMoves(boolean antialiasMoves) {
        this.antialiasMoves = antialiasMoves;
    }
}
