package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.util.SettingSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;

/**
 * Typography of the board area: board colour, margins around the grid, the fonts of move
 * numbers and labels, and the line and stone sizes for vector and bitmap output.
 * Margins and stone sizes are in board units (multiples of the cell size), line widths and the
 * star point size in output units (pixels or points).
 */
public class TypoBoardSettings extends SettingsGroup {

    /**
     * Group id, also the area id used by Typography.getAreaToIndex.
     */
    public static final String ID = "AREA_BOARD";

    /**
     * Sizes of lines and stones of one kind of output. BoardMetrics uses the vector or the
     * bitmap set depending on the media.
     */
    public static class Metrics {
        /** Stone size, 1 for stones that touch their neighbours. */
        public double moveSizeMult;
        /** Width of the outline of white stones. */
        public double whiteWidth;
        /** Multiplier for the line width of symbols. */
        public double symbolWidthMult;
        /** Diameter of the star points. */
        public double hcWidth;
        public BasicStroke lineStroke;
        public BasicStroke borderStroke;
        public BasicStroke whiteStroke;

        /**
         * lineWidth and borderWidth are kept only inside their strokes; whiteWidth is kept both as
         * a number and as a stroke.
         */
        public Metrics(double moveSizeMult, double lineWidth, double borderWidth,
                double whiteWidth, double symbolWidthMult, double hcWidth) {
            this.moveSizeMult = moveSizeMult;
            this.whiteWidth = whiteWidth;
            this.symbolWidthMult = symbolWidthMult;
            this.hcWidth = hcWidth;
            // Square caps extend each line by half its width past its end points, so lines that
            // meet at the border close the corners.
            lineStroke = new BasicStroke((float) lineWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER);
            borderStroke = new BasicStroke((float) borderWidth, BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_MITER);
            whiteStroke = new BasicStroke((float) whiteWidth);
        }
    }

    /**
     * The names below are looked up in the settings table and must match its entries exactly.
     */
    private static final String BOARD_COLOR = "BOARD_COLOR";
    private static final String WHITE_STONE_CIRCLE = "WHITE_STONE_CIRCLE";
    private static final String BOARD_MARGIN_COLOR = "BOARD_MARGIN_COLOR";
    private static final String BOARD_MARGIN_BW = "BOARD_MARGIN_BW";
    private static final String BOARD_MARGIN_TOP = "BOARD_MARGIN_TOP";
    private static final String BOARD_MARGIN_BOTTOM = "BOARD_MARGIN_BOTTOM";
    private static final String BOARD_MARGIN_LEFT = "BOARD_MARGIN_LEFT";
    private static final String BOARD_MARGIN_RIGHT = "BOARD_MARGIN_RIGHT";
    private static final String LABEL_FONT = "LABEL_FONT";
    private static final String GROW_BLACK = "GROW_BLACK";
    private static final String GROW_WHITE = "GROW_WHITE";

    /** Fonts of move numbers below 10, below 100, below 200 and from 200, in font slot order. */
    private static final String[] MOVE_FONTS = {
        "MOVE_FONT", "MOVE_FONT_10", "MOVE_FONT_100", "MOVE_FONT_200"};

    /** Compression of the move fonts; the numbers below 10 are never compressed. */
    private static final String[] MOVE_COMPRESS = {
        null, "MOVE_COMPRESS_10", "MOVE_COMPRESS_100", "MOVE_COMPRESS_200"};

    /** Prefixes of the two metrics sets; the names follow with METRIC_NAMES. */
    private static final String VECTOR = "VECTOR_";
    /**
     * Joined with a size name to give the setting name, e.g. "BITMAP_" + "LINE_WIDTH" gives
     * "BITMAP_LINE_WIDTH".
     */
    private static final String BITMAP = "BITMAP_";
    private static final String STONE_SIZE = "STONE_SIZE";
    private static final String LINE_WIDTH = "LINE_WIDTH";
    private static final String BORDER_WIDTH = "BORDER_WIDTH";
    private static final String WHITE_WIDTH = "WHITE_WIDTH";
    private static final String SYMBOL_WIDTH = "SYMBOL_WIDTH";
    private static final String HOSHI_SIZE = "HOSHI_SIZE";

    /**
     * Base font of the defaults; the move fonts for larger numbers are derived from it at 9 and
     * 7.5 points.
     */
    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);

    /** Relative font sizes are multiples of FontInfo.RELATIVE_BASE: 9 stands for 90%. */
    private static final SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.Separator("BOARD_GROUP_APPEARANCE"),
        new SettingDescription.ColorSetting(BOARD_COLOR, Utilities.getDefaultColor()),
        new SettingDescription.BooleanNormal(WHITE_STONE_CIRCLE, Boolean.TRUE),
        new SettingDescription.DoubleNormal(BOARD_MARGIN_COLOR, 0.4, -0.5, 3.0),
        new SettingDescription.DoubleNormal(BOARD_MARGIN_BW, 0.0, -0.5, 3.0),

        new SettingDescription.Separator("BOARD_GROUP_FONTS"),
        new SettingDescription.FontSetting(MOVE_FONTS[0], DEFAULT_FONT, false),
        new SettingDescription.FontSetting(MOVE_FONTS[1], DEFAULT_FONT.deriveFont(9f), false),
        new SettingDescription.FontSetting(MOVE_FONTS[2], DEFAULT_FONT.deriveFont(7.5f), false),
        new SettingDescription.FontSetting(MOVE_FONTS[3], DEFAULT_FONT.deriveFont(7.5f), false),
        new SettingDescription.FontSetting(LABEL_FONT, DEFAULT_FONT, false),
        new SettingDescription.DoubleAdv(MOVE_COMPRESS[1], 0.9, 0.3, 1.0),
        new SettingDescription.DoubleAdv(MOVE_COMPRESS[2], 0.85, 0.3, 1.0),
        new SettingDescription.DoubleAdv(MOVE_COMPRESS[3], 0.8, 0.3, 1.0),
        new SettingDescription.DoubleAdv(GROW_BLACK, 0.0, -1.0, 1.0),
        new SettingDescription.DoubleAdv(GROW_WHITE, 0.0, -1.0, 1.0),

        new SettingDescription.Separator("BOARD_GROUP_TEXT_MARGINS"),
        new SettingDescription.DoubleAdv(BOARD_MARGIN_TOP, 0.0, 0.0, 5.0),
        new SettingDescription.DoubleAdv(BOARD_MARGIN_BOTTOM, 0.0, 0.0, 5.0),
        new SettingDescription.DoubleAdv(BOARD_MARGIN_LEFT, 0.0, 0.0, 5.0),
        new SettingDescription.DoubleAdv(BOARD_MARGIN_RIGHT, 0.0, 0.0, 5.0),

        new SettingDescription.Separator("BOARD_GROUP_VECTOR"),
        new SettingDescription.DoubleAdv(VECTOR + STONE_SIZE, 1.0, 0.5, 1.2),
        new SettingDescription.DoubleAdv(VECTOR + LINE_WIDTH, 0.5, 0.0, 5.0),
        new SettingDescription.DoubleAdv(VECTOR + BORDER_WIDTH, 1.0, 0.0, 10.0),
        new SettingDescription.DoubleAdv(VECTOR + WHITE_WIDTH, 0.5, 0.0, 5.0),
        new SettingDescription.DoubleAdv(VECTOR + SYMBOL_WIDTH, 1.0, 0.1, 5.0),
        new SettingDescription.DoubleAdv(VECTOR + HOSHI_SIZE, 3.0, 0.0, 20.0),

        new SettingDescription.Separator("BOARD_GROUP_BITMAP"),
        new SettingDescription.DoubleAdv(BITMAP + STONE_SIZE, 1.0, 0.5, 1.2),
        new SettingDescription.DoubleAdv(BITMAP + LINE_WIDTH, 1.0, 0.0, 5.0),
        new SettingDescription.DoubleAdv(BITMAP + BORDER_WIDTH, 2.0, 0.0, 10.0),
        new SettingDescription.DoubleAdv(BITMAP + WHITE_WIDTH, 1.0, 0.0, 5.0),
        new SettingDescription.DoubleAdv(BITMAP + SYMBOL_WIDTH, 1.0, 0.1, 5.0),
        new SettingDescription.DoubleAdv(BITMAP + HOSHI_SIZE, 5.0, 0.0, 20.0)
    });

    /**
     * The live value storage. It starts from the defaults and is written by setSettingValue and
     * the reset methods.
     */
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

    private double getDouble(String name) {
        // Only for settings that hold a Double. An unknown name throws IllegalArgumentException; a
        // setting of another type throws ClassCastException.
        return ((Double) getSettingValue(name)).doubleValue();
    }

    public Color getBoardColor() {
        return (Color) getSettingValue(BOARD_COLOR);
    }

    public boolean getWhiteMoveCircle() {
        return ((Boolean) getSettingValue(WHITE_STONE_CIRCLE)).booleanValue();
    }

    /** Margin between the outer lines and the edge of a coloured board, in board units. */
    public double getColorBoardMargin() {
        return getDouble(BOARD_MARGIN_COLOR);
    }

    /** Margin between the outer lines and the edge of a black and white board. */
    public double getBWBoardMargin() {
        return getDouble(BOARD_MARGIN_BW);
    }

    /** Free space around the board inside the board area, in board units. */
    public Margins getMargins() {
        return new Margins(getDouble(BOARD_MARGIN_TOP), getDouble(BOARD_MARGIN_BOTTOM),
                getDouble(BOARD_MARGIN_LEFT), getDouble(BOARD_MARGIN_RIGHT));
    }

    public FontInfo getLabelFont() {
        // Labels use a compression of 1, that is, no compression.
        return FontInfo.fromSetting((Font) getSettingValue(LABEL_FONT), FontInfo.ID_LABEL, 1);
    }

    /**
     * @return the fonts of move numbers below 10, below 100, below 200 and from 200 on; their
     * font slots are 0 to 3.
     */
    public FontInfo[] getMoveFonts() {
        FontInfo[] res = new FontInfo[MOVE_FONTS.length];
        for (int ct = 0; ct < MOVE_FONTS.length; ct++) {
            // Slot 0 has no compression setting and uses 1. Example: move 150 uses slot 2, with a
            // default compression of 0.85.
            double compress = (MOVE_COMPRESS[ct] == null) ? 1 : getDouble(MOVE_COMPRESS[ct]);
            res[ct] = FontInfo.fromSetting((Font) getSettingValue(MOVE_FONTS[ct]),
                    FontInfo.ID_MOVE + ct, compress);
        }
        return res;
    }

    /** Extra stroke around numbers on black stones; negative values make them thinner. */
    public double getGrowBlack() {
        return getDouble(GROW_BLACK);
    }

    /** Extra stroke around numbers on white stones. */
    public double getGrowWhite() {
        return getDouble(GROW_WHITE);
    }

    public Metrics getVectorMetrics() {
        return getMetrics(VECTOR);
    }

    public Metrics getBitmapMetrics() {
        return getMetrics(BITMAP);
    }

    /**
     * Reads the current values and builds a new Metrics on every call. Later setting changes do
     * not alter a Metrics that was already returned.
     */
    private Metrics getMetrics(String prefix) {
        return new Metrics(getDouble(prefix + STONE_SIZE), getDouble(prefix + LINE_WIDTH),
                getDouble(prefix + BORDER_WIDTH), getDouble(prefix + WHITE_WIDTH),
                getDouble(prefix + SYMBOL_WIDTH), getDouble(prefix + HOSHI_SIZE));
    }
}
