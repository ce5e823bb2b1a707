/*
 * Holds the settings for LaTeX export: the base export settings plus one flag, graphicReferences,
 * stored under "graphics.usemoveref". LatexContext reads that flag to decide whether a comment's
 * move reference is written as a numbered stone macro or as plain text.
 */
package alromex.export.latex;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

public class LatexConfiguration extends ExportConfiguration {

    public static float getPixelSize() {
        return 1.3888888F;
    }

    private boolean graphicReferences = false;

    @Override
    public ExportGeneration getExportGeneration() {
        return LatexGeneration.getLatexGeneration();
    }

    @Override
    public void reset() {
        super.reset();
        // Default value 0 gives the default caption and the id "Latex". Any other value n gives
        // the numbered caption and the id "Latex n"; for example, 2 yields "Latex 2".
        switch (getDefaultValue()) {
            case 0:
                setName(Utilities.getString("alromex/text/FormatText", "LATEX_CONF_DEF_CAP"));
                setId("Latex");
                break;
            default:
                setName(Utilities.getString("alromex/text/FormatText", "LATEX_CONF_CAP") + getDefaultValue());
                setId("Latex " + getDefaultValue());
                break;
        }
    }

    public LatexConfiguration(int inx) {
        // reset() follows super(inx), so each new instance, including those from createInitial,
        // gets a name and id that match its default value.
        super(inx);
        reset();
    }

    @Override
    public void saveOptions(SettingStorage prop) {
        prop.setBoolean("graphics.usemoveref", graphicReferences);
        super.saveOptions(prop);
    }

    /**
     * Load the local data from the given properties.
     *
     * @param prop The property settings to read from.
     */
    @Override
    public void loadOptions(SettingStorage prop) {
        // The current value is the fallback, so a missing key leaves the flag as it was.
        graphicReferences = prop.isBoolean("graphics.usemoveref", graphicReferences);
        super.loadOptions(prop);
    }

    @Override
    public SavedSettings createInitial(int inx) {
        return new LatexConfiguration(inx);
    }

    @Override
    public String getDefaultExtension() {
        return "tex";
    }

    @Override
    public int getDefaultCount() {
        return 1;
    }

    /**
     * @return the graphicReferences
     */
    public boolean isGraphicReferences() {
        return graphicReferences;
    }

    /**
     * @param gref the graphicReferences to set
     */
    public void setGraphicReferences(boolean gref) {
        this.graphicReferences = gref;
    }
}
