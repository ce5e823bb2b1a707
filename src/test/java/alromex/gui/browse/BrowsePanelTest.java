package alromex.gui.browse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The column browser: replacing its columns and scrolling by whole columns.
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

    @Test
    void scrollingRightShowsTheRestOfAColumnCutOffOnTheLeft() {
        BrowsePanel.VerticalScroll row = new BrowsePanel.VerticalScroll();
        row.setLayout(null);
        row.setSize(450, 50);
        int x = 0;
        for (int width : new int[] { 100, 150, 200 }) {
            // each column holds a list that fills it, as a column's scroll pane does
            JPanel column = new JPanel(null);
            column.setBounds(x, 0, width, 50);
            JLabel list = new JLabel("list");
            list.setBounds(0, 0, width, 50);
            column.add(list);
            row.add(column);
            x += width;
        }
        // the second column (100 to 250) is cut off 30 points on the left
        Rectangle visible = new Rectangle(130, 0, 100, 50);
        assertEquals(120, row.getScrollableUnitIncrement(visible, SwingConstants.HORIZONTAL, 1));
    }
}
