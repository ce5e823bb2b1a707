package alromex.gui.util;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Panel for a scroll pane that keeps the width of the viewport, so a wrapping layout (like
 * FillLinesLayout) fills lines of that width, and scrolls only vertically.
 */
public class HorizontalScollingPane extends JPanel implements Scrollable {
    /**
     * Unit step in pixels, the same for both orientations and for any visible size.
     */
    private int unitIncrement = 1;
    /** 0 scrolls a block of the visible size */
    private int blockIncrement = 0;

    /**
     * Sets the scroll steps.
     *
     * @param unit step of the scroll bar arrows
     * @param block step of a page; 0 for the visible size
     */
    public void setIncrements(int unit, int block) {
        unitIncrement = unit;
        blockIncrement = block;
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return unitIncrement;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Only a positive block size is used; 0 or a negative value scrolls one visible extent
        // along the scroll direction.
        if (blockIncrement > 0) {
            return blockIncrement;
        }
        return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    /**
     * Tracking the width makes the viewport give the panel its own width, so no horizontal scroll
     * bar appears and wrapped lines break at that width.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
