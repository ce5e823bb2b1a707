/*
 * Defines an export format (generation) that owns a group of saved configuration variants, plus a
 * cloned copy of their initial defaults. A subclass calls init once with a configuration that
 * serves as a factory; init fills the group and registers the generation with the MediaFactory
 * singleton. Lookups by id fall back to the first entry when an id is unknown. The settings are
 * saved and loaded under the "options" sub-storage.
 */
package alromex.export;

import alromex.gui.editor.BaseDialogContent;
import alromex.gui.util.SavedSettings;
import alromex.gui.util.SettingGroup;

import java.util.LinkedHashSet;

import net.alromex.sgf.SettingStorage;

public abstract class ExportGeneration {

    /**
     * Values for paginationStrategy; new generations start with PAGE_ALWAYS_ONE.
     */
    public static final int PAGE_ALWAYS_ONE = 1;
    public static final int PAGE_PAGINATE = 2;
    public static final int PAGE_EACH_DIAGRAM = 3;
    protected SettingGroup configuration;
    private SettingGroup defaultConfiguration;
    private int paginationStrategy = PAGE_ALWAYS_ONE;

    protected void init(ExportConfiguration conf) {
        // The passed configuration only creates the variants through createInitial for indexes 0
        // up to getDefaultCount minus one; it is not itself placed in the group.
        SavedSettings[] ss = new SavedSettings[conf.getDefaultCount()];
        for (int ct = 0; ct < ss.length; ct++)
            ss[ct] = conf.createInitial(ct);
        configuration = new SettingGroup(ss.length, ss);
        // The clone keeps the initial settings apart from the ones the user edits.
        defaultConfiguration = (SettingGroup) configuration.clone();
        MediaFactory.getFactory().registerGeneration(this);
    }

    public BaseDialogContent getConfigurationPanel() {
        return null;
    }

    public SettingGroup getConfiguration() {
        assert configuration != null;
        return configuration;
    }

    public ExportConfiguration getConfiguration(String id) {
        SettingGroup sg = getConfiguration();
        int inx = sg.getById(id);
        // An unknown id falls back to the first variant instead of failing.
        if (inx < 0)
            inx = 0;
        return (ExportConfiguration) sg.getSetting(inx);
    }

    public SettingGroup getDefaultConfiguration() {
        assert defaultConfiguration != null;
        return defaultConfiguration;
    }

    public int getPaginationStrategy() {
        return paginationStrategy;
    }

    public void setPaginationStrategy(int paginationStrategy) {
        this.paginationStrategy = paginationStrategy;
    }

    public abstract String getId();

    public abstract String getName();

    public abstract ExportContext getContext(ExportConfiguration conf);

    public abstract Media[] getExportMedia();

    public LinkedHashSet<String> getAllExportMedias() {
        LinkedHashSet<String> all = new LinkedHashSet<String>();
        Media[] m = getExportMedia();
        for (Media m1 : m) {
            all.add(m1.getId());
        }
        return all;
    }

    public int getExportMediaIndex(String id) {
        Media[] m = getExportMedia();
        for (int ct = 0; ct < m.length; ct++) {
            if (m[ct].getId().equals(id))
                return ct;
        }
        return -1;
    }

    /**
     * Like getConfiguration(String), an unknown media id returns the first media.
     */
    public Media getExportMedia(String id) {
        int inx = getExportMediaIndex(id);
        if (inx < 0)
            inx = 0;
        Media[] m = getExportMedia();
        return m[inx];
    }

    public void saveGenerationSettings(SettingStorage prop) {
        configuration.saveOptions(prop.getSubStorage("options"));
    }

    public void saveDefaultGenerationSettings(SettingStorage prop) {
        defaultConfiguration.saveOptions(prop.getSubStorage("options"));
    }

    public void loadGenerationSettings(SettingStorage prop) {
        configuration.loadOptions(prop.getSubStorage("options"));
    }
}
