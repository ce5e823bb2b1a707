package alromex.gui;

import alromex.export.MediaFactory;
import alromex.gui.view.BoardOptions;
import alromex.gui.view.GraphicStyle;

import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.view.DiagramElements;
import net.alromex.sgf.view.DiagramGeneration;

/**
 * The user's preferences: typed values stored as text under string keys, read from and written
 * to the configuration file (java.util.Properties format). Sub storages see the keys below a
 * "name." prefix. Every stored change is announced to the property change listeners, with the
 * full key as the property name.
 * <p>
 * Board options, graphic styles, diagram generations and elements are objects built from the
 * stored values on first use; saveSettings writes their state back before the file is written.
 */
public class UserSettings implements SettingStorage {

    /**
     * Property fired by fireBoardOptionsChange and after loading; the same name as
     * GameView.PROPERTY_BOARD_OPTIONS, which game views listen for.
     */
    public static final String PROPERTY_BOARD_OPTIONS = "boardOptions";

    /**
     * BOARD has no trailing dot, unlike the indexed prefixes. Sub storages add the dot, so style 2
     * reads keys below "alromex.style.2." and board options keys below "alromex.board.".
     */
    private static final String BOARD = "alromex.board";
    private static final String STYLE = "alromex.style.";
    private static final String GENERATION = "alromex.diagram.generation.";
    private static final String ELEMENTS = "alromex.diagram.elements.";
    private static final String SGF = "alromex.sgf";
    private static final String EDITING = "alromex.editing";
    private static final String LOCALE = "alromex.locale.";
    private static final String CACHED = "alromex.cached.";
    private static final String HISTORY_SIZE = "alromex.file.historysize";

    private static UserSettings settings;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /** Replaced as a whole when the file is loaded. */
    private volatile Properties values = new Properties();

    private File file;

    private volatile boolean restartNeeded = false;

    private BoardOptions boardOptions;

    private final GraphicStyle[] graphicStyles = new GraphicStyle[GraphicStyle.STYLE_COUNT];

    private final DiagramGeneration[] generations =
        new DiagramGeneration[DiagramGeneration.DIAGRAM_GEN_COUNT];

    private final DiagramElements[] elements = new DiagramElements[DiagramElements.ELEMENT_COUNT];

    private EditingSettings editingSettings;

    private UserSettings() {
    }

    /**
     * The shared instance is created on first use; Loader then points it at the configuration
     * file and loads it.
     */
    public static synchronized UserSettings getSettings() {
        if (settings == null) {
            settings = new UserSettings();
        }
        return settings;
    }

    /* ****************************************************************
     *  configuration file
     * ***************************************************************** */

    /** Sets the file that loadSettings reads and saveSettings writes. */
    public void setFile(File f) {
        file = f;
    }

    /** The file set, or the default configuration file in the configuration directory. */
    private File getFile() {
        if (file == null) {
            // A missing file is not created here; it is created by the first successful save.
            return new File(GuiUtil.getConfDir(), GuiUtil.getConfigurationFile());
        }
        return file;
    }

    /**
     * @return location of a further settings file, next to the configuration file.
     */
    public File getSettingPath(String name) {
        // If the configuration file has no parent directory, the name stands alone and resolves
        // against the working directory.
        return new File(getFile().getParentFile(), name);
    }

    /**
     * Replaces all values with those of the configuration file; a missing file leaves no
     * values, so every setting takes its default. Objects already built from the values load
     * them again.
     *
     * @param applyLocale if true, a stored user interface language becomes the default locale.
     */
    public void loadSettings(boolean applyLocale) {
        File f = getFile();
        Properties p = new Properties();
        // A missing file leaves p empty. After any other read error, whatever was read before it
        // is kept.
        try (InputStream in = new BufferedInputStream(new FileInputStream(f))) {
            p.load(in);
        } catch (FileNotFoundException e) {
            SGFUtil.logInfo("No settings in " + f);
        } catch (IOException e) {
            SGFUtil.logWarning("Error reading settings " + f, e);
        }
        // The whole map is swapped in one write. Because the field is volatile, readers see either
        // the old values or the complete new ones.
        values = p;

        // Uses the lock the getters hold, so no object is built or replaced while those already
        // built reload. Objects not yet built read the new values on first use.
        synchronized (this) {
            if (boardOptions != null) {
                boardOptions.loadOptions(getSubStorage(BOARD));
            }
            for (int ct = 0; ct < graphicStyles.length; ct++) {
                if (graphicStyles[ct] != null) {
                    graphicStyles[ct].loadStyle(getSubStorage(STYLE + ct));
                }
            }
            for (int ct = 0; ct < generations.length; ct++) {
                if (generations[ct] != null) {
                    generations[ct].loadElements(GENERATION + ct, this);
                }
            }
            for (int ct = 0; ct < elements.length; ct++) {
                if (elements[ct] != null) {
                    elements[ct].loadElements(ELEMENTS + ct, this);
                }
            }
        }
        // SGF settings reload on every load, whether or not they were used before.
        SGFSettings.getSGFSettings().loadOptions(getSubStorage(SGF));

        if (applyLocale) {
            Locale loc = getLocale();
            if (loc != null) {
                // Changes the default locale of the whole JVM, not only of this window.
                Locale.setDefault(loc);
            }
        }
        // Fires even when nothing changed, because old and new are null; listeners redraw after
        // every load.
        fireBoardOptionsChange();
    }

    /**
     * Writes the state of the settings objects into the values, then all values to the
     * configuration file. Errors are logged.
     */
    public void saveSettings() {
        synchronized (this) {
            if (boardOptions != null) {
                boardOptions.saveOptions(getSubStorage(BOARD));
            }
            for (int ct = 0; ct < graphicStyles.length; ct++) {
                if (graphicStyles[ct] != null) {
                    // cleared first, so no format of a longer old list remains.
                    removeAll(STYLE + ct);
                    graphicStyles[ct].saveStyle(getSubStorage(STYLE + ct));
                }
            }
            for (int ct = 0; ct < generations.length; ct++) {
                if (generations[ct] != null) {
                    generations[ct].saveElements(GENERATION + ct, this);
                }
            }
            for (int ct = 0; ct < elements.length; ct++) {
                if (elements[ct] != null) {
                    elements[ct].saveElements(ELEMENTS + ct, this);
                }
            }
        }
        // SGF settings and the media factory also write into values. They must do so before the
        // store below, or their changes would be lost from the file.
        SGFSettings.getSGFSettings().saveOptions(getSubStorage(SGF));
        MediaFactory.getFactory().saveSettings(this);

        File f = getFile();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
            // Properties.store writes every key in escaped text form, in no particular order.
            values.store(out, "User settings");
        } catch (IOException e) {
            SGFUtil.logWarning("Error saving settings " + f, e);
        }
    }

    /* ****************************************************************
     *  settings objects
     * ***************************************************************** */

    public synchronized BoardOptions getBoardOptions() {
        if (boardOptions == null) {
            boardOptions = new BoardOptions();
            boardOptions.loadOptions(getSubStorage(BOARD));
        }
        return boardOptions;
    }

    /**
     * @param inx one of the GraphicStyle.STYLE_* types.
     */
    public synchronized GraphicStyle getGraphicStyle(int inx) {
        // An index outside the style count throws ArrayIndexOutOfBoundsException. The monitor is
        // reentrant, so the media factory may call back into these settings on the same thread.
        if (graphicStyles[inx] == null) {
            // Built on first use only: a style consults the media factory, which itself reads
            // these settings.
            GraphicStyle style = new GraphicStyle(inx);
            style.loadStyle(getSubStorage(STYLE + inx));
            // Cached only after loading succeeds, so a failing load leaves nothing cached and is
            // retried on the next call.
            graphicStyles[inx] = style;
        }
        return graphicStyles[inx];
    }

    /**
     * @param inx one of the DiagramGeneration.DIAGRAM_GEN_* types.
     */
    public synchronized DiagramGeneration getDiagramGeneration(int inx) {
        if (generations[inx] == null) {
            DiagramGeneration gen = new DiagramGeneration(inx);
            gen.loadElements(GENERATION + inx, this);
            generations[inx] = gen;
        }
        return generations[inx];
    }

    /**
     * @param inx one of the DiagramElements.ELEMENT_* types.
     */
    public synchronized DiagramElements getDiagramElements(int inx) {
        if (elements[inx] == null) {
            DiagramElements elem = new DiagramElements(inx);
            elem.loadElements(ELEMENTS + inx, this);
            elements[inx] = elem;
        }
        return elements[inx];
    }

    /** Replaces the elements of a type and stores them at once. */
    public synchronized void setDiagramElements(int inx, DiagramElements elem) {
        elements[inx] = elem;
        elem.saveElements(ELEMENTS + inx, this);
    }

    public SGFSettings getSGFSettings() {
        return SGFSettings.getSGFSettings();
    }

    public GuiSettings getGuiSettings() {
        return GuiSettings.getGuiSettings();
    }

    public synchronized EditingSettings getEditingSettings() {
        if (editingSettings == null) {
            editingSettings = new EditingSettings(getSubStorage(EDITING));
        }
        return editingSettings;
    }

    /** Tells the listeners that board options or diagram settings have changed. */
    public void fireBoardOptionsChange() {
        // PropertyChangeSupport fires even with both values null, so every call reaches the
        // listeners.
        propertyChangeSupport.firePropertyChange(PROPERTY_BOARD_OPTIONS, null, null);
    }

    /* ****************************************************************
     *  single values
     * ***************************************************************** */

    /**
     * @return the user interface language, or null for the system default.
     */
    public Locale getLocale() {
        String lang = getString(LOCALE + "language", null);
        if (lang == null || lang.length() == 0) {
            return null;
        }
        // Country and variant default to "". For example, language "de" with nothing else stored
        // gives the locale "de".
        return new Locale(lang, getString(LOCALE + "country", ""), getString(LOCALE + "variant", ""));
    }

    /**
     * Stores the user interface language; it is applied when the settings are next loaded.
     * Null selects the system default.
     */
    public void setLocale(Locale loc) {
        // Null removes all three keys. A locale with an empty language is stored as "", which
        // getLocale also reads as null.
        setString(LOCALE + "language", loc == null ? null : loc.getLanguage());
        setString(LOCALE + "country", loc == null ? null : loc.getCountry());
        setString(LOCALE + "variant", loc == null ? null : loc.getVariant());
    }

    /**
     * Small persistent strings by index: 0 is the default file extension, 1 the look and feel
     * class.
     *
     * @return the string, or null if none is stored.
     */
    public String getCachedString(int inx) {
        return getString(CACHED + inx, null);
    }

    public void setCachedString(int inx, String val) {
        setString(CACHED + inx, val);
    }

    /** @return number of recently used files shown in the file menu. */
    public int getFileHistorySize() {
        // Missing or non-numeric text gives 4.
        return getInteger(HISTORY_SIZE, 4);
    }

    /** @return stored location of a window, or null if none is stored. */
    public Point getScreenLocation(String name) {
        Integer x = getInteger(name + ".x", null);
        Integer y = getInteger(name + ".y", null);
        // Both coordinates are needed. One alone, or one that is not a number, gives null.
        if (x == null || y == null) {
            return null;
        }
        return new Point(x, y);
    }

    public void addScreenLocation(String name, Point p) {
        setInteger(name + ".x", p.x);
        setInteger(name + ".y", p.y);
    }

    /** @return stored size of a window, or null if none is stored. */
    public Dimension getScreenSize(String name) {
        Integer w = getInteger(name + ".width", null);
        Integer h = getInteger(name + ".height", null);
        if (w == null || h == null) {
            return null;
        }
        return new Dimension(w, h);
    }

    public void addScreenSize(String name, Dimension d) {
        setInteger(name + ".width", d.width);
        setInteger(name + ".height", d.height);
    }

    /** @return whether a changed setting takes effect only after a restart; not stored. */
    public boolean isRestartNeeded() {
        return restartNeeded;
    }

    public void setRestartNeeded(boolean needed) {
        restartNeeded = needed;
    }

    /* ****************************************************************
     *  listeners
     * ***************************************************************** */

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }

    /* ****************************************************************
     *  SettingStorage
     * ***************************************************************** */

    /**
     * Stores or, for null, removes a value; listeners hear of it if the stored text changed.
     */
    private void put(String key, String val) {
        // Properties.remove and setProperty return the previous value. Comparing it with val keeps
        // removals of absent keys and rewrites of the same text silent.
        Object old = (val == null) ? values.remove(key) : values.setProperty(key, val);
        if (!Objects.equals(old, val)) {
            propertyChangeSupport.firePropertyChange(key, old, val);
        }
    }

    private static String text(Object val) {
        return (val == null) ? null : val.toString();
    }

    @Override
    public boolean isBoolean(String key, boolean defaultValue) {
        String s = values.getProperty(key);
        if (s == null) {
            return defaultValue;
        }
        // Any text other than "true" in any letter case reads as false, not as the default.
        return Boolean.parseBoolean(s);
    }

    @Override
    public Integer getInteger(String key, Integer defaultValue) {
        String s = values.getProperty(key);
        if (s == null) {
            return defaultValue;
        }
        try {
            // Text that is not a number, or is out of int range such as "3000000000", gives the
            // default.
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public long getLong(String key, long defaultValue) {
        String s = values.getProperty(key);
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        String s = values.getProperty(key);
        if (s == null) {
            return defaultValue;
        }
        // Float.parseFloat also accepts "NaN" and "Infinity".
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String getString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    @Override
    public void setBoolean(String key, boolean b) {
        put(key, Boolean.toString(b));
    }

    @Override
    public void setInteger(String key, Integer b) {
        // A null value removes the key.
        put(key, text(b));
    }

    @Override
    public void setLong(String key, long b) {
        put(key, Long.toString(b));
    }

    @Override
    public void setFloat(String key, float b) {
        put(key, Float.toString(b));
    }

    @Override
    public void setString(String key, String b) {
        put(key, b);
    }

    /* The variants with a default remove the key when the value equals the default. */

    @Override
    public void setBoolean(String key, boolean b, boolean defValue) {
        // The key is dropped when the value equals the default. A later change of the default
        // therefore also changes what is read.
        put(key, b == defValue ? null : Boolean.toString(b));
    }

    @Override
    public void setInteger(String key, Integer b, Integer defValue) {
        put(key, Objects.equals(b, defValue) ? null : text(b));
    }

    @Override
    public void setLong(String key, long b, long defValue) {
        put(key, b == defValue ? null : Long.toString(b));
    }

    @Override
    public void setFloat(String key, float b, float defValue) {
        // NaN never equals itself, so a NaN value is always stored. 0.0f and -0.0f compare equal,
        // so either one matches a default of 0.
        put(key, b == defValue ? null : Float.toString(b));
    }

    @Override
    public void setString(String key, String b, String defValue) {
        put(key, Objects.equals(b, defValue) ? null : b);
    }

    /** Removes the key and all keys below it ("key.*"). */
    @Override
    public void removeAll(String key) {
        // The dot stops sibling keys from matching. removeAll("a.b") removes "a.b" and "a.b.c" but
        // keeps "a.bc".
        String sub = key + ".";
        ArrayList<String> keys = new ArrayList<>();
        for (String k : values.stringPropertyNames()) {
            if (k.equals(key) || k.startsWith(sub)) {
                keys.add(k);
            }
        }
        // Keys are collected first and removed afterwards, so the scan sees no change. Each
        // removal fires its own event.
        for (String k : keys) {
            put(k, null);
        }
    }

    /** Word lists are stored as "key.count" and "key.0" ... "key.(count-1)". */
    @Override
    public List<String> getWordList(String key, Collection<String> defaultWords) {
        // Without a count the defaults are returned as a new list. A gap is skipped: with count 3
        // and no "key.1", two words are returned.
        Integer cnt = getInteger(key + ".count", null);
        if (cnt == null) {
            return new ArrayList<>(defaultWords);
        }
        ArrayList<String> words = new ArrayList<>(cnt);
        for (int ct = 0; ct < cnt; ct++) {
            String w = getString(key + "." + ct, null);
            if (w != null) {
                words.add(w);
            }
        }
        return words;
    }

    @Override
    public void setWordList(String key, Collection<String> words) {
        // Cleared first, so a shorter list leaves no old entries. Writing 2 words over 3 removes
        // "key.2".
        removeAll(key);
        int ct = 0;
        for (String w : words) {
            setString(key + "." + ct, w);
            ct++;
        }
        // The count is written even when it is 0. An empty list then reads back as empty, not as
        // the defaults.
        setInteger(key + ".count", ct);
    }

    @Override
    public SettingStorage getSubStorage(String name) {
        // Sub storages nest by joining prefixes. getSubStorage("a").getSubStorage("b") stores key
        // "x" as "a.b.x".
        return new SubStorage(name + ".");
    }

    /**
     * View of the keys below a prefix; the values stay in the user settings.
     */
    private class SubStorage implements SettingStorage {

        /** Ends with ".". */
        private final String prefix;

        SubStorage(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean isBoolean(String key, boolean defaultValue) {
            return UserSettings.this.isBoolean(prefix + key, defaultValue);
        }

        @Override
        public Integer getInteger(String key, Integer defaultValue) {
            return UserSettings.this.getInteger(prefix + key, defaultValue);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            return UserSettings.this.getLong(prefix + key, defaultValue);
        }

        @Override
        public float getFloat(String key, float defaultValue) {
            return UserSettings.this.getFloat(prefix + key, defaultValue);
        }

        @Override
        public String getString(String key, String defaultValue) {
            return UserSettings.this.getString(prefix + key, defaultValue);
        }

        @Override
        public void setBoolean(String key, boolean b) {
            UserSettings.this.setBoolean(prefix + key, b);
        }

        @Override
        public void setInteger(String key, Integer b) {
            UserSettings.this.setInteger(prefix + key, b);
        }

        @Override
        public void setLong(String key, long b) {
            UserSettings.this.setLong(prefix + key, b);
        }

        @Override
        public void setFloat(String key, float b) {
            UserSettings.this.setFloat(prefix + key, b);
        }

        @Override
        public void setString(String key, String b) {
            UserSettings.this.setString(prefix + key, b);
        }

        @Override
        public void setBoolean(String key, boolean b, boolean defValue) {
            UserSettings.this.setBoolean(prefix + key, b, defValue);
        }

        @Override
        public void setInteger(String key, Integer b, Integer defValue) {
            UserSettings.this.setInteger(prefix + key, b, defValue);
        }

        @Override
        public void setLong(String key, long b, long defValue) {
            UserSettings.this.setLong(prefix + key, b, defValue);
        }

        @Override
        public void setFloat(String key, float b, float defValue) {
            UserSettings.this.setFloat(prefix + key, b, defValue);
        }

        @Override
        public void setString(String key, String b, String defValue) {
            UserSettings.this.setString(prefix + key, b, defValue);
        }

        @Override
        public void removeAll(String key) {
            UserSettings.this.removeAll(prefix + key);
        }

        @Override
        public List<String> getWordList(String key, Collection<String> defaultWords) {
            return UserSettings.this.getWordList(prefix + key, defaultWords);
        }

        @Override
        public void setWordList(String key, Collection<String> words) {
            UserSettings.this.setWordList(prefix + key, words);
        }

        @Override
        public SettingStorage getSubStorage(String name) {
            return new SubStorage(prefix + name + ".");
        }
    }
}
