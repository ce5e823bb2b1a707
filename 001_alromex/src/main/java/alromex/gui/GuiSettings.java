/*
 * Keeps the GUI preferences in the "alromex.gui" sub-storage of the shared UserSettings. A single
 * instance is created lazily and registers itself as a listener on UserSettings. Any change there
 * resyncs the main variation character into SgfTextUtil and is re-announced as PROPERTY_GUIVALUE.
 * The setters write straight to storage. Only some setters notify listeners: icon size, small icon
 * and main variation character fire PROPERTY_GUIVALUE, and single-instance and widescreen fire
 * their own properties. The SGF locale is cached after it is first read.
 */
package alromex.gui;

import alromex.platf.NativeFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;

import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * Values live in the "alromex.gui" sub storage of the user settings. Any user settings change is
 * re-announced as PROPERTY_GUIVALUE.
 */
public class GuiSettings implements PropertyChangeListener
{
   /**
    * Property fired when any gui value of the settings changes.
    */
   public static final String PROPERTY_GUIVALUE = "guivalue";

   /**
    * Property Single instance of the settings.
    *
    * @see #isUseSingleInstance()
    * @see #setUseSingleInstance(boolean)
    */
   public static final String PROPERTY_USE_SINGLE_INSTANCE = "useSingleInstance";

   /**
    * Property Widescreen Optimized of the settings.
    *
    * @see #isWideScreenOptimized()
    * @see #setWideScreenOptimized(boolean)
    */
   public static final String PROPERTY_WIDESCREEN_OPTIMIZE = "widescreenOptimized";
	
	private SettingStorage storage;
	/**
	 * Created on the first getGuiSettings call and returned from then on.
	 */
	private static GuiSettings dset;
    
    /**
     * Property Change support.
     * 
     * @see #addPropertyChangeListener(PropertyChangeListener)
     */
    protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport( this );

    /**
     * Cache for getSgfLocale. It is filled from storage on the first read that finds a language,
     * or directly by setSgfLocale.
     */
    private Locale sgfLocale;

    /**
     * Runs for every UserSettings property change, whatever its name.
     */
    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        //
        // keep the main variation character in sync with the settings
        //
        SgfTextUtil.setMainVariationChar(getMainVariationChar());

        // Old and new values are both null, so PropertyChangeSupport always delivers the event,
        // and listeners must reread the values they need.
        fireChangeEvent();
    }

    private GuiSettings() {
		UserSettings set = UserSettings.getSettings();
		storage = set.getSubStorage("alromex.gui");
        // This registration is what makes propertyChange run.
        set.addPropertyChangeListener(this);
    }

    /**
     * Static getter to get the user settings class.
     *
     * @return the common gui settings
     */
    public static GuiSettings getGuiSettings() {
        if(dset == null) {
            dset = new GuiSettings();
        }
        return dset;
    }

        /*
         * Apply the stored SGF locale.
         *
         */
    public static void initSettings() {
        // Passes null when no language has been stored.
        Utilities.setSgfLocale(getGuiSettings().getSgfLocale());
    }

	public String getTempPath() {
		return storage.getString("temppath", "");
	}
	
	public void setTempPath(String serv) {
		storage.setString("temppath", serv);
	}
	
	public int getDefaultViewMode() {
		return storage.getInteger("view.defaultmode", 0);
	}
	
	public void setDefaultViewMode(int mode) {
		storage.setInteger("view.defaultmode", mode);
	}

	public int getMoveIconSize() {
		// Falls back to 22 when the key has never been written.
		return storage.getInteger("view.moveiconsize", 22);
	}

	public void setMoveIconSize(int size) {
		storage.setInteger("view.moveiconsize", size);
        
        // Unlike setDefaultViewMode just above, this setter notifies listeners.
        fireChangeEvent();
	}

    public boolean isUseSingleInstance() {
        return storage.isBoolean("view.usesingleinstance", false);
    }

    public void setUseSingleInstance( boolean useSingle ) {
        // The old value is read before the write and the new one is reread after it, so the event
        // carries stored values. The boolean overload fires only when they differ, so setting true
        // twice fires once.
        boolean oldSingle = isUseSingleInstance();

        storage.setBoolean("view.usesingleinstance", useSingle);

        propertyChangeSupport.firePropertyChange( PROPERTY_USE_SINGLE_INSTANCE,
                                                  oldSingle,
                                                  isUseSingleInstance() );
    }

    public boolean isWideScreenOptimized() {
        // When the key is absent, the default comes from the platform's native utility.
        return storage.isBoolean("view.widescreenoptimized", NativeFactory.getNativeUtil().defaultToWidescreen());

    }

    public void setWideScreenOptimized(boolean useWide) {
        boolean oldUse = isWideScreenOptimized();
        storage.setBoolean("view.widescreenoptimized", useWide);

        propertyChangeSupport.firePropertyChange( PROPERTY_WIDESCREEN_OPTIMIZE,
                                                  oldUse,
                                                  isWideScreenOptimized() );
    }

    

    private void fireChangeEvent() {
        propertyChangeSupport.firePropertyChange( PROPERTY_GUIVALUE, null, null);
    }

    /**
     * Add a property change listener. This adds a lisener to
     * the java property change. The listener will be informed
     * about property changes. The listener will be informed
     * for all properties.
     *
     * @param l a new listener for any property changes
     */
     public void addPropertyChangeListener( PropertyChangeListener l ) {
         propertyChangeSupport.addPropertyChangeListener( l );
     }

     /**
      * Remove a property change listener.
      *
      * @see #addPropertyChangeListener(PropertyChangeListener)
      *
      * @param l the listener to be removed, see {@link PropertyChangeListener#propertyChange(PropertyChangeEvent)}
      *          for method details
      */
     public void removePropertyChangeListener( PropertyChangeListener l ) {
         propertyChangeSupport.removePropertyChangeListener( l );
     }

     public boolean isSaveBackup() {
         return storage.isBoolean("file.savebackup", false);
     }

     public void setSaveBackup(boolean saveBackup) {
         storage.setBoolean("file.savebackup", saveBackup);
     }

    public boolean isSmallIcon() {
        return storage.isBoolean("ui.smallicon", false);
    }

    public void setSmallIcon(boolean smallIcon) {
        storage.setBoolean("ui.smallicon", smallIcon);
        fireChangeEvent();
    }

    public boolean isShowAllSelected() {
        return storage.isBoolean("ui.showallselected", false);
    }

    public void setShowAllSelected(boolean showAllSelected) {
        storage.setBoolean("ui.showallselected", showAllSelected);
    }

    public String getArchiveDirectory() {
        return storage.getString("file.archiveDirectory", null);
    }

    public void setArchiveDirectory(String archiveDirectory) {
        storage.setString("file.archiveDirectory", archiveDirectory);        
    }

    public boolean isNoTempHistory() {
        // Note that the default here is true, not false.
        return storage.isBoolean("file.noTempHistory", true);
    }

    public void setNoTempHistory(boolean noTempHistory) {
        storage.setBoolean("file.noTempHistory", noTempHistory);
    }

    public boolean isArchiveTemp() {
        return storage.isBoolean("file.archiveTemp", false);
    }

    public void setArchiveTemp(boolean archiveTemp) {
        storage.setBoolean("file.archiveTemp", archiveTemp);
    }

    public Locale getSgfLocale() {
        // Storage is parsed only while the cache is empty. A null result is not cached, so storage
        // is reread on every call until a language is stored.
        if(sgfLocale == null) {
            String lang =  storage.getString("sgflocale.language", null);
            String country = storage.getString("sgflocale.country", null);
            String variant = storage.getString("sgflocale.variant", null);

            if(lang != null && lang.length() >= 0) {
                // A missing or empty variant selects the two-argument constructor. For example,
                // stored "de", "DE", "" gives Locale("de", "DE").
                if(variant == null || variant.length() == 0) {
                    sgfLocale = new Locale(lang, country);
                } else {
                    sgfLocale = new Locale(lang, country, variant);
                }
            }
        }
        return sgfLocale;
    }

    public void setSgfLocale(Locale loc) {
        // The cache is updated first, so later getSgfLocale calls return loc without reparsing
        // storage.
        sgfLocale = loc;

        String lang = null;
        String count = null;
        String variant = null;

        // A null locale writes null under all three keys.
        if(loc != null) {
            lang = loc.getLanguage();
            count = loc.getCountry();
            variant = loc.getVariant();
        }

        storage.setString("sgflocale.language", lang);
        storage.setString("sgflocale.country", count);
        storage.setString("sgflocale.variant", variant);

        // Applies the locale through Utilities right away, the same way initSettings does at
        // startup.
        Utilities.setSgfLocale(sgfLocale);
    }

    public char getMainVariationChar() {
        String s = storage.getString("view.mainvariation", "Z");
        // Only the first character is used. It is accepted if it is 'A' to 'Z' or '\0'. For
        // example, "QX" gives 'Q', while "b" or an empty string falls back to 'Z'.
        if(s.length() > 0) {
            char ch = s.charAt(0);
            if((ch >= 'A' && ch <= 'Z') || ch == '\0') {
                return ch;
            }
        }
        return 'Z';
    }

    public void setMainVariationChar(char ch) {
        // Any character is stored unchecked, but one outside the accepted range is read back as
        // 'Z'.
        storage.setString("view.mainvariation", String.valueOf(ch));
        fireChangeEvent();
    }

}
