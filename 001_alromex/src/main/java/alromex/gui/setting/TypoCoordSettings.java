package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.awt.Font;

/**
 * Typography of a coordinate area: the font of the coordinates and the size of the area
 * across the board edge, in board units. The column coordinates (AREA_XCOORD) have a height,
 * the row coordinates (AREA_YCOORD) a width.
 */
public class TypoCoordSettings extends SettingsGroup {

    public static final String ID_X = "AREA_XCOORD";
    public static final String ID_Y = "AREA_YCOORD";

    private static final String COORD_FONT = "COORD_FONT";
    private static final String COORD_HEIGHT = "COORD_HEIGHT";
    private static final String COORD_WIDTH = "COORD_WIDTH";

    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * The two sets differ only in their size setting. The row group has no COORD_HEIGHT and the
     * column group has no COORD_WIDTH, so asking the wrong group for it throws
     * IllegalArgumentException.
     */
    private static final SettingSet xSettings = new SettingSet(new SettingDescription[] {
        new SettingDescription.FontSetting(COORD_FONT, DEFAULT_FONT, false),
        new SettingDescription.DoubleNormal(COORD_HEIGHT, 0.7, 0.0, 3.0)
    });

    private static final SettingSet ySettings = new SettingSet(new SettingDescription[] {
        new SettingDescription.FontSetting(COORD_FONT, DEFAULT_FONT, false),
        new SettingDescription.DoubleNormal(COORD_WIDTH, 0.8, 0.0, 3.0)
    });

    private final String id;

    private final SettingSet settings;

    private final Object[] values;

    /**
     * @param xAxis true for the column coordinates (ID_X), false for the row coordinates (ID_Y)
     */
    public TypoCoordSettings(boolean xAxis) {
        // The id tells the two instances apart; they must differ because Typography looks groups
        // up by id.
        id = xAxis ? ID_X : ID_Y;
        settings = xAxis ? xSettings : ySettings;
        // Each instance gets its own value storage, started from the defaults of its set.
        values = settings.getDefaultValues();
    }

    public String getId() {
        return id;
    }

    public SettingSet getSettings() {
        return settings;
    }

    protected Object[] getSettingValues() {
        return values;
    }

    public FontInfo getFont() {
        return FontInfo.fromSetting((Font) getSettingValue(COORD_FONT), FontInfo.ID_COORDINATE, 1);
    }

    /** Height of the column coordinate area, in board units. Only the column coordinates have it. */
    public double getHeightMult() {
        return ((Double) getSettingValue(COORD_HEIGHT)).doubleValue();
    }

    /** Width of the row coordinate area, in board units. Only the row coordinates have it. */
    public double getWidthMult() {
        return ((Double) getSettingValue(COORD_WIDTH)).doubleValue();
    }
}
