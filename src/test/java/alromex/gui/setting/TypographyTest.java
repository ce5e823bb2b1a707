package alromex.gui.setting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.UserSettings;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A layout style exported and imported again as the style manager's buttons do (save to a .gex
 * file, read into a new typography, add it to the user's collection).
 */
class TypographyTest {

    @BeforeAll
    static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void exportedStyleIsImportedWithAllValueTypes(@TempDir Path dir) throws Exception {
        Typography style = new Typography();
        style.setName("Book");
        TypoBoardSettings board = style.getBoardAreaSettings();
        board.setSettingValue("BOARD_COLOR", new Color(200, 160, 90));
        board.setSettingValue("WHITE_STONE_CIRCLE", Boolean.FALSE);
        board.setSettingValue("BOARD_MARGIN_TOP", 1.5);
        // relative font sizes: 8 stands for 80% of the output size
        Font moveFont = new Font("Serif", Font.PLAIN, 10).deriveFont(8f);
        // The font stored under MOVE_FONT_10 is read back at index 1 of getMoveFonts().
        board.setSettingValue("MOVE_FONT_10", moveFont);
        style.getDiagramSettings().setSettingValue(TypoDiagramSettings.DIAGRAM_LAYOUT,
            new ArrayList<>(Arrays.asList(2, 0, 1)));
        File gex = dir.resolve("book.gex").toFile();
        style.save(gex);

        // Points the user settings into the temp dir, so the typography files the collection
        // writes land there (checked below). Reset to null in finally.
        UserSettings.getSettings().setFile(new File(dir.toFile(), "alromex30.cfg"));
        TypographyCollection tc = TypographyCollection.getDefaultCollection();
        Typography imported = new Typography();
        try {
            // The style manager imports on the event thread, where the collection also writes
            // its files when a style changes.
            onEventThread(() -> {
                imported.read(gex);
                tc.addTypography(imported);
            });

            TypoBoardSettings b = imported.getBoardAreaSettings();
            assertEquals("Book", imported.getName());
            assertEquals(new Color(200, 160, 90), b.getBoardColor());
            assertFalse(b.getWhiteMoveCircle());
            assertEquals(1.5, b.getMargins().top);
            assertEquals(moveFont.getFontName(), b.getMoveFonts()[1].getFont().getFontName());
            // The relative size survives as a fraction: 8 is read back as 0.8f.
            assertEquals(0.8f, b.getMoveFonts()[1].getFont().getSize2D());
            assertEquals(List.of(2, 0, 1), imported.getDiagramSettings().getLayoutOrder());

            // the collection keeps every style in its own file next to the user settings
            int inx = List.copyOf(tc.getTypographyCollection()).indexOf(imported);
            File kept = dir.resolve("typography" + inx + ".cfgx").toFile();
            assertTrue(kept.exists());
            Typography reread = new Typography();
            onEventThread(() -> reread.read(kept));
            assertEquals("Book", reread.getName());
        } finally {
            // The default collection is shared, so the style is removed on the event thread even
            // when an assertion failed.
            onEventThread(() -> tc.deleteTypography(imported));
            UserSettings.getSettings().setFile(null);
        }
    }

    /**
     * Like Runnable, but may throw IOException, which the Runnable handed to invokeAndWait cannot.
     */
    interface Job {
        void run() throws IOException;
    }

    /**
     * Runs the job on the event thread and waits for it. An IOException is carried out and
     * rethrown on the calling thread; runtime exceptions reach the caller wrapped in
     * InvocationTargetException by invokeAndWait.
     */
    private static void onEventThread(Job job) throws Exception {
        // One-element array because the lambda can only capture effectively final locals.
        IOException[] failed = new IOException[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (IOException e) {
                failed[0] = e;
            }
        });
        if (failed[0] != null) {
            throw failed[0];
        }
    }
}
