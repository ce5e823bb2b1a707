/*
 * Stacks an optional logo, the program name and the version text from top to bottom, each centred
 * horizontally. getPreferredSize and paintComponent measure with the same fonts and the same gap,
 * so the painted parts fit the size the panel asks for.
 */
package alromex.gui.util;

import alromex.gui.GuiUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Program logo with the program name and version, shown in the splash screen and the about box.
 * The texts use the font of the panel, the name in double size bold.
 */
public class SplashPanel extends JPanel {
    private static final String LOGO = "/alromex/alromex128.png";
    /** Space around and between the parts */
    private static final int GAP = 12;

    private final ImageIcon logo;

    public SplashPanel() {
        URL u = SplashPanel.class.getResource(LOGO);
        // Null when the resource is missing; sizing and painting then leave out the logo and the
        // gap below it.
        logo = u != null ? new ImageIcon(u) : null;
    }

    private Font getNameFont() {
        Font f = getFont();
        return f.deriveFont(Font.BOLD, f.getSize2D() * 2);
    }

    private String getVersionText() {
        return GuiUtil.getVersion();
    }

    public Dimension getPreferredSize() {
        // A size given through setPreferredSize wins over the measured one.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics nm = getFontMetrics(getNameFont());
        FontMetrics vm = getFontMetrics(getFont());
        int w = Math.max(nm.stringWidth(GuiUtil.name), vm.stringWidth(getVersionText()));
        int h = nm.getHeight() + vm.getHeight();
        if (logo != null) {
            w = Math.max(w, logo.getIconWidth());
            h += logo.getIconHeight() + GAP;
        }
        Insets in = getInsets();
        // Two gaps on each side and one at the top and bottom; e.g. a widest text of 200 with no
        // insets gives a width of 248.
        return new Dimension(w + 4 * GAP + in.left + in.right, h + 2 * GAP + in.top + in.bottom);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right;
        int y = in.top + GAP;
        if (logo != null) {
            // Centred inside the insets; with a width of 248 and a 128 pixel logo, x is 60.
            logo.paintIcon(this, g2, in.left + (w - logo.getIconWidth()) / 2, y);
            y += logo.getIconHeight() + GAP;
        }
        g2.setColor(getForeground());
        Font nf = getNameFont();
        FontMetrics nm = g2.getFontMetrics(nf);
        g2.setFont(nf);
        // drawString takes the baseline, so the ascent is added to keep the text's top at y.
        g2.drawString(GuiUtil.name, in.left + (w - nm.stringWidth(GuiUtil.name)) / 2, y + nm.getAscent());
        y += nm.getHeight();
        FontMetrics vm = g2.getFontMetrics(getFont());
        g2.setFont(getFont());
        String v = getVersionText();
        g2.drawString(v, in.left + (w - vm.stringWidth(v)) / 2, y + vm.getAscent());
    }
}
