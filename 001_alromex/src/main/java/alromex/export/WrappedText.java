/*
 * Breaks text into lines no wider than a given width with LineBreakMeasurer, keeping one
 * TextLayout and one trimmed plain string per line. It draws those lines downward from a top edge.
 * getHeight and both drawing methods step through the lines with the same ascent, descent, leading
 * and extra spacing. MediaContext.printWrapped takes the native path only for texts not marked
 * complex.
 */
package alromex.export;

import alromex.gui.util.FontFallbackCharIterator;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.List;

public class WrappedText {
    private final ArrayList<TextLayout> layouts=new ArrayList<TextLayout>();
    private final  ArrayList<Integer> startPos=new ArrayList<Integer>();
    private final  ArrayList<Integer> endPos=new ArrayList<Integer>();
    private final  ArrayList<String> lineStrings=new ArrayList<String>();
    private final boolean complex;
    private final double width;
    private final String simpleValue;
    
    public WrappedText(FontRenderContext fcontext,String txt,Font font,double width) {
        this.width=width;
        // The text is complex when the font cannot show some character, because canDisplayUpTo
        // returns that character's index and returns -1 only when every character fits. The
        // fallback iterator builds the layouts in either case.
        complex=font.canDisplayUpTo(txt)>=0;
        simpleValue=txt;
        init(fcontext,new FontFallbackCharIterator(txt,font));
    }
    
    public WrappedText(FontRenderContext fcontext,AttributedCharacterIterator txtIter,double width) {
        this.width=width;
        complex=true;
        // The attributed iterator's characters are collected for substrings of each line, so the
        // text matches the iterator's characters at the same offsets.
        StringBuilder sb=new StringBuilder();
        for(char c=txtIter.first();c!=AttributedCharacterIterator.DONE;c=txtIter.next())
            sb.append(c);
        simpleValue=sb.toString();
        init(fcontext,txtIter);
    }

    
    /**
     * nextOffset finds where the next line ends without moving the measurer, and nextLayout then
     * consumes that line, so sPos..ePos cover the same characters as the layout. The start and end
     * lists also get an entry on the final pass, which finds no layout.
     */
    private void init(FontRenderContext fcontext,AttributedCharacterIterator txtIter) {
        LineBreakMeasurer measurer=new LineBreakMeasurer(txtIter,fcontext);
        while(true) {
            int sPos=measurer.getPosition();
            int ePos=measurer.nextOffset((float)width);
            startPos.add(sPos);
            endPos.add(ePos);
            TextLayout layout=measurer.nextLayout((float)width);
            if (layout==null)
                break;
            layouts.add(layout);
            lineStrings.add(simpleValue.substring(sPos,ePos).trim());
        }
    }
    
    public List<TextLayout> getLayouts() { return layouts; }
    
    public List<String> getLines() { return lineStrings; }
    
    public boolean isComplex() { return complex; }

    /**
     * Extra top line spacing
     */
    private double extraTop;
    /**
     * Extra inbetween spacing
     */
    private double extraSpace;
    /**
     * Extra bottom spacing
     */
    private double extraBottom;
    
    
    public void setLineSpacing(double top,double space,double bottom) {
        extraTop=top;
        extraSpace=space;
        extraBottom=bottom;
    }
    
    /**
     * Each line adds ascent+descent+leading, plus (ascent+descent) times extraTop on the first
     * line, extraSpace on later lines and extraBottom on the last, so a single line gets both top
     * and bottom extras. E.g. two lines with ascent 10, descent 3, leading 1 and extras 0.5, 0.2,
     * 0 give 14+6.5 + 14+2.6 = 37.1.
     */
    public double getHeight() {
        double height=0;
        for(int ct=0;ct<layouts.size();ct++) {
            TextLayout layout=layouts.get(ct);
            height+=layout.getAscent();
            height+=layout.getDescent();
            height+=layout.getLeading();
            if (ct==0)
                height+=extraTop*(layout.getAscent()+layout.getDescent());
            else
                height+=extraSpace*(layout.getAscent()+layout.getDescent());
            if (ct==layouts.size()-1)
                height+=extraBottom*(layout.getAscent()+layout.getDescent());
        }
        return height;
    }
    
    /**
     * y is the top edge. Each baseline lies below half the leading, the extra spacing and the
     * ascent, so with the numbers above the first baseline is at y+17. align shifts a line left by
     * that share of its advance, and a negative align starts it at x. extraBottom is not used
     * here.
     */
    public void drawTextPortable(Graphics2D g, double x,double y,double align) {
        double height=0;
        for(int ct=0;ct<layouts.size();ct++) {
            TextLayout layout=layouts.get(ct);
            height+=layout.getLeading()/2.0f;
            if (ct==0)
                height+=extraTop*(layout.getAscent()+layout.getDescent());
            else
                height+=extraSpace*(layout.getAscent()+layout.getDescent());
            height+=layout.getAscent();
            double hpos=0;
            if (align>=0) {
                hpos=-align*layout.getAdvance();
            }
            layout.draw(g,(float)(x+hpos),(float)(y+height));
            height+=layout.getDescent();
            height+=layout.getLeading()/2.0f;
        }
    }
    
    public boolean drawTextNative(MediaContext mc, double x,double y,double align) {
        double height=0;
        for(int ct=0;ct<layouts.size();ct++) {
            TextLayout layout=layouts.get(ct);
            height+=layout.getLeading()/2.0f;
            if (ct==0)
                height+=extraTop*(layout.getAscent()+layout.getDescent());
            else
                height+=extraSpace*(layout.getAscent()+layout.getDescent());
            height+=layout.getAscent();
            // An fy of -1 makes printAligned treat y+height as the baseline, which matches the
            // portable path. The trimmed line string is printed, not the layout, and no bold is
            // added.
            mc.printAligned(x, y+height,align,-1,lineStrings.get(ct),0);
            height+=layout.getDescent();
            height+=layout.getLeading()/2.0f;
        }
        return true;
    }
    
    public void drawText(Graphics2D g,double x,double y,double align) {
        drawTextPortable(g,x,y,align);
    }
}
