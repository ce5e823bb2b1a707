package alromex.gui.database;

import alromex.gui.GuiUtil;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsFile;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.alromex.database.SearchRoot;

/**
 * The structure contains the current database settings. This includes which
 * paths to index and where to store the database
 *
 */
public class DatabaseSettings extends SettingsFile
{
	/**
	 * Update frequencies are in hours: 24 for daily and 7*24 = 168 for weekly, with 0 meaning no
	 * automatic update.
	 */
	public static final int UPDATE_NONE = 0;
	public static final int UPDATE_DAILY = 24;
	public static final int UPDATE_WEEKLY = 7*24;
	public static final String DATABASE_CONFIG = "DB_CONFIGURATION";
	/**
	 * The identifier of the database path value
	 */
	public static final String DATABASE_PATH = "DB_PATH";
	public static final String DATABASE_UPDATE_FREQ = "DB_UPDATE_FREQ";
	/**
	 * The identifier of the database search path list
	 */
	public static final String DATABASE_SEARCH_DIR = "DB_SEARCH_DIR";

	/**
	 * The database settings name
	 */
	public final static String DATABASE_SETTINGFILE = "database.cfgx";
	
	/**
	 * Every setting change writes the whole settings file at once, so each setter call causes a
	 * save.
	 */
	private final SettingChangeListener settingListener = new SettingChangeListener()
	{
		public void settingChanged(SettingChangeEvent e)
		{
			save(DATABASE_SETTINGFILE);
		}
	};
	
	/**
	 * All settings contained in this structure
	 */
	protected final static SettingSet settings = new SettingSet(new SettingDescription[] {
		new SettingDescription.StringNormal(DATABASE_PATH, ""),
		new SettingDescription.IntegerNormal(DATABASE_UPDATE_FREQ, 2, 0, null),
		new SettingDescription.ArrayHidden(DATABASE_SEARCH_DIR, String.class)
	});
	
	/**
	 * Single instance created when the class loads; the constructor reads the file, so settings
	 * are loaded once.
	 */
	private static final DatabaseSettings dset = new DatabaseSettings();

	protected DBSettings dbSettings = new DBSettings();
	
	
	/**
	 * The settings contained in the database tool
	 */
	protected static class DBSettings extends SettingsGroup
	{
		Object[] values = settings.getDefaultValues();
		DBSettings()
		{}

		/**
		 * @see alromex.gui.setting.SettingsGroup#getId()
		 */
		public String getId()
		{
			return DATABASE_CONFIG;
		}

		/**
		 * @see alromex.gui.setting.SettingsGroup#getSettings()
		 */
		public SettingSet getSettings()
		{
			return settings;
		}

		/**
		 * @see alromex.gui.setting.SettingsGroup#getSettingValues()
		 */
		protected Object[] getSettingValues()
		{
			return values;
		}
		
	}
	
	
	
	private DatabaseSettings()
	{
		// The group must be registered before read() so the stored values can be applied to it;
		// the listener is added last so that loading does not trigger a save.
		addGroup(dbSettings);
		read(DATABASE_SETTINGFILE);
		addSettingChangeListener(settingListener);
	}
	
	/**
	 * Return the database settings
	 * 
	 * @return The only instance of this structure
	 */
	public synchronized static DatabaseSettings getDatabaseSettings()
	{
		return dset;
	}

	/**
	 * Get the default path where the current tool should store database info.
	 * 
	 * @return The default directory where the database is put.
	 */
	public File getDefaultDbPath()
	{
		return new File(GuiUtil.getConfDir(), "GameDb");
	}

	/**
	 * Get the current database directory.
	 * 
	 * @return The current database directory
	 */
	public String getDatabasePath()
	{
		return (String) dbSettings.getSettingValue(DATABASE_PATH);
	}
	
	/**
	 * Set the current database directory.
	 * 
	 * @param path
	 *            The new path
	 * @postcondition The path is set
	 */
	public void setDatabasePath(String path)
	{
		dbSettings.setSettingValue(DATABASE_PATH, path);
	}

	/**
	 * Get the current background update setting.
	 * 
	 * @return The background update frequency in hours or 0 for no auto update
	 */
	public int getBackgroundUpdate()
	{
		return (Integer) dbSettings.getSettingValue(DATABASE_UPDATE_FREQ);
	}
	
	/**
	 * Set the current background update setting.
	 *
	 * @param update
	 *            The new frequency
	 * @postcondition The setting is set
	 */
	public void setBackgroundUpdate(int update)
	{
		dbSettings.setSettingValue(DATABASE_UPDATE_FREQ, update);
	}

	/**
	 * Get the current search path. This is a set of roots to be traversed
	 * during database index build/update operation.
	 * 
	 * @return The current search path set.
	 */
	public List<SearchRoot> getSearchPath()
	{
		// Each entry is stored as "option=path", for example "zip=/games" gives a root with zip
		// indexing and "=/games" one without.
		ArrayList<SearchRoot> path = new ArrayList<SearchRoot>();

		ArrayList<String> val = (ArrayList<String>) dbSettings.getSettingValue(DATABASE_SEARCH_DIR);
		for(int ct = 0; ct < val.size(); ct++)
		{
			String v = val.get(ct).toString();
			int inx = v.indexOf('=');
			// Entries with no '=' or with nothing after it are skipped silently, so an empty path
			// is never returned.
			if(inx >= 0 && inx < v.length() - 1)
			{
				String p = v.substring(inx + 1);
				String opt = v.substring(0,inx);
				// Any option starting with "zip" turns on zip indexing; other options are ignored.
				path.add(new SearchRoot(p, opt.startsWith("zip")));
			}
		}
		return path;
	}
	
	/**
	 * Set the current search path. This is a set of roots to be traversed
	 * during database index build/update operation. The method does NOT
	 * automatically force an update of the database.
	 * 
	 * @param path
	 *            The new path set.
	 * @postcondition The path set is new.
	 */
	public void setSearchPath(List<SearchRoot> path)
	{
		ArrayList<String> val = new ArrayList<String>();
		for(int ct = 0; ct < path.size(); ct++)
		{
			SearchRoot root = path.get(ct);
			// Written in the same "option=path" form that getSearchPath() parses.
			val.add((root.isIndexZip()?"zip":"")+"="+root.getPath());
		}
		dbSettings.setSettingValue(DATABASE_SEARCH_DIR, val);
	}
}
