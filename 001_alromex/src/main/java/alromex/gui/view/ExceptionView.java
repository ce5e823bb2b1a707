package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.GameView;
import alromex.gui.setting.FontInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.view.BoardException;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.ExceptionFormatter;

/**
 * Display exceptions.
 */
public class ExceptionView extends ExceptionFormatter {
    /**
     * Amount of space between the text and moves.
     */
    public static final double extraSpace= 0.08;
    /**
     * Display height.
     */
    private double height;
    /**
     * Text offset that makes the text line up nicely with the moves.
     */
    private double textOffset;
    /**
     * Move offset.
     */
    private double moveOffset;
    /**
     * Total display width.
     */
    private double width;
    /**
     * Bounds of each text component.
     */
    private Rectangle2D[] textBounds;

    /**
     * Construct empty exception view.
     */
    public ExceptionView() {
    }

    /**
     * Construct another view from this one by merging an exception.
     * @param v
     * @param exNew
     */
    public ExceptionView(ExceptionView v, BoardException exNew) {
        super(v, exNew);
    }

    /**
     * Get series of exceptions for a diagram.
     * @param diagram
     * @return
     */
    static public ArrayList<ExceptionView> getExceptionView(Diagram diagram) {
        // One view per exception, in list order; an empty list gives an empty result.
        ArrayList<BoardException> list = diagram.getExceptions();
        ArrayList<ExceptionView> viewList = new ArrayList<ExceptionView>();
        for (int ct = 0; ct < list.size(); ct++) {
            BoardException be = list.get(ct);
            ExceptionView view = new ExceptionView();
            view.setDiagram(diagram);
            view.setException(be);
            // The first and last flags mark the ends of the series; with one exception both are
            // true.
            view.setFirst(ct == 0);
            view.setLast(ct == (list.size() - 1));
            viewList.add(view);
        }
        return viewList;
    }

    /**
     * Build graphical components for this object.
     * @param metrics Board rendering context.
     * @param fontContext Font rendering context.
     * @param fnt Active font.
     */
    public void buildGraphics(BoardMetrics metrics, FontRenderContext fontContext, Font fnt) {
        // Must run before paint with the same font, since paint advances x by the text widths
        // measured here.
        checkParseMessage(metrics);
    	// Size moves.
        width= 0;
        for (BoardItem[] bitem : items) {
            // Moves are one diameter each plus a gap of extraSpace diameters between neighbours,
            // e.g. 3 moves at diameter 20 give 60 + 0.08*2*20 = 63.2.
            width+= bitem.length*metrics.getMoveDiameterMax()+
                    extraSpace*(bitem.length-1)*metrics.getMoveDiameterMax();
    	}
    	// Size text.
    	Double moveHeight= metrics.getMoveDiameterMax();
    	// Determine text size dynamically.
        textBounds= new Rectangle2D[texts.length];
        float textAscent= 0, textDescent= 0, textLeading= 0;
        for (int ct= 0; ct < texts.length; ct++) {
            // Null texts get no bounds and add no width; paint skips them the same way.
            if (texts[ct] == null) continue;
            LineMetrics lm= fnt.getLineMetrics(texts[ct], fontContext);
            textBounds[ct]= fnt.getStringBounds(texts[ct], fontContext);
            width+= textBounds[ct].getWidth();
            // The largest ascent, descent and leading over all texts are kept so one line fits the
            // tallest.
            textAscent= Math.max(textAscent, lm.getAscent());
            textDescent= Math.max(textDescent, lm.getDescent());
            textLeading= Math.max(textLeading, lm.getLeading());
    	}
        // Calculate correct offsets.
        float textHeight= textAscent+textDescent;
    	// Height is the larger of moves plus 0.3 and text plus leading, rounded up, e.g. max(20.3,
    	// 12+3+2) = 20.3 gives 21.
    	height= (float) Math.ceil((Math.max(moveHeight.doubleValue()+
                0.3f, textHeight+textLeading)));
    	textOffset= textAscent;
    	moveOffset= 0;
        // The shorter of text and moves is centred against the taller, e.g. text 24 and moves 20
        // move the moves down by 2.
        if (textHeight > moveHeight) {
            moveOffset+= (textHeight-moveHeight)/2;
    	}
        else {
            textOffset+= (moveHeight-textHeight)/2;
    	}
    }

    /**
     * Get total height used by this formatted text.
     * @return  Height in user coordinates.
     */
    public double getHeight() {
        return height;
    }

    /**
     * Get total width used by this formatted text.
     * @return  Width in user coordinates.
     */
    public double getWidth() {
        return width;
    }

    /**
     * Paint the exception.
     * @param mc Media context for printing graphics or text.
     * @param selected Selection set.
     * @param metrics Board graphics.
     * @param x Offset in user coordinates.
     * @param y Offset in user coordinates.
     * @param f Font to use for text.
     * @param fInfo Optional text formatting.
     */
    public void paint(MediaContext mc, Set<BoardObject> selected, BoardMetrics metrics,
                                              double x, double y, Font f, FontInfo fInfo) {
        // Texts and move groups alternate: text ct, then group ct, with x advancing left to right.
        checkParseMessage(metrics);
        Graphics2D g= mc.getGraphics2D();
        for (int ct= 0; ct < texts.length; ct++) {
            if (texts[ct] != null) {
                mc.setPaintPhase(MediaContext.PAINT_TEXT);
                if (fInfo != null) {
                    mc.setFont(fInfo);
                }
                else {
                    // Without formatting info the given font is used.
                    mc.setFont(7, f);
                }
                g.setColor(Color.BLACK);
                mc.printAligned(x, y+textOffset, -1, -1, texts[ct], 0.0);
                x+= textBounds[ct].getWidth();
            }
            // Only groups with an index below texts.length are painted, and a text slot may have
            // no group after it.
            if (items.length > ct) {
                BoardItem[] bitem= items[ct];
                for (int cc= 0; cc < bitem.length; cc++) {
                    if (cc > 0) {
                        x+= extraSpace*metrics.getMoveXSize();
                    }
                    // Items are placed by their centres, half a diameter in from x and y, shifted
                    // by moveOffset for vertical centring.
                    metrics.paintItem(bitem[cc], numberOffset, selected, mc,
                                       metrics.quantize(x+metrics.getMoveDiameterMax()/2.0),
                                       metrics.quantize(y+metrics.getMoveDiameterMax()/2.0+moveOffset));
                    x+= metrics.getMoveXSize();
                }
            }
        }
    }

    /**
     * Paint the exception without a font.
     * @param mc Media context for printing graphics or text.
     * @param selected Selection set.
     * @param metrics Board graphics.
     * @param x Offset in user coordinates.
     * @param y Offset in user coordinates.
     * @param fInfo Optional text formatting.
     */
    public void paint(MediaContext mc, HashSet<BoardObject> selected, BoardMetrics metrics, double x,
            double y, FontInfo fInfo) {
        // No font is passed here, so fInfo is what supplies the text formatting.
        paint(mc, selected, metrics, x, y, null, fInfo);
    }

    /**
     * Return GUI component for this exception.
     * @param gameView
     * @return
     */
    public ExceptionComponent getComponent(GameView gameView) {
        // Each call creates a new component bound to this view.
        ExceptionComponent comp = new ExceptionComponent();
        comp.setException(this);
        comp.setGameView(gameView);
        return comp;
    }

    /**
     * Merge this view with another.
     * @param met Board metrics for given location.
     * @param exView Exceptions to consider merging with.
     * @param allowKo If <code>true</code> ko connectors are allowed.
     * @return New exception view or <code>null</code> if no merges were possible.
     */
    public ExceptionView merge(BoardMetrics met, ExceptionView exView, boolean allowKo) {
        BoardException ex = exView.getException();
        // A negative merge type means the two exceptions cannot merge.
        int t= exception.mergeType(ex, allowKo);
        if (t < 0) {
            return null;
        }
        return new ExceptionView(this, exception.merge(ex, t));
    }
}
