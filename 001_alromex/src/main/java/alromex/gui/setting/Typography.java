package alromex.gui.setting;

import alromex.gui.util.SettingSet;

/**
 * A named typography: the fonts, margins, sizes and the layout of all areas of a diagram.
 * Every area has its own setting group, with the area id as group id. The file written by
 * save(File) holds the name and all areas, so a typography can be exported and imported.
 */
public class Typography extends SettingsFile implements Cloneable {

    /** Group with the values that belong to no area. */
    private static class GeneralSettings extends SettingsGroup {

        static final String ID = "TYPOGRAPHY";

        static final String TYPOGRAPHY_NAME = "TYPOGRAPHY_NAME";

        private static final SettingSet settings = new SettingSet(new SettingDescription[] {
            new SettingDescription.StringNormal(TYPOGRAPHY_NAME, "")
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
    }

    /**
     * Holds only the name; it is not an area of the diagram.
     */
    private final GeneralSettings general = new GeneralSettings();
    private final TypoDiagramSettings diagram = new TypoDiagramSettings();
    private final TypoBoardSettings board = new TypoBoardSettings();
    private final TypoTitleSettings title = new TypoTitleSettings();
    private final TypoExceptionSettings exception = new TypoExceptionSettings();
    private final TypoCoordSettings xCoord = new TypoCoordSettings(true);
    private final TypoCoordSettings yCoord = new TypoCoordSettings(false);

    /** A typography with default values and an empty name. */
    public Typography() {
        // Every group is registered under its id, and getSettingsGroup finds groups by that id, so
        // no two groups may share one.
        addGroup(general);
        addGroup(diagram);
        addGroup(board);
        addGroup(title);
        addGroup(exception);
        addGroup(xCoord);
        addGroup(yCoord);
    }

    /**
     * Index of an area in the layout order of the diagram (TypoDiagramSettings.DIAGRAM_LAYOUT):
     * the coordinates move with the board.
     *
     * @return the index, or -1 for an area that cannot be moved.
     */
    public static int getAreaToIndex(String areaId) {
        if (TypoBoardSettings.ID.equals(areaId) || TypoCoordSettings.ID_X.equals(areaId)
                || TypoCoordSettings.ID_Y.equals(areaId)) {
            // The coordinate areas have no place of their own in the layout; they share index 0
            // with the board.
            return 0;
        }
        if (TypoTitleSettings.ID.equals(areaId)) {
            return 1;
        }
        if (TypoExceptionSettings.ID.equals(areaId)) {
            return 2;
        }
        return -1;
    }

    public String getName() {
        return (String) general.getSettingValue(GeneralSettings.TYPOGRAPHY_NAME);
    }

    public void setName(String name) {
        general.setSettingValue(GeneralSettings.TYPOGRAPHY_NAME, name);
    }

    /** The settings of the area with that id (a PaintArea id), null for an unknown id. */
    public SettingsGroup getAreaSettings(String areaId) {
        // The general group is excluded so that the name is never treated as an area.
        if (GeneralSettings.ID.equals(areaId)) {
            return null;
        }
        return getSettingsGroup(areaId);
    }

    public TypoDiagramSettings getDiagramSettings() {
        return diagram;
    }

    public TypoBoardSettings getBoardAreaSettings() {
        return board;
    }

    public TypoTitleSettings getTitleAreaSettings() {
        return title;
    }

    public TypoExceptionSettings getExceptionAreaSettings() {
        return exception;
    }

    public TypoCoordSettings getXCoordAreaSettings() {
        return xCoord;
    }

    public TypoCoordSettings getYCoordAreaSettings() {
        return yCoord;
    }

    /**
     * @return an independent typography with the same name and values and no listeners.
     */
    @Override
    public Object clone() {
        // The new typography starts with default values and no listeners. Its change events during
        // copying therefore reach no one.
        Typography t = new Typography();
        // Must list every group added in the constructor. A group missing here would keep its
        // defaults in the copy.
        SettingsGroup[] from = {general, diagram, board, title, exception, xCoord, yCoord};
        for (SettingsGroup src : from) {
            SettingsGroup dst = t.getSettingsGroup(src.getId());
            SettingDescription[] desc = src.getSettingDescription();
            for (int ct = 0; ct < desc.length; ct++) {
                Object val = src.getSettingValue(ct);
                // Values are copied through their description so that mutable values, such as the
                // layout list, are not shared. A null value stays null.
                dst.setSettingValue(ct, (val == null) ? null : desc[ct].makeCopy(val));
            }
        }
        return t;
    }

    /** The name, as shown in lists of typographies. */
    @Override
    public String toString() {
        // May be the empty name of a typography that was never named.
        return getName();
    }
}
