package alromex.gui.setting;

import alromex.gui.UserSettings;
import alromex.gui.Utilities;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingChangeNotifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import net.alromex.sgf.SGFUtil;

/**
 * The typographies of the user, one of them the default used for all boards and diagrams.
 * Each typography is kept in its own settings file (typography0.cfgx, typography1.cfgx, ...) and
 * written again whenever one of them changes; the index of the default is a user setting.
 * Listeners are told when typographies are added or deleted or the default changes.
 */
public class TypographyCollection extends SettingChangeNotifier {

    /**
     * File i of the collection is typography<i>.cfgx. load and save rely on file numbers matching
     * list positions.
     */
    private static final String FILE_PREFIX = "typography";
    private static final String FILE_SUFFIX = ".cfgx";

    /** User setting holding the index of the default typography. */
    private static final String DEFAULT_KEY = "alromex.typography.default";

    /**
     * Created lazily by getDefaultCollection. That method is static synchronized, so only one
     * collection is ever built.
     */
    private static TypographyCollection collection;

    private final ArrayList<Typography> typographies = new ArrayList<>();

    /**
     * A read-only view of the live list, so callers also see later adds and deletes.
     */
    private final Collection<Typography> view = Collections.unmodifiableList(typographies);

    private Typography defaultTypography;

    /** Writes all typographies when one of them changes. */
    private final SettingChangeListener typographyListener = new SettingChangeListener() {
        public void settingChanged(SettingChangeEvent e) {
            save();
        }
    };

    private TypographyCollection() {
        load();
    }

    public static synchronized TypographyCollection getDefaultCollection() {
        if (collection == null) {
            collection = new TypographyCollection();
        }
        return collection;
    }

    /** The typography used for boards and diagrams. */
    public static Typography getDefault() {
        return getDefaultCollection().getDefaultTypography();
    }

    /** All typographies, in their order; the first one cannot be deleted. */
    public Collection<Typography> getTypographyCollection() {
        return view;
    }

    public synchronized Typography getDefaultTypography() {
        return defaultTypography;
    }

    /**
     * Uses t for boards and diagrams in place of the default, until it is given back; t is not
     * one of the collection, so it is neither stored nor made the user's default.
     */
    public synchronized void useDefaultTypography(Typography t) {
        defaultTypography = t;
    }

    public synchronized void setDefaultTypography(Typography t) {
        // Same or unknown typographies are ignored, so the stored index always points into the
        // list.
        if (t == defaultTypography || !typographies.contains(t)) {
            return;
        }
        defaultTypography = t;
        UserSettings.getSettings().setInteger(DEFAULT_KEY, typographies.indexOf(t));
        fireSettingChange();
    }

    public synchronized void addTypography(Typography t) {
        typographies.add(t);
        t.addSettingChangeListener(typographyListener);
        save();
        fireSettingChange();
    }

    /**
     * Removes the typography; the first typography is kept. When the default is removed, the
     * first typography becomes the default.
     */
    public synchronized void deleteTypography(Typography t) {
        // indexOf gives -1 for an unknown typography and 0 for the first. Both are ignored, so at
        // least one typography always remains.
        int inx = typographies.indexOf(t);
        if (inx <= 0) {
            return;
        }
        typographies.remove(inx);
        // Stops the deleted typography from writing the files when it changes later.
        t.removeSettingChangeListener(typographyListener);
        if (t == defaultTypography) {
            defaultTypography = typographies.get(0);
        }
        // Written even when the default stays, because removing an earlier entry shifts its index.
        // For example, with the default at 3, deleting entry 1 moves it to 2.
        UserSettings.getSettings().setInteger(DEFAULT_KEY, typographies.indexOf(defaultTypography));
        save();
        fireSettingChange();
    }

    private static File getFile(int inx) {
        return UserSettings.getSettings().getSettingPath(FILE_PREFIX + inx + FILE_SUFFIX);
    }

    /** Reads the stored typographies; without any, one with default values is made. */
    private void load() {
        // Files are read from 0 upward until the first missing number, so a gap ends the list.
        for (int ct = 0; getFile(ct).exists(); ct++) {
            Typography t = new Typography();
            try {
                t.read(getFile(ct));
            } catch (IOException e) {
                // The typography is still added so that later files keep their positions.
                SGFUtil.logWarning("Error reading typography " + getFile(ct), e);
            }
            typographies.add(t);
        }
        if (typographies.isEmpty()) {
            Typography t = new Typography();
            t.setName(Utilities.getString("alromex/text/FormatText", "TYPOGRAPHY_DEFAULT_NAME"));
            typographies.add(t);
        }
        int def = UserSettings.getSettings().getInteger(DEFAULT_KEY, 0);
        // An out-of-range stored index falls back to the first typography.
        if (def < 0 || def >= typographies.size()) {
            def = 0;
        }
        defaultTypography = typographies.get(def);
        // The change events of reading are delivered later, on the event thread, so the files
        // are written once more with the values just read.
        for (Typography t : typographies) {
            t.addSettingChangeListener(typographyListener);
        }
    }

    /** Writes every typography to its file and removes the files of deleted ones. */
    private synchronized void save() {
        int ct = 0;
        for (; ct < typographies.size(); ct++) {
            try {
                typographies.get(ct).save(getFile(ct));
            } catch (IOException e) {
                SGFUtil.logWarning("Error saving typography " + getFile(ct), e);
            }
        }
        // The files from count upward belong to deleted typographies. A file that cannot be
        // deleted stops this loop, and it and any later files are read in again by the next load.
        for (; getFile(ct).exists(); ct++) {
            if (!getFile(ct).delete()) {
                SGFUtil.logWarning("Cannot delete " + getFile(ct));
                break;
            }
        }
    }
}
