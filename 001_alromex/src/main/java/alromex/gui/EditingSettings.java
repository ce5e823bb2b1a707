package alromex.gui;

import net.alromex.sgf.SettingStorage;

/**
 * Editing options of the user settings. The values live in a sub storage of the user settings,
 * so they are saved with them.
 */
public class EditingSettings {

    private final SettingStorage storage;

    /**
     * Package-private: only the owner of the user settings hands out its sub storage.
     */
    EditingSettings(SettingStorage storage) {
        this.storage = storage;
    }

    /**
     * @return whether a new variation gets a diagram at its first node.
     */
    public boolean isInsertDiagramtoVariation() {
        // The key is what gets stored. A renamed key reads back as the default false.
        return storage.isBoolean("variation.insertdiagram", false);
    }

    public void setInsertDiagramtoVariation(boolean insert) {
        storage.setBoolean("variation.insertdiagram", insert);
    }

    /**
     * @return whether the editor shows the Hactar extensions (localization ids).
     */
    public boolean isShowHactarExtensions() {
        return storage.isBoolean("hactar.show", false);
    }

    public void setShowHactarExtensions(boolean show) {
        storage.setBoolean("hactar.show", show);
    }
}
