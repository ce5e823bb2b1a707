/*
 * Shows one board diagram as the icon of a label and serves as the diagram area of GamePreview.
 * updateDiagram creates its CachedBoardMetrics on the first non-null diagram, points them at each
 * new diagram, and paints the board into a translucent offscreen image with a one-pixel margin,
 * which then becomes the icon. A null diagram removes the icon, and getPreferredSize keeps the
 * label at least 30 by 30 pixels.
 */
package alromex.gui.preview;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.GameView;
import alromex.gui.UserSettings;
import alromex.gui.view.CachedBoardMetrics;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

public class PreviewDiagram extends javax.swing.JLabel {
    private GameView gView;
    private CachedBoardMetrics metrics;
    private MediaContext mc;

    static Border m_noFocusBorder = new EmptyBorder(1, 1, 1, 1);

    /**
     * Read only when the metrics are created, so calling setFixedSize after the first diagram does
     * not change fit mode or print size.
     */
    Dimension fixedSize = null;
    int fixedGrid = 13;
    /**
     * Scale factor passed to paintScaledBoard.
     */
    int mult = 1;

    public GameView getGameView() {
        return gView;
    }

    public void setGameView(GameView v) {
        gView = v;
    }

    public void updateDiagram(Diagram d) {
        if (d == null) {
            setIcon(null);
            return;
        }

        // Created on the first non-null diagram; style, fit mode and grid are read only then. In
        // fit mode the print size is fixedSize.
        if (metrics == null) {
            MediaFactory mf = MediaFactory.getFactory();
            mc = mf.getGraphicsMedia().createContext(mf.getBoardConfiguration());
            metrics = new CachedBoardMetrics(mc);
            metrics.setStyle(UserSettings.getSettings().getGraphicStyle(0));
            metrics.setInteractive(true);
            if (fixedSize != null) {
                metrics.setFitToArea(true);
                metrics.setPrintSize(fixedSize);
            } else {
                metrics.setFitToArea(false);
                metrics.setGridSize(fixedGrid);
            }
        }
        // Component and diagram are set again on every call, and derived values are recomputed
        // before the image size is read from them.
        metrics.setComponent(this);
        metrics.setDiagram(d);
        metrics.verifyCache();
        metrics.updateDerived(mc);

        // Component.getGraphicsConfiguration returns null until the label has a configuration, so
        // this path needs the label to be placed in a displayed hierarchy.
        GraphicsConfiguration gc = getGraphicsConfiguration();
        int sx = (int) Math.ceil(metrics.getTotalX()) + 2;
        int sy = (int) Math.ceil(metrics.getTotalY()) + 2;
        BufferedImage image = gc.createCompatibleImage(sx, sy, Transparency.TRANSLUCENT);
        Graphics2D g = (Graphics2D) image.getGraphics();
        g.translate(1, 1);
        metrics.paintScaledBoard(mult, g, null, null);
        g.dispose();

        setIcon(new ImageIcon(image));
    }

    /**
     * Depends on setGameView having been called, because the diagram is built through the
     * GameView.
     */
    public void updateDiagram(Node n) {
        updateDiagram(getGameView().getPrintDiagramPlain(n));
    }

    public void setFixedSize(Dimension d) {
        fixedSize = d;
    }

    public Dimension getFixedSize() {
        return fixedSize;
    }

    /**
     * Don't allow to resize to be really small
     */
    public Dimension getPreferredSize() {
        Dimension s = super.getPreferredSize();
        // Raises each side that is too small independently. For example, a preferred size of 20 by
        // 50 becomes 30 by 50.
        if (s.height < 30 || s.width < 30)
            return new Dimension(Math.max(30, s.width), Math.max(30, s.height));
        return s;
    }
}
