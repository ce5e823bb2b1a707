/*
 * Lays out and paints one board exception as a horizontal strip, where each text piece is followed
 * by its group of move stones. getExceptionView wraps each exception of a diagram in a view
 * flagged as first or last in the list. buildGraphics measures the texts and works out width,
 * height and the vertical offsets. paint reuses those measured bounds, so buildGraphics must run
 * on a view before it is painted. merge asks the exception whether another one can be combined
 * with it and wraps the result in a new view.
 */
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

/** A view of BoardExceptions.
 *
 */
public class ExceptionView extends ExceptionFormatter
{
    public static final double extraSpace = .08;

    private double height;
    private double textOffset;
    private double moveOffset;
    private double width;
    private Rectangle2D textBounds[];
    
    public ExceptionView()
    {}
    
    public ExceptionView(ExceptionView v, BoardException exNew)
    {
        super(v, exNew);
    }
    
    public static ArrayList<ExceptionView> getExceptionView(Diagram diagram)
    {
        ArrayList<BoardException> list = diagram.getExceptions();
        ArrayList<ExceptionView> viewList =
            new ArrayList<ExceptionView>();
        for (int ct = 0; ct < list.size(); ct++)
        {
            BoardException be = list.get(ct);
            ExceptionView view = new ExceptionView();
            view.setDiagram(diagram);
            view.setException(be);
            // The flags come from list position, so a diagram with a single exception gets one
            // view that is both first and last.
            view.setFirst(ct == 0);
            view.setLast(ct == list.size() - 1);
            viewList.add(view);
        }
        return viewList;
    } // getExceptionView

    /** Construct the graphical data. */
    public void buildGraphics
        (BoardMetrics metrics, FontRenderContext fontContext,
         Font fnt)
    {
        checkParseMessage(metrics);
        width = 0;
        // A group of n moves takes n diameters plus n-1 gaps of extraSpace diameters; with 3 moves
        // and diameter 20 that is 60 + 0.08*2*20 = 63.2.
        for (BoardItem[] bitem : items)
            width += 
                bitem.length * metrics.getMoveDiameterMax()
                + extraSpace * (bitem.length - 1)
                    * metrics.getMoveDiameterMax();
        Double moveHeight = metrics.getMoveDiameterMax();
        textBounds = new Rectangle2D[texts.length];
        float textAscent = 0;
        float textDescent = 0;
        float textLeading = 0;
        // Null texts are skipped. Widths of the others are summed, and ascent, descent and leading
        // are the maxima over all texts, so one line height fits every piece.
        for (int ct = 0; ct < texts.length; ct++)
        {
            if (texts[ct] != null)
            {
                LineMetrics lm = fnt.getLineMetrics(texts[ct], fontContext);
                textBounds[ct] = fnt.getStringBounds(texts[ct], fontContext);
                width += textBounds[ct].getWidth();
                textAscent = Math.max(textAscent, lm.getAscent());
                textDescent = Math.max(textDescent, lm.getDescent());
                textLeading = Math.max(textLeading, lm.getLeading());
            }
        }
        float textHeight = textAscent + textDescent;
        // Takes the larger of move height plus 0.3 and text height plus leading, rounded up; for
        // moves 20 and text 14+3 that is max(20.3, 17) = 20.3, giving 21.
        height =
            (float) 
                Math.ceil
                    (Math.max
                        (moveHeight + .3f, textHeight + textLeading));
        textOffset = textAscent;
        moveOffset = 0;
        // Centres the shorter of text and stones against the taller one; with text 14 and moves
        // 20, textOffset becomes ascent plus 3 and moveOffset stays 0.
        if (textHeight > moveHeight)
        {
            moveOffset += (textHeight - moveHeight) / 2;
        }
        else
        {
            textOffset += (moveHeight - textHeight) / 2;
        }
    } // buildGraphics

    public double getHeight()
    {
        return height;
    }

    public double getWidth()
    {
        return width;
    }

    public void paint
        (MediaContext mc, Set<BoardObject> selected, 
         BoardMetrics metrics,
         double x, double y, Font f, FontInfo fInfo)
    {
        checkParseMessage(metrics);
        Graphics2D g = mc.getGraphics2D();
        for (int ct = 0; ct < texts.length; ct++)
        {
            if (texts[ct] != null)
            {
                mc.setPaintPhase(64);
                if (fInfo != null)
                    mc.setFont(fInfo);
                else
                    mc.setFont(7, f);
                g.setColor(Color.BLACK);
                mc.printAligned
                    (x, y + textOffset, -1, -1, texts[ct], 0);
                // Advances by the width measured in buildGraphics, so textBounds must already
                // match texts.
                x += textBounds[ct].getWidth();
            }
            // items may be shorter than texts; the text at ct is followed by move group ct only
            // when that group exists.
            if (items.length > ct)
            {
                BoardItem[] bitem = items[ct];
                for (int cc = 0; cc < bitem.length; cc++)
                {
                    if (cc > 0)
                        x += extraSpace * metrics.getMoveXSize();
                    // Adding half the diameter to x and y turns the strip's top-left position into
                    // the stone centre, and moveOffset applies the vertical centring from
                    // buildGraphics.
                    metrics.paintMove
                        (bitem[cc], true, numberOffset, selected,mc, 
                         metrics.quantize
                            (x + metrics.getMoveDiameterMax() / 2),
                         metrics.quantize
                            (y + metrics.getMoveDiameterMax() / 2 
                                + moveOffset));
                    x += metrics.getMoveXSize();
                }
            }
        }
    } // paint
    
    public void paint
        (MediaContext mc, HashSet<BoardObject> selected, 
         BoardMetrics metrics,
         double x, double y, FontInfo fInfo)
    {
        // Passes a null font, so text falls back to the font from fInfo.
        paint(mc, selected, metrics, x, y, null, fInfo);
    } // paint

    public ExceptionComponent getComponent(GameView gameView)
    {
        ExceptionComponent comp = new ExceptionComponent();
        comp.setException(this);
        comp.setGameView(gameView);
        return comp;
    }

    /** Merge another exception view with this one.
     * @return the merged view, or null if they cannot be merged.
     **/
    public ExceptionView merge
        (BoardMetrics met, ExceptionView exView, boolean allowKo)
    {
        BoardException ex = exView.getException();
        // A negative merge type means the exceptions cannot be combined; otherwise the result is a
        // new view built from this view and the merged exception, leaving both inputs unchanged.
        int t = exception.mergeType(ex, allowKo);
        if (t < 0)
            return null;
        return new ExceptionView(this, exception.merge(ex, t));
    } // merge
}
