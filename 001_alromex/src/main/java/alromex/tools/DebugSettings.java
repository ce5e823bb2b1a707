/*
 * Keeps process-wide debug flags, along with a translation locale, in the debug30.cfgx settings
 * file. The single instance is built during class initialization. It registers one settings group,
 * reads the file, and only then attaches a listener that saves the file after each change. Every
 * getter and setter goes to that group by key.
 */
package alromex.tools;

import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsFile;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingSet;

import java.util.Locale;

public class DebugSettings extends SettingsFile {

    public static final String DEBUG_CONFIG = "DEBUG_CONFIGURATION";
    public static final String DEBUG_WRITE_LOG = "WRITE_LOG";
    public static final String DEBUG_DISABLE_DELAY = "DISABLE_EXIT_DELAY";
    public static final String DEBUG_TRANSLATING = "TRANSLATING";
    public static final String DEBUG_USE_TRANSLATION = "USE_TRANSLATION";
    public static final String DEBUG_TRANSLATION_LANGUAGE = "TRANSLATION_LANGUAGE";
    
    public static final String DEBUG_SETTINGFILE = "debug30.cfgx";
    private SettingChangeListener settingListener = new SettingChangeListener() {

        public void settingChanged(SettingChangeEvent e) {
            save(DEBUG_SETTINGFILE);
        }
    };
    /**
     * Every flag defaults to false, and the locale setting is given no default here. This field
     * must be declared above dset: the static initializers run in order, and building dset calls
     * settings.getDefaultValues().
     */
    protected static SettingSet settings =
            new SettingSet(new SettingDescription[]{
                        new SettingDescription.BooleanNormal(
                        DEBUG_WRITE_LOG, Boolean.FALSE),
                        new SettingDescription.BooleanNormal(
                        DEBUG_DISABLE_DELAY, Boolean.FALSE),
                        new SettingDescription.BooleanNormal(
                        DEBUG_TRANSLATING, Boolean.FALSE),
                        new SettingDescription.BooleanNormal(
                        DEBUG_USE_TRANSLATION, Boolean.FALSE),
                        new SettingDescription.LocaleSetting(
                        DEBUG_TRANSLATION_LANGUAGE)
                    });
    //debug settings
    protected DebugGroup debugSettings;
    // singleton
    private static DebugSettings dset = new DebugSettings();

    /**
     * Exposes its values array through getSettingValues. The array starts as the defaults of
     * settings.
     */
    protected static class DebugGroup extends SettingsGroup {

        Object[] values;

        DebugGroup() {
            values = DebugSettings.settings.getDefaultValues();
        }

        public String getId() {
            return DEBUG_CONFIG;
        }

        public SettingSet getSettings() {
            return DebugSettings.settings;
        }

        protected Object[] getSettingValues() {
            return values;
        }
    }

    /**
     * The listener is added after read, so any change events raised while reading reach no saving
     * listener.
     */
    private DebugSettings() {
        debugSettings = new DebugGroup();
        addGroup(debugSettings);
        read(DEBUG_SETTINGFILE);
        addSettingChangeListener(settingListener);
    }

    public static synchronized DebugSettings getDebugSettings() {
        return dset;
    }

    /**
     * The getters cast the stored values, so each flag key must hold a Boolean and the language
     * key a Locale.
     */
    public boolean isWriteLog() {
        return ((Boolean) debugSettings.getSettingValue(DEBUG_WRITE_LOG)).booleanValue();
    }

    public void setWriteLog(boolean v) {
        debugSettings.setSettingValue(DEBUG_WRITE_LOG, v);
    }

    public boolean isDelayedExitDisabled() {
        return ((Boolean) debugSettings.getSettingValue(DEBUG_DISABLE_DELAY)).booleanValue();
    }

    public void setDelayedExitDisabled(boolean v) {
        debugSettings.setSettingValue(DEBUG_DISABLE_DELAY, v);
    }

    public boolean isTranslating() {
        return ((Boolean) debugSettings.getSettingValue(DEBUG_TRANSLATING)).booleanValue();
    }

    public void setTranslating(boolean v) {
        debugSettings.setSettingValue(DEBUG_TRANSLATING, v);
    }

    public boolean isUseTranslation() {
        return ((Boolean) debugSettings.getSettingValue(DEBUG_USE_TRANSLATION)).booleanValue();
    }

    public void setUseTranslation(boolean v) {
        debugSettings.setSettingValue(DEBUG_USE_TRANSLATION, v);
    }
    
    public Locale getTranslationLanguage() {
        return (Locale)debugSettings.getSettingValue(DEBUG_TRANSLATION_LANGUAGE);
    }

    public void setTranslationLanguage(Locale v) {
        debugSettings.setSettingValue(DEBUG_TRANSLATION_LANGUAGE, v);
    }
}
