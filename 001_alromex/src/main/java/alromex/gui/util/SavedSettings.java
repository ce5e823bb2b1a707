/*
 * Base for a named, identified set of options that can be written to and read back from a setting
 * storage and copied with clone. Each load raises a version counter, which starts at -1 so the
 * first load gives 0.
 */
package alromex.gui.util;

import net.alromex.sgf.SettingStorage;

public class SavedSettings extends SettingChangeNotifier implements Cloneable {

    private int version = -1;
    private String name;
    private String id;

    protected SavedSettings() {
    }

    public Object clone() {
        try {
            // Shallow copy; referenced objects other than the listeners are shared with the clone.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Returns null if the superclass refuses to clone.
            return null;
        }
    }

    // ******************** methods ***********************************************

    protected void increaseVersion() {
        version++;
    }

    public int getVersion() {
        return version;
    }

    public void saveOptions(SettingStorage prop) {
        prop.setString("name", getName());
        prop.setString("id", getId());
    }

    public void loadOptions(SettingStorage prop) {
        // A missing key keeps the current name or id.
        setName(prop.getString("name", getName()));
        id = prop.getString("id", id);
        increaseVersion();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SavedSettings createInitial(int lInx) {
        // The base offers no initial setting and returns null. SettingGroup calls this on its
        // first member whenever it needs new members.
        return null;
    }

    public String getId() {
        return id;

    }

    protected void setId(String newId) {
        id = newId;
    }

    public void reset() {
    }


}
