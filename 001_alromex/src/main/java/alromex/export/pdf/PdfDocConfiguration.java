package alromex.export.pdf;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * PDF doc configuration
 */
public class PdfDocConfiguration extends ExportConfiguration {

    /**
     * should references in the document use embedded graphics
     */
    private boolean graphicReferences = true;

    /**
     * Get the outer part of the PDF generation
     *
     * @return generator
     */
    @Override
    public ExportGeneration getExportGeneration() {
        return PdfDocGeneration.getPdfDocGeneration();
    }

    /**
     * Reset all options to default value
     */
    @Override
    public void reset() {
        super.reset();

        // Configuration 0 gets the default caption and id "pdf". Any other index appends its
        // number, for example "pdf 2".
        switch (getDefaultValue()) {
            case 0:
                setName(Utilities.getString("alromex/text/FormatText",
                        "PDFTEXT_CONF_DEF_CAP"));
                setId("pdf");
                break;

            default:
                setName(Utilities.getString(
                        "alromex/text/FormatText", "PDFTEXT_CONF_CAP")
                        + getDefaultValue());
                setId("pdf " + getDefaultValue());
                break;

        }
    }

    /**
     * Create initial configuration
     *
     * @param inx defult value
     */
    public PdfDocConfiguration(int inx) {
        super(inx);
        // reset must run after super(inx) so getDefaultValue returns this configuration's index.
        reset();
    }

    /**
     * Save options to property set
     *
     * @param prop to save to
     */
    @Override
    public void saveOptions(SettingStorage prop) {

        // The flag is saved before the superclass options, under the key "graphics.usemoveref".
        prop.setBoolean("graphics.usemoveref", graphicReferences);

        super.saveOptions(prop);
    }

    /**
     * Load options from settings
     *
     * @param prop property
     */
    @Override
    public void loadOptions(SettingStorage prop) {
        // If the key is missing, the current value is kept as the default.
        graphicReferences = prop.isBoolean("graphics.usemoveref",
                graphicReferences);

        super.loadOptions(prop);
    }

    /**
     * Create another default configuration
     *
     * @param inx default value
     * @return new empty config
     */
    @Override
    public SavedSettings createInitial(int inx) {
        return new PdfDocConfiguration(inx);
    }

    /**
     * Get default file extension
     *
     * @return string
     */
    @Override
    public String getDefaultExtension() {
        return "pdf";
    }

    /**
     * Maximum number of pdf doc configuration is one
     *
     * @return MAX=1
     */
    @Override
    public int getDefaultCount() {
        // Only one configuration of this kind exists.
        return 1;
    }

    /**
     * Make references to graphics in the document
     *
     * @return true if references in use
     */
    public boolean isGraphicReferences() {
        return graphicReferences;
    }

    /**
     * Set graphic references in document
     *
     * @param gref what to set
     */
    public void setGraphicReferences(boolean gref) {
        graphicReferences = gref;
    }
}
