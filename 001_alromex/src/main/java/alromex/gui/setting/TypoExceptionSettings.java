/*
 * Keeps the exception-area values in the values array, filled from the shared SettingSet's
 * defaults. The SettingsGroup base reads and writes that array by setting name. The getters turn
 * its entries into a FontInfo and plain doubles.
 */
package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Typography of the exception texts below a diagram (such as "10 at 3"): their font and the
 * spacing around and between the lines. Spacings are fractions of the line height.
 */
public class TypoExceptionSettings extends SettingsGroup {

    public static final String ID = "AREA_EXCEPTION";

    private static final String EXCEPTION_FONT = "EXCEPTION_FONT";
    private static final String EXCEPTION_TOP_MARGIN = "EXCEPTION_TOP_MARGIN";
    private static final String EXCEPTION_BOTTOM_MARGIN = "EXCEPTION_BOTTOM_MARGIN";
    private static final String EXCEPTION_LINE_SPACING = "EXCEPTION_LINE_SPACING";

    /**
     * The order of these descriptions fixes the index of each value in values, so
     * getSettingValue(name) finds the matching entry.
     */
    private static final SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.FontSetting(EXCEPTION_FONT, new Font("Serif", Font.PLAIN, 10), false),
        new SettingDescription.DoubleNormal(EXCEPTION_TOP_MARGIN, 0.2, 0.0, 5.0),
        new SettingDescription.DoubleNormal(EXCEPTION_BOTTOM_MARGIN, 0.2, 0.0, 5.0),
        new SettingDescription.DoubleAdv(EXCEPTION_LINE_SPACING, 0.1, 0.0, 3.0)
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

    public FontInfo getExceptionFont() {
        // Uses font slot ID_EXCEPTION and a compression of 1, so the exception text is not
        // narrowed the way larger move numbers are.
        return FontInfo.fromSetting((Font) getSettingValue(EXCEPTION_FONT), FontInfo.ID_EXCEPTION, 1);
    }

    public double getTopMargin() {
        // Casts and unboxes the stored value; a null stored through setSettingValue makes
        // doubleValue() throw NullPointerException.
        return ((Double) getSettingValue(EXCEPTION_TOP_MARGIN)).doubleValue();
    }

    public double getBottomMargin() {
        return ((Double) getSettingValue(EXCEPTION_BOTTOM_MARGIN)).doubleValue();
    }

    public double getExtraLineSpacing() {
        // Extra gap added between exception lines, e.g. 0.1 of the line height by default.
        return ((Double) getSettingValue(EXCEPTION_LINE_SPACING)).doubleValue();
    }
}
