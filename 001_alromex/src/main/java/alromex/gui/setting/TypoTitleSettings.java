/*
 * Holds the caption's font and spacings in the values array, which the SettingsGroup base indexes
 * in the order of the shared settings. The getters wrap the font as a FontInfo and unbox the
 * spacings.
 */
package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Typography of the diagram title (caption): its font and the spacing around and between its
 * lines. Spacings are fractions of the line height.
 */
public class TypoTitleSettings extends SettingsGroup {

    public static final String ID = "AREA_TITLE";

    private static final String TITLE_FONT = "TITLE_FONT";
    private static final String TITLE_TOP_MARGIN = "TITLE_TOP_MARGIN";
    private static final String TITLE_BOTTOM_MARGIN = "TITLE_BOTTOM_MARGIN";
    private static final String TITLE_LINE_SPACING = "TITLE_LINE_SPACING";

    /**
     * The top margin defaults a little larger than the bottom one (0.3 vs 0.2 of the line height),
     * setting the caption slightly further from what lies above it.
     */
    private static final SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.FontSetting(TITLE_FONT, new Font("Serif", Font.PLAIN, 10), false),
        new SettingDescription.DoubleNormal(TITLE_TOP_MARGIN, 0.3, 0.0, 5.0),
        new SettingDescription.DoubleNormal(TITLE_BOTTOM_MARGIN, 0.2, 0.0, 5.0),
        new SettingDescription.DoubleAdv(TITLE_LINE_SPACING, 0.1, 0.0, 3.0)
    });

    private final Object[] values = settings.getDefaultValues();

    public String getId() {
        return ID;
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    public FontInfo getCaptionFont() {
        // Font slot ID_TITLE with compression 1, so the caption keeps the font's full width.
        return FontInfo.fromSetting((Font) getSettingValue(TITLE_FONT), FontInfo.ID_TITLE, 1);
    }

    public double getTopMargin() {
        // A null stored through setSettingValue makes this unboxing throw NullPointerException.
        return ((Double) getSettingValue(TITLE_TOP_MARGIN)).doubleValue();
    }

    public double getBottomMargin() {
        return ((Double) getSettingValue(TITLE_BOTTOM_MARGIN)).doubleValue();
    }

    public double getExtraLineSpacing() {
        // Extra space between caption lines as a fraction of the line height, 0.1 by default.
        return ((Double) getSettingValue(TITLE_LINE_SPACING)).doubleValue();
    }
}
