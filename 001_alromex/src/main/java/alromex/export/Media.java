/*
 * Defines an output medium that owns a group of saved configuration variants, a cloned copy of the
 * initial defaults, and the bit flags for the kinds of output it supports. A subclass calls init
 * once with its first configuration; after that getConfiguration and the save and load methods
 * work on the group under the "options" sub-storage.
 */
package alromex.export;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.util.SavedSettings;
import alromex.gui.util.SettingGroup;

import net.alromex.sgf.SettingStorage;

public abstract class Media {
	/**
	 * Distinct bits, so getOutputOptions can combine them; for example OUTPUT_IMAGE |
	 * OUTPUT_STREAM is 6.
	 */
	public static final int OUTPUT_NATIVE = 1;
	public static final int OUTPUT_IMAGE = 2;
	public static final int OUTPUT_STREAM = 4;
	public static final int OUTPUT_TEXT = 8;

	private SettingGroup configuration;
	private SettingGroup defaultConfiguration;

	protected Media() {
	}

	protected void init(MediaConfiguration defSettings) {
		SavedSettings[] ss = new SavedSettings[defSettings.getDefaultCount()];
		// The given settings object itself becomes slot 0 and only the rest are created, so
		// getDefaultCount must be at least 1.
		ss[0] = defSettings;
		for (int ct = 1; ct < ss.length; ct++)
			ss[ct] = defSettings.createInitial(ct);
		configuration = new SettingGroup(ss.length, ss);
		// The clone keeps the initial settings apart from the ones the user edits.
		defaultConfiguration = (SettingGroup) configuration.clone();
		MediaFactory.getFactory().registerFormat(this);
	}

	public BaseDialogContent getConfigurationPanel() {
		return null;
	}

	public abstract MediaContext createContext(MediaConfiguration c);

	public abstract String getName();

	public abstract String getId();

	public abstract int getOutputOptions();

	public SettingGroup getConfiguration() {
		assert configuration != null;
		return configuration;
	}

	public SettingGroup getDefaultConfiguration() {
		assert defaultConfiguration != null;
		return defaultConfiguration;
	}

	public boolean isNativeFontSupport() {
		return false;
	}

	public boolean isNativeFontCompressSupport() {
		return false;
	}

	public MediaConfiguration getConfiguration(String id) {
		SettingGroup sg = getConfiguration();
		int inx = sg.getById(id);
		// An unknown id falls back to the first variant instead of failing.
		if (inx < 0)
			inx = 0;
		return (MediaConfiguration) sg.getSetting(inx);
	}

	public void saveFormatSettings(SettingStorage prop) {
		configuration.saveOptions(prop.getSubStorage("options"));
	}

	public void saveDefaultFormatSettings(SettingStorage prop) {
		defaultConfiguration.saveOptions(prop.getSubStorage("options"));
	}

	public void loadFormatSettings(SettingStorage prop) {
		configuration.loadOptions(prop.getSubStorage("options"));
	}
}
