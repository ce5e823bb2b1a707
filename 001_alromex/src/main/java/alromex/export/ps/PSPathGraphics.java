package alromex.export.ps;

import alromex.gui.view.GraphicsSimple;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

/**
 * Graphics2D implementation that writes PostScript through a PSExportConvert. Fills and clips
 * become PostScript paths, strokes of a BasicStroke are stroked by the interpreter, and text in
 * the Times, Helvetica and Courier families can be shown with the printer's fonts
 * (printAligned). PostScript has no transparency: fully transparent colors are not painted, all
 * others are painted opaque.
 */
public class PSPathGraphics extends GraphicsSimple {

    private final PSExportConvert conv;
    /**
     * Null when colors are not collected.
     */
    private final HashSet<Color> usedColors;

    /**
     * @param conv the writer of the PostScript page
     * @param usedColors collects every color painted, for the preview image; null to collect none
     * @param context the media context this graphics paints for
     */
    public PSPathGraphics(PSExportConvert conv, HashSet<Color> usedColors, PSMediaContext context) {
        super();
        this.conv = conv;
        this.usedColors = usedColors;
    }

    /**
     * The opaque colors painted so far, or null when they are not collected.
     */
    public Set<Color> getUsedColors() {
        return usedColors;
    }

    /**
     * Selects the color for painting, false if it is not painted at all.
     */
    private boolean useColor(Color c) {
        if (c == null || c.getAlpha() == 0) {
            return false;
        }
        Color opaque = (c.getAlpha() == 255) ? c : new Color(c.getRGB() & 0xffffff);
        if (usedColors != null) {
            // The opaque color is collected, so colors that differ only in alpha count once.
            usedColors.add(opaque);
        }
        conv.setColor(opaque);
        return true;
    }

    protected void deviceFill(PathIterator pathIter, Color color) {
        if (useColor(color)) {
            // Nothing is written for a fully transparent or null color.
            conv.fill(pathIter);
        }
    }

    protected void deviceClip(PathIterator pathIter) {
        // A null iterator removes the clip.
        conv.clip(pathIter);
    }

    /**
     * A BasicStroke is stroked by PostScript itself under the current transform; other strokes
     * are filled as outlines.
     */
    public void draw(Shape s) {
        Stroke stroke = getStroke();
        if (!(stroke instanceof BasicStroke)) {
            super.draw(s);
            return;
        }
        validateClip();
        if (useColor(getDrawColor())) {
            // The shape goes in user coordinates together with the transform, so PostScript
            // transforms the pen as Java does.
            conv.stroke(getTransform(), (BasicStroke) stroke, s.getPathIterator(null));
        }
    }

    /**
     * The PostScript name of the printer font for the Java font, or null when the family has no
     * printer font.
     */
    private static String getPrinterFont(Font f) {
        // Families are compared in lower case. Families not listed have no printer font, and their
        // text falls back to outlines.
        String family = f.getFamily().toLowerCase();
        String base;
        if (family.equals("serif") || family.startsWith("times")) {
            base = "Times";
        } else if (family.equals("sansserif") || family.equals("dialog") || family.equals("helvetica")
                || family.equals("arial")) {
            base = "Helvetica";
        } else if (family.equals("monospaced") || family.equals("dialoginput") || family.startsWith("courier")) {
            base = "Courier";
        } else {
            return null;
        }
        boolean times = base.equals("Times");
        if (f.isBold() && f.isItalic()) {
            return base + (times ? "-BoldItalic" : "-BoldOblique");
        } else if (f.isBold()) {
            return base + "-Bold";
        } else if (f.isItalic()) {
            return base + (times ? "-Italic" : "-Oblique");
        }
        // Plain Times is named Times-Roman; Helvetica and Courier use the bare family name.
        return times ? "Times-Roman" : base;
    }

    /**
     * Shows the text with a printer font. The alignment is that of MediaContext.printAligned: fx
     * and fy place the text box relative to (x, y), trailing spaces are not counted, and a
     * negative fx or fy puts the start or the baseline at x or y.
     *
     * @return false if the font or a character is not available as printer font; the caller then
     *         draws the text itself
     */
    public boolean printAligned(double x, double y, double fx, double fy, String str) {
        Font f = getFont();
        String psFont = getPrinterFont(f);
        // canShow checks the whole string, trailing whitespace included.
        if (psFont == null || !conv.canShow(str)) {
            return false;
        }
        int end = str.length();
        // Trailing whitespace is dropped so it does not count in the width that fx aligns with.
        while (end > 0 && Character.isWhitespace(str.charAt(end - 1))) {
            end--;
        }
        // A string of only whitespace counts as drawn.
        if (end == 0) {
            return true;
        }
        // The vertical position comes from the outline of the Java font, as in the portable
        // output; the horizontal one is measured by PostScript with the printer font.
        double posY = y;
        if (fy >= 0) {
            TextLayout layout = new TextLayout(str, f, getFontRenderContext());
            Rectangle2D bounds = layout.getOutline(null).getBounds2D();
            posY = y - bounds.getY() - fy * bounds.getHeight();
        }
        validateClip();
        if (!useColor(getDrawColor())) {
            return true;
        }
        // font matrix of the size and the font transform (for example a compressed width),
        // flipped because PostScript glyphs have y upwards
        double size = f.getSize2D();
        AffineTransform ft = f.getTransform();
        // A 12 pt font with identity font transform gives [12 0 0 -12]; the minus undoes the page
        // flip for the glyphs.
        double[] fm = { size * ft.getScaleX(), size * ft.getShearY(), -size * ft.getShearX(), -size * ft.getScaleY() };
        conv.setFont(psFont, fm);
        // A negative fx puts the start at x.
        conv.text(getTransform(), x, posY, (fx < 0) ? 0 : fx, str.substring(0, end));
        return true;
    }
}
