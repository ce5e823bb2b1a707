package alromex.gui.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Popup menu that is always shown completely on the screen of its invoker: a menu that would
 * cross the screen edge or the task bar is moved back inside, also on multi-screen desktops.
 */
public class Popup extends JPopupMenu {

    public void show(Component invoker, int x, int y) {
        // Without a showing invoker there is no screen to measure, so the menu is shown where
        // asked.
        if (invoker != null && invoker.isShowing()) {
            GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
            if (gc != null) {
                Rectangle screen = gc.getBounds();
                // The screen insets cover the task bar, so the menu stays out of it.
                Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
                screen.x += in.left;
                screen.y += in.top;
                screen.width -= in.left + in.right;
                screen.height -= in.top + in.bottom;

                Dimension size = getPreferredSize();
                Point p = new Point(x, y);
                SwingUtilities.convertPointToScreen(p, invoker);
                // Clamped to the right edge first, then the left, so a menu wider than the screen
                // starts at its left edge.
                int px = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - size.width));
                int py = Math.max(screen.y, Math.min(p.y, screen.y + screen.height - size.height));
                // The shift found in screen coordinates is applied to the invoker-relative
                // position.
                x += px - p.x;
                y += py - p.y;
            }
        }
        super.show(invoker, x, y);
    }
}
