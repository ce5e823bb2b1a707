package alromex.gui.util;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Panel for a scroll pane that keeps the height of the viewport and scrolls only horizontally,
 * for example a row of columns that each fill the height.
 */
public class VerticalScollingPane extends JPanel implements Scrollable {
    /** Share of the visible size scrolled by one unit */
    private static final int UNITS_PER_BLOCK = 10;

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        int visible = orientation == SwingConstants.HORIZONTAL ? visibleRect.width : visibleRect.height;
        // One unit is a tenth of the visible size, at least 1 pixel, e.g. 450 visible scrolls 45.
        return Math.max(1, visible / UNITS_PER_BLOCK);
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == SwingConstants.HORIZONTAL ? visibleRect.width : visibleRect.height;
    }

    /**
     * Not tracking the width lets the panel be wider than the viewport and scroll; tracking the
     * height fits it to the viewport height.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return true;
    }
}
