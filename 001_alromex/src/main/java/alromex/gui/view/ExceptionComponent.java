package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.GameView;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Set;

import javax.swing.JPanel;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.BoardException;

/**
 * GUI component to display an exception as a component.
 */
public class ExceptionComponent extends JPanel implements MouseListener {
    /** Exception that is being rendered.  */
    private ExceptionView exception;
    /** Game view context.  */
    private GameView gameView;
    /** Board metrics used for rendering.  */
    private CachedBoardMetrics boardGraphic;

    /**
     * Create component.
     */
    public ExceptionComponent() {
        addMouseListener(this);
    }

    /**
     * Return current exception.
     * @return  The current exception view.
     */
    public ExceptionView getException() {
        return exception;
    }

    /**
     * Update the exception.
     * @param exception
     */
    public void setException(ExceptionView exception) {
        this.exception = exception;
    }

    @Override
    public Dimension getPreferredSize() {
    	// Metrics are created on first use because they are derived from this component.
    	if (boardGraphic == null) {
                boardGraphic= CachedBoardMetrics.getIconRenderMetrics(this);
    	}
        // Swing's getGraphics returns null until the component is displayable, so an offscreen
        // image supplies the graphics for measuring until then.
        Graphics2D g = (Graphics2D) getGraphics();
        if (g == null) {
            g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        }
        MediaContext mc = Graphics2DMedia.createContext("Display", g);
        mc.setPaintPhase(MediaContext.PAINT_TEXT);
    	// Width and height exist only after buildGraphics has run with this font.
    	exception.buildGraphics(boardGraphic, g.getFontRenderContext(), getFont());
        g.dispose();
    	// Rounded up so fractional sizes are not clipped, e.g. 63.2 wide becomes 64.
    	return new Dimension((int) Math.ceil(exception.getWidth()), (int) Math.ceil(exception.getHeight()));
    }

    /**
     * Determine if target of exception is selected currently.
     * @return <code>true</code> if target is selected.
     */
    public boolean isTargetSelected() {
        BoardObject bobj = exception.getException().getTarget();
        Set<BoardObject> sel = gameView.getSelection().getVisibleObjectSet();
        // A missing selection set or target counts as not selected.
        if (sel != null && bobj != null) {
            return sel.contains(bobj);
        }
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
    	if (boardGraphic == null) {
                boardGraphic= CachedBoardMetrics.getIconRenderMetrics(this);
        }
        // A copy is painted on, so phase and font changes do not leak into the caller's Graphics;
        // it is disposed at the end.
        Graphics2D gg = (Graphics2D) ((Graphics2D)g).create();
        MediaContext mc = Graphics2DMedia.createContext("Display", gg);
        mc.setPaintPhase(MediaContext.PAINT_TEXT);
        // Rebuilt on every paint so the layout matches the current font even if it changed since
        // getPreferredSize.
        exception.buildGraphics(boardGraphic, gg.getFontRenderContext(), getFont());
        exception.paint(mc, gameView.getSelection().getVisibleObjectSet(), boardGraphic, 0, 0, getFont(), null);
        gg.dispose();
    }

    /**
     * Return reference to game view.
     * @return  The current game view context.
     */
    public GameView getGameView() {
        return gameView;
    }

    /**
     * Update game view context.
     * @param gameView  The displayed game view.
     */
    public void setGameView(GameView gameView) {
        this.gameView = gameView;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        BoardException be = exception.getException();
        Node n = be.getTarget().getNode();
        // A click moves the game view to the node of the exception's target.
        gameView.setCurrentNode(n);
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
