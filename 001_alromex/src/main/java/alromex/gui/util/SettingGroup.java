/*
 * Holds an ordered list of saved settings: the first minimumCount are fixed, the rest are
 * user-added, and all persist as numbered sub-storages. New members come from asking the member at
 * index 0 for an initial setting, so the group must not be empty at that point. Saving writes the
 * count, the fixed count and the default id, then each member. Loading reconciles a stored layout
 * whose fixed count may differ from the current one.
 */
package alromex.gui.util;

import java.util.ArrayList;

import net.alromex.sgf.SettingStorage;

public class SettingGroup extends SettingChangeNotifier implements Cloneable {

    private ArrayList<SavedSettings> set;
    int minimumCount = 0;
    private String defaultId;

    public void copyFrom(SettingGroup sg) {
        // Builds a new list of clones so the copy never shares members with sg.
        set = new ArrayList<SavedSettings>(sg.set.size());
        for (int ct = 0; ct < sg.set.size(); ct++) {
            set.add(ct, (SavedSettings) sg.set.get(ct).clone());
        }
    }

    public Object clone() {
        try {
            // super.clone leaves the list shared, so copyFrom replaces it with cloned members.
            SettingGroup v = (SettingGroup) super.clone();
            v.copyFrom(this);
            return v;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    protected SavedSettings createInitial(int ct) {
        // Requires at least one member; on an empty group get(0) throws.
        return getSetting(0).createInitial(ct);
    }

    public SettingGroup(int minCount, SavedSettings[] initial) {
        minimumCount = minCount;
        set = new ArrayList<SavedSettings>(Math.max(minimumCount, initial.length));
        // Only the first minCount entries of initial are used. Missing ones are created from
        // member 0, so initial must be non-empty if it is shorter than minCount.
        for (int ct = 0; ct < minimumCount; ct++) {
            SavedSettings ss = null;
            if (ct < initial.length) {
                ss = initial[ct];
            }
            else {
                ss = createInitial(ct);
            }
            if (ct >= set.size())
                set.add(ct, ss);
            else
                set.set(ct, ss);
        }
    }

    public void saveOptions(SettingStorage prop) {
        // Clears the storage first so sub-storages left by a larger earlier group do not survive.
        prop.removeAll("");
        prop.setInteger("count", getSettingCount());
        prop.setInteger("fixed", minimumCount);
        prop.setString("default", getDefaultId());
        for (int ct = 0; ct < getSettingCount(); ct++) {
            getSetting(ct).saveOptions(prop.getSubStorage(Integer.toString(ct + 1)));
        }
    }

    public void loadOptions(SettingStorage prop) {
        int cnt = prop.getInteger("count", 0);
        // Storage without a fixed count treats every stored member as fixed.
        int fCount = prop.getInteger("fixed", cnt); // fixed minimum count
        // Worked example: count 5, fixed 2 and minimumCount 3 give readFixed 2, readCustom 3 and
        // total 6. Members 0 and 1 load from '1' and '2', member 2 stays fresh, and members 3 to 5
        // load from '3' to '5'.
        int readFixed = Math.min(fCount, minimumCount);
        int readCustom = cnt - readFixed;
        int total = minimumCount + readCustom;
        for (int ct = 0; ct < readFixed; ct++) {
            if (ct >= getSettingCount()) {
                addSetting(ct, createInitial(ct));
            }
            getSetting(ct).loadOptions(prop.getSubStorage(Integer.toString(ct + 1)));
        }
        for (int ct = readFixed; ct < minimumCount; ct++) {
            if (ct >= getSettingCount()) {
                addSetting(ct, createInitial(ct));
            }
        }
        for (int ct = minimumCount; ct < total; ct++) {
            boolean load = true;
            if (ct >= getSettingCount()) {
                SavedSettings ss = createInitial(ct);
                if (ss != null)
                    addSetting(ct, ss);
                else
                    load = false;
            }
            if (load) {
                // Custom entries were stored after the stored fixed ones, so index ct maps to
                // sub-storage ct - minimumCount + fCount + 1.
                getSetting(ct).loadOptions(prop.getSubStorage(Integer.toString(ct - minimumCount + fCount + 1)));
            }
        }
        // Drops members beyond what the storage described.
        while (getSettingCount() > total) {
            removeSetting(getSettingCount() - 1);
        }
        setDefaultId(prop.getString("default", getDefaultId()));
    }


    public int getSettingCount() {
        return set.size();
    }

    public SavedSettings getSetting(int index) {
        return set.get(index);
    }

    public void setSetting(int index, SavedSettings setting) {
        set.set(index, setting);
    }

    public void addSetting(int index, SavedSettings setting) {
        if (index == set.size())
            set.add(setting);
        else
            set.add(index, setting);
    }

    public void removeSetting(int index) {
        set.remove(index);
    }

    public int getById(String id) {
        for (int ct = 0; ct < getSettingCount(); ct++) {
            // Every member needs a non-null id here, since equals is called on it.
            if (getSetting(ct).getId().equals(id)) return ct;
        }
        return -1;
    }

    public SavedSettings getSettingById(String id) {
        int inx = getById(id);
        // An unknown id falls back to the first member.
        if (inx < 0) inx = 0;
        return getSetting(inx);
    }

    public String getDefaultId() {
        return defaultId;
    }

    public void setDefaultId(String def) {
        this.defaultId = def;
    }
}
