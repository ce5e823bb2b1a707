package alromex.export.image;

import alromex.gui.util.SavedSettings;

/**
 * Settings of the raster preview that is embedded in an EPS file. It is not registered with any
 * media; the preview context creates it on its own.
 */
public class PreviewImageMediaConfiguration extends ImageMediaConfiguration {

    public PreviewImageMediaConfiguration() {
        super(0);
    }

    /**
     * The preview is drawn with the colors of the PostScript only, so stones are not antialiased.
     */
    @Override
    public void reset() {
        super.reset();
        // Set after super.reset so they override its defaults.
        setAntialiasMoves(false);
        setAntialiasText(false);
    }

    @Override
    public SavedSettings createInitial(int inx) {
        // The index is ignored; there is only the one preview configuration.
        return new PreviewImageMediaConfiguration();
    }
}
