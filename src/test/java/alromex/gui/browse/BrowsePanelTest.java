package alromex.gui.browse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The column browser: replacing its columns.
 */
class BrowsePanelTest {

    @BeforeAll
    static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void rootColumnWithoutModelIsReplaced() {
        BrowsePanel panel = new BrowsePanel();
        panel.setRootColumn(null);
        panel.setRootColumn(null);
        assertEquals(1, panel.columns.size());
    }
}
