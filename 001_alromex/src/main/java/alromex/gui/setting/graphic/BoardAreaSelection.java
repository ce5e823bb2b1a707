package alromex.gui.setting.graphic;

import alromex.gui.view.PaintArea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

/**
 * Marks the paint areas in the style editor preview: a faint outline around every area, a
 * tinted selected area, and a rectangle that follows the mouse over the areas. The mouse
 * rectangle is drawn in XOR mode, so drawing it a second time removes it again; this object
 * remembers the rectangle that is shown.
 */
public class BoardAreaSelection
{
    private static final Color SHADOW_COLOR = new Color(128, 128, 128, 96);
    private static final Color SELECTION_FILL = new Color(0, 96, 255, 40);
    private static final Color SELECTION_BORDER = new Color(0, 96, 255);
    private static final Color RECT_COLOR = Color.red;

    private static final Stroke SHADOW_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10f, new float[] { 2f, 2f }, 0f);
    private static final Stroke SELECTION_STROKE = new BasicStroke(2f);
    private static final Stroke RECT_STROKE = new BasicStroke(1f);

    /** The mouse rectangle now shown, or null. */
    private Rectangle2D shownRect;

    /** Draws a faint dashed outline around each area. */
    public void paintShadowAreas(Graphics2D g, Collection<PaintArea> areas)
    {
        // setColor replaces the paint. The old paint and stroke are restored so the caller's
        // Graphics2D is left unchanged.
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        g.setColor(SHADOW_COLOR);
        g.setStroke(SHADOW_STROKE);
        for (PaintArea a : areas) {
            g.draw(a.getArea());
        }
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }

    /** Tints the selected area and draws its border. */
    public void paintSelection(Graphics2D g, PaintArea a)
    {
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        Rectangle2D r = a.getArea();
        g.setColor(SELECTION_FILL);
        g.fill(r);
        g.setColor(SELECTION_BORDER);
        g.setStroke(SELECTION_STROKE);
        g.draw(r);
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }

    /**
     * Moves the mouse rectangle: removes the one shown and draws r instead.
     *
     * @param r the new rectangle, or null to show none.
     */
    public void selSelectionRect(Graphics2D g, Rectangle2D r)
    {
        // Drawing the same rectangle again would erase it, so nothing is done. Equal rectangles
        // count as the same.
        if (r == null ? shownRect == null : r.equals(shownRect)) {
            return;
        }
        if (shownRect != null) {
            // Drawing over the old rectangle in XOR erases it; this must happen before shownRect
            // is replaced.
            paintRect(g, shownRect);
        }
        shownRect = r;
        if (r != null) {
            paintRect(g, r);
        }
    }

    /**
     * Draws a rectangle in XOR mode. With null the remembered mouse rectangle is drawn, which
     * is needed after the component was painted again.
     */
    public void paintRect(Graphics2D g, Rectangle2D r)
    {
        if (r == null) {
            r = shownRect;
        }
        if (r == null) {
            return;
        }
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        // In XOR mode, drawing the same pixels twice restores them, which is how the rectangle is
        // removed.
        g.setXORMode(Color.white);
        g.setColor(RECT_COLOR);
        g.setStroke(RECT_STROKE);
        g.draw(r);
        // Paint mode is restored first, so later drawing with the old paint is not XORed.
        g.setPaintMode();
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }
}
