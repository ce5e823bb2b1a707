package alromex.gui.setting;

import alromex.gui.util.SettingSet;

import java.util.List;

/**
 * Typography of the whole diagram: the margins around it (board units) and the vertical order
 * of its parts. The order DIAGRAM_LAYOUT lists the part indexes from top to bottom:
 * 0 the board with its coordinates, 1 the title, 2 the exceptions.
 */
public class TypoDiagramSettings extends SettingsGroup {

    public static final String ID = "AREA_DIAGRAM";

    /** Name of the layout order setting. */
    public static final String DIAGRAM_LAYOUT = "DIAGRAM_LAYOUT";

    /** Number of parts in the layout order. */
    public static final int LAYOUT_PARTS = 3;

    private static final String DIAGRAM_MARGIN_TOP = "DIAGRAM_MARGIN_TOP";
    private static final String DIAGRAM_MARGIN_BOTTOM = "DIAGRAM_MARGIN_BOTTOM";
    private static final String DIAGRAM_MARGIN_LEFT = "DIAGRAM_MARGIN_LEFT";
    private static final String DIAGRAM_MARGIN_RIGHT = "DIAGRAM_MARGIN_RIGHT";

    private static final SettingSet settings = new SettingSet(new SettingDescription[] {
        new SettingDescription.DoubleNormal(DIAGRAM_MARGIN_TOP, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleNormal(DIAGRAM_MARGIN_BOTTOM, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleNormal(DIAGRAM_MARGIN_LEFT, 0.5, 0.0, 10.0),
        new SettingDescription.DoubleNormal(DIAGRAM_MARGIN_RIGHT, 0.5, 0.0, 10.0),
        new SettingDescription.PermutationHidden(DIAGRAM_LAYOUT, LAYOUT_PARTS)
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

    private double getDouble(String name) {
        return ((Double) getSettingValue(name)).doubleValue();
    }

    /** Margins around the diagram, in board units. */
    public Margins getMargins() {
        return new Margins(getDouble(DIAGRAM_MARGIN_TOP), getDouble(DIAGRAM_MARGIN_BOTTOM),
                getDouble(DIAGRAM_MARGIN_LEFT), getDouble(DIAGRAM_MARGIN_RIGHT));
    }

    /** The part indexes from top to bottom (the stored list itself). */
    @SuppressWarnings("unchecked")
    public List<Integer> getLayoutOrder() {
        // The stored list itself is returned. Changing it changes the setting without firing a
        // change event.
        return (List<Integer>) getSettingValue(DIAGRAM_LAYOUT);
    }
}
