/*
 * Checks the user settings singleton in a headless JVM. An integer written through a named
 * sub-storage reaches property listeners under its full key, and once saved to a temporary config
 * file it replaces a later in-memory change when the file is loaded again. The second test fills
 * the SGF options panel from the stored charset-detection flag and applies it back, so the panel
 * stores the value it showed and not the one the setting held by then.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.setting.SGFSettingCollectionPanel;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.SettingStorage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserSettingsTest {

    @BeforeAll
    static void headless() {
        // The property must be set before any AWT toolkit starts, which @BeforeAll does ahead of
        // every test here.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void changedSettingIsHeardAndSurvivesSaveAndLoad(@TempDir Path dir) {
        UserSettings set = UserSettings.getSettings();
        // Pointing the shared singleton at a temporary file keeps saveSettings and loadSettings
        // away from any real user configuration.
        set.setFile(new File(dir.toFile(), "alromex30.cfg"));
        List<PropertyChangeEvent> heard = new ArrayList<>();
        set.addPropertyChangeListener(heard::add);
        SettingStorage gui = set.getSubStorage("alromex.gui");

        gui.setInteger("view.moveiconsize", 16);

        // The event name is the sub-storage prefix, a dot and the local key, and the new value
        // arrives as the text "16", not an Integer.
        assertTrue(heard.stream().anyMatch(e -> e.getPropertyName().equals("alromex.gui.view.moveiconsize")
            && "16".equals(e.getNewValue())));

        set.saveSettings();
        gui.setInteger("view.moveiconsize", 26);
        set.loadSettings(false);

        // Worked case: 16 is saved, 26 is set in memory, and reloading gives 16 again. The default
        // 22 would show only if the key were absent.
        assertEquals(16, gui.getInteger("view.moveiconsize", 22));
    }

    @Test
    void sgfOptionsDialogShowsAndTakesCharsetDetection() {
        SGFSettings sgf = UserSettings.getSettings().getSGFSettings();
        sgf.setAutoCharacterSet(false);
        try {
            // As EditActions' SGF options action fills its dialog and takes the values on OK: the
            // box shows the stored setting and OK stores what the box shows.
            SGFSettingCollectionPanel options = new SGFSettingCollectionPanel();
            options.putNewValue(UserSettings.getSettings());
            // The setting is flipped after the panel was filled, so the false read afterwards can
            // only come from the panel.
            sgf.setAutoCharacterSet(true);
            options.applyToValue(UserSettings.getSettings());
            assertFalse(sgf.isAutoCharacterSet());
        } finally {
            // The singleton outlives the test, so the flag is put back even when an assertion
            // fails.
            sgf.setAutoCharacterSet(true);
        }
    }
}
