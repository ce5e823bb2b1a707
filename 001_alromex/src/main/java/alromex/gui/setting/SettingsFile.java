package alromex.gui.setting;

import alromex.gui.UserSettings;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingChangeNotifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.alromex.sgf.SGFUtil;

/**
 * Representation of a collection of setting groups. Can load and store all settings of 
 * a file in one operation. Changes in any group are forwarded to the listeners of this file.
 * 
 */
public abstract class SettingsFile extends SettingChangeNotifier {

    /**
     * LinkedHashMap keeps insertion order, so groups are saved in the order they were added.
     */
    private final HashMap<String, SettingsGroup>  groups = new LinkedHashMap<>();
    
    private final SettingChangeListener settingListener = new SettingChangeListener() {

        @Override
        public void settingChanged(SettingChangeEvent e) {
            // A change in any group is re-fired as a change of this file. The group's own event is
            // not passed on.
            fireSettingChange();
        }
    };
    
    /** Reset all values to default. */
    public void resetAll(){
        for (SettingsGroup set : groups.values()){
            set.resetAll();
        }
    }

    public SettingsGroup getSettingsGroup(String id) {
        return groups.get(id);
    }
    
    
    /** adds a group, indexed by its ID. */
    public void addGroup(SettingsGroup val){
        SettingsGroup s = val;
        // Adding an existing ID replaces that group but keeps the original position in the order.
        groups.put(s.getId(), s);
        s.addSettingChangeListener(settingListener);
    }
    
    /** adds all groups. */
    public void addGroups(Collection<SettingsGroup> vals){
        Iterator<SettingsGroup> iter = vals.iterator();
        while (iter.hasNext()){
            addGroup(iter.next());
        }
    }
    

    /** Save in the specified settings file. */
    public void save(String name){
        try {
        save(UserSettings.getSettings().getSettingPath(name));

        } catch (IOException ex) {
            SGFUtil.logWarning("Error saving settings " + name, ex);
        }
    }
    
    /** Save in a certain file, throwing IOExceptions. */
    public void save(File f) throws IOException{
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(f));
            XmlSettingStorage.save(groups.values(), os, "Settings " + new Date());
            // Flushing inside the try lets write errors surface as IOException before the silent
            // close.
            os.flush();
        } finally {
            // close silently
            if (os != null){
                // Close errors are swallowed so they cannot replace an exception thrown in the try
                // block.
                try {os.close();} catch (IOException e) {};
            }
        }
    }
    
    
    
    /** Read the specified settings file. */
    public void read(String name){
        try {
            File settingPath = UserSettings.getSettings().getSettingPath(name);
            read(settingPath);
        } catch (FileNotFoundException e){
            // settings were already reset to default values before opening the file.
            SGFUtil.logWarning(name + " settings not found.");
        } catch (IOException ex) {
            SGFUtil.logWarning("Error readign settings " + name, ex);
        }
    }

    /** Read a certain file, throwing IOExceptions. */
    public void read(File f) throws IOException{
            InputStream os = null;

            try {
                // reset settings so that values missing from the file fall back to defaults.
                resetAll(); 
                
                // If the file is missing, FileNotFoundException is thrown only after the reset, so
                // read(String) leaves every setting at its default.
                os = new BufferedInputStream(new FileInputStream(f));
                // The map is passed so that stored groups are matched by ID. Groups absent from
                // the file keep their reset values.
                XmlSettingStorage.load(groups, os);
            } finally {
                // close silently
                if (os != null){
                    try {os.close();} catch (IOException e) {}
                }
            }
    }
    
    
}
