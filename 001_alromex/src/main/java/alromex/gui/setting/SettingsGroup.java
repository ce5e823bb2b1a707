package alromex.gui.setting;

import alromex.gui.util.SettingChangeNotifier;
import alromex.gui.util.SettingSet;

/**
 * A named group of typed settings. The subclass supplies the description of the settings and
 * the array holding their values, in the same order. Every change is announced to the setting
 * change listeners.
 */
public abstract class SettingsGroup extends SettingChangeNotifier {

    /** Identifier of the group, used as its key in a settings file. */
    public abstract String getId();

    /** Description of the settings of this group. */
    public abstract SettingSet getSettings();

    /** The values, one per setting description, in the order of getSettings(). */
    protected abstract Object[] getSettingValues();

    /**
     * Indexed like getSettingValues: description i belongs to value i.
     */
    public SettingDescription[] getSettingDescription() {
        return getSettings().getDescriptions();
    }

    /**
     * @throws IllegalArgumentException if the group has no setting of that name.
     */
    private int indexOf(String id) {
        // A negative index from the setting set means the name is not in this group.
        int inx = getSettings().getIndex(id);
        if (inx < 0) {
            throw new IllegalArgumentException("Unknown setting " + id + " in " + getId());
        }
        return inx;
    }

    public Object getSettingValue(int index) {
        return getSettingValues()[index];
    }

    public Object getSettingValue(String id) {
        return getSettingValue(indexOf(id));
    }

    /**
     * Returns the value, or when it is unset (null) the value of the setting it falls back to.
     * A fallback outside this group gives the default of that fallback.
     */
    public Object getSettingValueFallback(int index) {
        // Fallbacks are followed inside the group until a non-null value is found. Example: A is
        // null and falls back to B, B is null and falls back to C outside the group; the result is
        // C's default.
        Object val = getSettingValue(index);
        SettingDescription fallback = getSettingDescription()[index].getFallback();
        if (val != null || fallback == null) {
            return val;
        }
        int inx = getSettings().getIndex(fallback.getName());
        if (inx < 0) {
            return fallback.getDefValue();
        }
        return getSettingValueFallback(inx);
    }

    public void setSettingValue(int index, Object v) {
        // The array from getSettingValues is the group's live storage, so this write changes the
        // setting directly. The value is stored without any check of type or range.
        getSettingValues()[index] = v;
        fireSettingChange();
    }

    public void setSettingValue(String id, Object v) {
        setSettingValue(indexOf(id), v);
    }

    /** Sets one setting back to its default value. */
    public void resetSetting(int index) {
        // The default object from the description is stored as it is.
        getSettingValues()[index] = getSettingDescription()[index].getDefValue();
        fireSettingChange();
    }

    /** Sets all settings back to their default values, with one change event. */
    public void resetAll() {
        Object[] values = getSettingValues();
        Object[] defaults = getSettings().getDefaultValues();
        // Copies values.length entries, so the defaults array must be at least that long. Only one
        // change event is fired for the whole reset.
        System.arraycopy(defaults, 0, values, 0, values.length);
        fireSettingChange();
    }
}
