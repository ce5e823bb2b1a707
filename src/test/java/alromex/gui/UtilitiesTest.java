/*
 * Compares what Utilities returns with the raw .properties resources read straight from the
 * classpath. The cases cover the default and named bundles, array lookups, formatted error
 * messages, and the name, tooltip, icon and accelerator that ActionBase reads for an action key.
 * The remaining tests pin the null or key-echo answers for missing keys and the translation mode,
 * which appends a private-use code point naming each string's bundle and key. Last comes the
 * per-locale map of every bundle's strings, including its shape for a locale that has no
 * translations.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.editor.EditUtil;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UtilitiesTest {

    /**
     * The bundle names serve twice: as resource paths, once "/" and ".properties" are added, and
     * as storage names passed to Utilities.
     */
    private static final String GUI = "alromex/text/GuiText";
    private static final String EDIT = "alromex/text/EditText";

    @BeforeAll
    static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Reads the default properties file itself, with no locale lookup. A missing resource gives a
     * null stream, and Properties.load then throws, so the test fails instead of comparing against
     * empty properties.
     */
    private static Properties bundle(String storage) throws IOException {
        Properties p = new Properties();
        try (InputStream in = UtilitiesTest.class.getResourceAsStream("/" + storage + ".properties")) {
            p.load(in);
        }
        return p;
    }

    @Test
    void stringsComeFromTheirBundles() throws IOException {
        Properties gui = bundle(GUI);
        Properties edit = bundle(EDIT);

        // The one-argument getString reads from the GUI bundle, while EditUtil.getString below
        // reads the edit bundle.
        assertEquals(gui.getProperty("DIALOG_OK"), Utilities.getString("DIALOG_OK"));
        assertEquals(edit.getProperty("NG_TITLE"), Utilities.getString(EDIT, "NG_TITLE"));
        assertEquals(edit.getProperty("NG_TITLE"), EditUtil.getString("NG_TITLE"));
        // The array form returns one text per key in the order of the keys given.
        assertArrayEquals(new String[] { edit.getProperty("DBSETUP_UPDATE_NEVER"), edit.getProperty("DBSETUP_UPDATE_DAILY") },
            Utilities.getString(EDIT, new String[] { "DBSETUP_UPDATE_NEVER", "DBSETUP_UPDATE_DAILY" }));
        // Both arguments must appear in the message and no "{" may remain, which shows that every
        // placeholder was filled.
        String msg = Utilities.getErrorMsg("SGF_ERROR_LINE", new Object[] { "Missing ]", 12 });
        assertTrue(msg.contains("Missing ]") && msg.contains("12") && !msg.contains("{"), msg);
    }

    @Test
    void actionTextsComeOutAsActionBaseReadsThem() throws IOException {
        Properties gui = bundle(GUI);
        // The anonymous subclass only supplies an empty doIt. The constructor alone looks up the
        // ACTION_SAVE_FILE_* texts, icon and accelerator.
        ActionBase save = new ActionBase("SAVE_FILE") {
            public void doIt(ActionEvent e) {
            }
        };
        assertEquals(gui.getProperty("ACTION_SAVE_FILE_NAME"), save.getValue(Action.NAME));
        String tooltip = (String) save.getValue(Action.SHORT_DESCRIPTION);
        // The tooltip only has to contain the bundle text, as ActionBase may add more to it.
        assertTrue(tooltip.contains(gui.getProperty("ACTION_SAVE_FILE_TT")), tooltip);
        assertNotNull(save.getValue(Action.SMALL_ICON));

        // "standard|window": the standard part is bound to the menu, the window part to the frame
        int menuMask = System.getProperty("os.name").startsWith("Mac") ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_S, menuMask), save.getValue(Action.ACCELERATOR_KEY));
        ActionBase forward = new ActionBase("GOTO_FORWARD") {
            public void doIt(ActionEvent e) {
            }
        };
        // GOTO_FORWARD has only a window part, so no accelerator is set on the action itself.
        assertNull(forward.getValue(Action.ACCELERATOR_KEY));
        // Dropping the first character of the accelerator text, the separator before the window
        // part, leaves a keystroke string that parses to the plain Right key with no modifiers.
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), KeyStroke.getKeyStroke(Utilities.getAccelerator("ACTION_GOTO_FORWARD").substring(1)));
    }

    @Test
    void missingKeysGiveWhatCallersTestFor() {
        // A missing key gives null for strings, action strings and accelerators, while getErrorMsg
        // echoes the key back.
        assertNull(Utilities.getString(EDIT, "NO_SUCH_KEY"));
        assertNull(Utilities.getActionString("ACTION_EXPORT_TT"));
        assertNull(Utilities.getAccelerator("ACTION_EXPORT"));
        assertEquals("NO_SUCH_ERROR", Utilities.getErrorMsg("NO_SUCH_ERROR"));
    }

    @Test
    void translationModeMarksEveryString() throws IOException {
        String ok = bundle(GUI).getProperty("DIALOG_OK");
        // Translation mode is static state, so the finally block switches it off again for later
        // tests.
        Utilities.setTranslationEnabled(Locale.getDefault(), true);
        try {
            String shown = Utilities.getString("DIALOG_OK");
            // The mark is the last code point, and codePointBefore still returns it whole when it
            // is a surrogate pair.
            int mark = shown.codePointBefore(shown.length());
            assertEquals(Character.PRIVATE_USE, Character.getType(mark));
            // getMarkedString turns the mark back into its storage name and key.
            assertArrayEquals(new String[] { GUI, "DIALOG_OK" }, Utilities.getMarkedString(mark));
            assertEquals(ok, Utilities.getStringUnmark(GUI, "DIALOG_OK"));
            assertEquals(ok, Utilities.getDefaultString(GUI, "DIALOG_OK"));
            // The icon name must still resolve as a resource while marking is on, so action values
            // such as icon file names stay unmarked.
            assertNotNull(getClass().getResource("/alromex/image16/" + Utilities.getActionString("ACTION_UNDO_ICON")));
        } finally {
            Utilities.setTranslationEnabled(Locale.getDefault(), false);
        }
        // Once the mode is off, the same lookup returns the plain bundle text again.
        assertEquals(ok, Utilities.getString("DIALOG_OK"));
    }

    @Test
    void distributedStringsOfEveryStorage() throws IOException {
        // getDistributedStrings maps each storage name to its key-to-text map. The first shown
        // locale serves as the reference.
        Locale reference = Utilities.shownLocales().get(0);
        HashMap<String, HashMap<String, String>> strings = Utilities.getDistributedStrings(reference);
        assertEquals(bundle(GUI).getProperty("DIALOG_OK"), strings.get(GUI).get("DIALOG_OK"));
        // Equal sizes mean every key of the edit bundle is present for the reference locale.
        assertEquals(bundle(EDIT).size(), strings.get(EDIT).size());

        // A locale with no translations still yields every storage name, each mapped to an empty
        // map.
        HashMap<String, HashMap<String, String>> none = Utilities.getDistributedStrings(new Locale("xx"));
        assertEquals(strings.keySet(), none.keySet());
        assertTrue(none.get(GUI).isEmpty());
    }
}
