package alromex.gui.util;

import alromex.gui.setting.SettingDescription;

import java.util.HashMap;

/**
 * Fixed description of the settings of a group: the setting descriptions in their order and a
 * lookup from setting name to index. The values themselves live in the groups, in arrays of the
 * same order.
 */
public class SettingSet {

    private final SettingDescription[] descriptions;

    /**
     * Maps a setting name to its position in descriptions and in the groups' value arrays.
     */
    private final HashMap<String, Integer> index = new HashMap<>();

    public SettingSet(SettingDescription[] desc) {
        descriptions = desc;
        // With duplicate names the later index replaces the earlier one.
        for (int ct = 0; ct < desc.length; ct++) {
            // Separators have no value, but are indexed by their text like any other entry.
            index.put(desc[ct].getName(), ct);
        }
    }

    public SettingDescription[] getDescriptions() {
        return descriptions;
    }

    /**
     * @return index of the named setting, or -1 if this set has no such setting.
     */
    public int getIndex(String name) {
        Integer inx = index.get(name);
        if (inx == null) {
            return -1;
        }
        return inx.intValue();
    }

    /**
     * @return a new array holding a copy of each setting's default value, null for separators.
     */
    public Object[] getDefaultValues() {
        // The values line up with descriptions by index, as returned by getIndex.
        Object[] values = new Object[descriptions.length];
        for (int ct = 0; ct < descriptions.length; ct++) {
            values[ct] = descriptions[ct].getDefValue();
        }
        return values;
    }
}
