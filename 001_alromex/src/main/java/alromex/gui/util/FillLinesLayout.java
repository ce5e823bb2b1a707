/*
 * Lays out a container's visible components at their preferred sizes in lines that wrap at the
 * container width. processLayout serves both layout, where it sizes and places components, and
 * measurement, where it only returns the total height. The size methods combine that height with a
 * width from getMinWidth. Every layout and size computation runs under the component tree lock.
 */
package alromex.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * A simple layout manager that places components left-to-right on lines. All components on a line
 * are aligned vertically in the center. A new line is started when the next component
 * no longer fits on the current line.
 */
public class FillLinesLayout implements LayoutManager2 {

    /** Horizontal gap between components. */
    protected int hgap;

    /** Vertical gap between rows. */
    protected int vgap;

    /** Center/align horizontally. */
    protected boolean center;

    public FillLinesLayout() {
    }

    public FillLinesLayout(int vertical, int horizontal, boolean centered) {
        vgap = vertical;
        hgap = horizontal;
        center = centered;
    }

    /**
     * Places components si to ei-1 of one line, starting at x 0 or at half the leftover width when
     * centering, and centers each one vertically within the line height; a 60 pixel line in 100
     * pixels, centered, starts at x 20. Invisible components are skipped.
     */
    private void alignComp(Component[] comp, int si, int ei, int wtot,
            int width, int height, int y) {
        int x = center ? (wtot - width)/2 : 0;
        for (int ct=si; ct < ei; ct++) {
            Component c = comp[ct];
            if (c.isVisible()) {
                c.setLocation(x, y + (height-c.getHeight())/2);
                x += c.getWidth();
            }
        }
    }
    /**
     * Starts a new line when a visible component is not the first of its line and adding its width
     * would make the line reach or exceed the available width. With 100 pixels and widths 40, 50,
     * 30, the first line takes 40 and 50 (90) and 30 begins the next. Returns the height from the
     * top inset to the bottom of the last line.
     */
    private int processLayout(Container parent, boolean modify) {
        Insets insets = parent.getInsets();
        Component[] comp = parent.getComponents();
        int wtot = parent.getWidth() - insets.left - insets.right;
        int y = insets.top;
        int width = 0;
        int height = 0;
        int sinx = 0;
        for (int ct = 0; ct < comp.length; ct++) {
            Component c = comp[ct];
            if (c.isVisible()) {
                Dimension d = c.getPreferredSize();
                if (modify)
                    c.setSize(d.width, d.height);

                // When the parent has no width yet, wtot is zero or less, so every visible
                // component after the first goes on its own line.
                if (sinx != ct && (d.width + width) >= wtot) {
                    if (modify) {
                        alignComp(comp, sinx, ct, wtot, width, height, y);
                    }
                    y += height;
                    height = 0;
                    sinx = ct;
                    width = 0;
                }
                    
                width += d.width; 
                height = Math.max(height, d.height);
            }
            // No following component triggers alignment of the last line, so it is aligned when
            // the loop reaches the last array entry.
            if (ct == comp.length - 1 && modify) {
                if (height > 0)
                    alignComp(comp, sinx, ct + 1, wtot, width, height, y);
            }
        }
        return (y + height);
    }

    /**
     * The widest preferred width among all components, invisible ones included, plus the left and
     * right insets.
     */
    private int getMinWidth(Container parent) {
        Insets insets = parent.getInsets();
        Component[] comp = parent.getComponents();

        int w = 0;
        for (int ct = 0; ct < comp.length; ct++) {
            w = Math.max(w, comp[ct].getPreferredSize().width);
        }

        return w + insets.left + insets.right;
    }

    // ------------------ 
    // Begin layout manager 2 methods
    // ------------------ 
    public void addLayoutComponent(String name, Component comp) {
    }

    public void addLayoutComponent(Component component, Object object) {
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            processLayout(parent, true);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int height = processLayout(parent, false);
            return new Dimension(getMinWidth(parent), height);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            int height = processLayout(parent, false);
            Insets insets = parent.getInsets();
            int wtot = parent.getWidth() - insets.left - insets.right;
            
            // Preferred width follows the current width but never drops below the widest
            // component, so the reported height depends on the width the parent currently has.
            int w = Math.max(wtot, getMinWidth(parent));
            return new Dimension(w, height);
        }
    }
    public void removeLayoutComponent(Component comp) {
    }

    public void invalidateLayout(Container container) {
    }

    public Dimension maximumLayoutSize(Container container) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container container) {
        return 0;
    }

    public float getLayoutAlignmentY(Container container) {
        return 0;
    }
    // ------------------ 
    // End layout manager 2 methods
    // ------------------ 
}
