package alromex.export;

import alromex.gui.setting.FontInfo;
import alromex.gui.util.FontFallbackCharIterator;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicsBase;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.view.Diagram;

/**
 * A MediaContext represents a (typically) one mediafile that is generated, but it may
 * also consists only of a paste buffer uplink.
 * <P>
 * In a context usually the following methods will be used:<BR>
 * 0. getConfiguration is usually part of the constructor
 * 0A: maybe setStream, if required for media output.
 * 0B: setOption, if required
 * 1. startPaint is called to prepare to paint a board
 * 2. calls of getGraphics2D if the calling code wants to paint itself or printAligned, which retrieve the Graphics2d
 * 3. endPaint is called to finish the paint session
 * 3A. setFont sets the current support fontinfo for native output.
 * 3B. SetOption is called to modify a few parameters of specific media types
 * 4. steps 1-3 are now repeated for each board that is generated
 * 5. endComposedPaint once all boards are generated, if anything has to be finished
 * 6. output outputs all the content.
 * If there is only one board, compare outputBoard
 * @see MediaFactory
 */
public abstract class MediaContext {
    public static final String OPTION_INSIDE_HTML="insideHTML";
    public static final String OPTION_INSIDE_OOWRITE="insideOOWrites";

    
    public abstract Media getMedia();
    public int getOutputOptions() { return getMedia().getOutputOptions(); }
    
    private final MediaConfiguration mediaConf;
    private BoardMetrics metrics; // only valid between startPaint() and endPaint()
    public MediaConfiguration getConfiguration() {
        return mediaConf;
    }

    public BoardMetrics getBoardMetrics() {
        return metrics;
    }
    
    private int outputIteration = 0;
    private int paintPhase=0;
    
    /**
     * The upper four bits hold the phase and the low bits a variant, so PAINT_MASK picks the
     * phase: PAINT_LINES_HC & PAINT_MASK equals PAINT_LINES.
     */
    public static final int PAINT_BOARD = 1<<4;    // draw anything that has to be drawn exactly once 
    public static final int PAINT_LINES = 2<<4;    // draw anything that has to be drawn underneath the stones of every iteration
    public static final int PAINT_LINES_HC = (2<<4) + 1; // draw anything that has to be drawn underneath the stones of every iteration
    public static final int PAINT_STONE =(3<<4);// draw only anything that is going to be painted on top of the stones
    public static final int PAINT_STONE_TEXT = (3<<4)+1;// draw text painted on top of the stones
    public static final int PAINT_TEXT = (4<<4);  // draw text painted on top of everything
  
    public static final int PAINT_MASK = (15<<4);
    
    public RenderedImage getImage() { return null; }
    public MediaContext(MediaConfiguration conf) {
        mediaConf=conf;
        assert conf!=null;
    }
    
    public void setStream(OutputStream stream) {

    }
    
    /**
     * Puts the content of this mediacontext in the selection for the clipboard
     * @param sel the selection in which to save the context. If more than one Mediacontext is placed in a selection,
     * than they will be collected.
     */
    public void addClipboardData(Selection sel) { }
    
    public void outputNative() { }
    public String outputText() { return null; }
    
    public Rectangle2D outputBoard(Diagram d, BoardMetrics met) {
        return outputBoard(d,met,null);
    }
    
    public Rectangle2D outputBoard(Diagram d,BoardMetrics met,BoardItem item)
    {
        met.setDiagram(d);
        Rectangle2D dRect = null;

        // Each iteration may hand back a different context; metrics are set on that context only
        // for the duration of its paint and cleared afterwards, matching the rule that they are
        // valid only between startPaint and endPaint.
        for(int ct=0;ct<outputIterations();ct++) {
            setOutputIteration(ct);
            MediaContext mc = getIterationContext();
            mc.metrics = met;
            // The second argument tells the metrics whether a single item rather than the whole
            // board is being painted.
            met.updateDerived(mc,item!=null);
            mc.startPaint(met.getTotalX(),met.getTotalY());
            // The returned rectangle is taken from the first iteration's totals; later iterations
            // are assumed to produce the same size.
            if (dRect==null)
                dRect = new Rectangle2D.Double(0,0,met.getTotalX(),met.getTotalY());
            if (item!=null)
                met.paintItem(item, d.getNumberOffset(), null, mc,  met.getMoveXSize()/2,met.getMoveYSize()/2);
            else
                met.paintBoard(mc, null, null, null, null);
            mc.endPaint();
            mc.metrics = null;
        }
        // Called once after all iterations, on this context rather than the iteration context.
        endComposedPaint();
        return dRect;
    }
    
    public void output(ArrayList<MediaContext> contextList) {
        // option bit 1: output natively instead of through the clipboard
        if ((getOutputOptions() & 1)!=0) {
            outputNative();
            return;
        }
        Selection sel = new Selection();
        
        try {
            
            // Every context adds its flavours to one shared selection, so a single clipboard entry
            // can carry several formats.
            for(int ct=0;ct<contextList.size();ct++) {
                MediaContext mc = contextList.get(ct);
                mc.addClipboardData(sel);
            }
            Clipboard clip=Toolkit.getDefaultToolkit().getSystemClipboard();
            clip.setContents(sel,null);
        } catch (IllegalStateException e) {
            SGFUtil.printLog("Clipboard: "+e);
        }
    }
    /**
     * Is called to delete a partial paint. But deletePaint is guaranteed to be called
     * only while startPaint is active.
     * 
     */
    
    public abstract void deletePaint();
    
    public int outputIterations() { return 1; }
    
    public void setOutputIteration(int type) {
        outputIteration=type;
    }
    
    public int getOutputIteration() { return outputIteration; }
    
    
    public MediaContext getIterationContext() {
        return this;
    }
    
    /**
     * Starts the Graphics pain process, boards will always be painted at 0,0
     * @param totalX the total x used in painting
     * @param totalY the total Y used in painting
     */
    public abstract void startPaint(double totalX,double totalY);
    
    public abstract Graphics2D getGraphics2D();
    
    public abstract void endPaint();
    
    public int getPaintPhase() { return paintPhase; }

    public void setPaintPhase(int phase) {
        paintPhase=phase;
    }
    /**
     * Called when output for all boards is ended. Usually this is nothing to do here, but
     * if this is something that needs to be done, for example for housekeeping needing say centering or something like this,
     * it can be done here.
     */
    
    public void endComposedPaint() { }
   
    public boolean isRaster() { return true; }
    
    private FontInfo fInfo;
    
    
    /**
     * Sets the font information. We may use this information for font inclusion of various types.
     * As a result of this information painting of the board will need to be resetted.
     * 
     * @param info the font information to set
     */
    
    public void setFont(FontInfo info) {
        fInfo=info;   
        // A null info only clears the stored font info and leaves the graphics font as it is.
        if (fInfo!=null) {
            Graphics2D g=getGraphics2D();
            g.setFont(info.getFont());
        }
    }
    
    /**
     * The index is ignored here; only the graphics font is changed.
     */
    public void setFont(int index,Font font) {
        Graphics2D g=getGraphics2D();
        g.setFont(font);
    }
    
    public FontInfo getFontInfo() {
        return fInfo;
    }
    
    /**
     * Prints a formerly not visible rectangle to the backend. This rectangle is not directly output be bevor
     * other text will be output its used for (eg Latex) spaceing decisions.
     * 
     * @param rect
     */
    public void printInvisibleBox(Rectangle2D rect) {}
    
    /**
     * Package-visible map of option values; keys are compared with equals.
     */
    HashMap<String,Object> options = new HashMap<String,Object>();
    /**
     * Sets an option for this context. A null value removes the option.
     * 
     * @param key Key of the option
     * @param value Value of the option
     * @see MediaContext#supportsOption(String)
     */
    
    public void setOption(String key,Object value) {
        if (value==null) options.remove(key);
        else options.put(key,value);
    }
    
    /**
     * Returns the option for key
     * @param key key of the option to be returned
     */
    public Object getOption(String key) { return options.get(key); }
    
    /**
     * Returns true if the backend supports the option. Although options may be
     * set for Contexts that do not support them, this method enables detection
     * of support. The result of this method must be consistent for all contexts
     * of a given ouput format.
     * @param Key
     */
    
    public boolean supportsOption(String Key) { return false; }
    
    public FontRenderContext getFontRenderContext() {
        Graphics2D g=getGraphics2D();
        // Outside a paint session there may be no graphics, so a neutral vector context is used
        // for measuring.
        if (g!=null) return g.getFontRenderContext();
        return GraphicsBase.neutralVectorFRC;
    }
    
    /**
     * This paints a text at given position directly depending on the current font. However there is no
     * overflow checking. The given point ist left top of a rectangle, but trailing and leading spaces are not
     * counted.
     * @param x
     * @param y
     * @param fx
     * @param fy
     * @param str
     * @param incBold
     */

    protected boolean printAlignedNative(double x,double y,double fx,double fy,String str,double incBold)
    {
        return false;
    }

    
    
    protected void printAlignedPortable(double x,double y,double fx,double fy,String str,double incBold) {
        
       Graphics2D graphics=getGraphics2D();
       Font font=graphics.getFont();
       // Returns before any hint is changed, so an empty string leaves the graphics state
       // unchanged.
       if (str.length()==0) return;
       Object prevHint = null;
       boolean restoreHint = false;
       AffineTransform trans=font.getTransform();

       // Vector output keeps incBold and the current antialiasing hint untouched, so artificial
       // bolding only applies to raster contexts when the text is small.
       if (isRaster()) {
        // only try to dech antialiasing for raster graphics
           if ((2*trans.getScaleX()+trans.getScaleY())*font.getSize2D()/3.0<8.5) {
               prevHint= graphics.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
               restoreHint=true;
               graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
           }
           else
               incBold=0;
       }
        
       TextLayout layout;
       // canDisplayUpTo returns -1 when every character has a glyph in the font; otherwise the
       // fallback iterator supplies other fonts for the missing characters.
       if (font.canDisplayUpTo(str)<0) {
           layout=new TextLayout(str,font,graphics.getFontRenderContext());
       } else {
           FontFallbackCharIterator fallbackIter=new FontFallbackCharIterator(str,font);
           layout=new TextLayout(fallbackIter,graphics.getFontRenderContext());           
       }
       float advance= layout.getVisibleAdvance();
       
       Shape baseOutline =layout.getOutline(new AffineTransform());
       Rectangle2D bounds= baseOutline.getBounds2D();
       
       // fx and fy scale the visible advance and the outline height, so 0.5 centres on x and y;
       // bounds.getY() is negative above the baseline, so subtracting it moves the top of the ink
       // to y when fy is 0.
       float posX=(float)(x-fx*advance);
       float posY=(float)(y-bounds.getY()-fy*bounds.getHeight());
       // A negative alignment bypasses the computation: the text starts at x, or the baseline sits
       // at y.
       if (fx<0) posX=(float)x;
       if (fy<0) posY=(float)y;
         
       if (incBold==0.0)
            layout.draw(graphics,posX+(float)0,posY+(float)0);
       else {
           // The outline is built already translated so the stroke and area operations work in
           // device position and the result can be filled directly.
           AffineTransform  st= new AffineTransform();
           st.setToTranslation(posX,posY);
           Shape movedOutline =layout.getOutline(st);
		        
	    	Area area = new Area(movedOutline);
	    		        
    	    // Compute a Shape that represents the corresponding widened or narrowed stroke
	    	Area strokeArea = new Area(new BasicStroke((float) Math.abs(incBold)).createStrokedShape(movedOutline));
	    		        
		    if(incBold > 0) {  
		    		  // add stroke
		        area.add(strokeArea);
		    } else {  
		    		  // subtract stroke
		        area.subtract(strokeArea);
		    }

            graphics.fill(area);		    
       }
       // Restores the hint only when it was changed above, leaving the caller's Graphics2D state
       // as it was.
       if (restoreHint) graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,prevHint);
  
    }
    
    /**
     * This prints a text String depending on the current Font. However there is no
     * overflow checking. The given point ist left top of a rectangle, but trailing and leading spaces are not
     * counted.
     * @param x The x-coordinate of the alignment
     * @param y the y-coordinate of the alignment
     * @param fx relative x-alignment: 0 align left, 0.5 center, 1 align right; negative starts the text at x
     * @param fy relative y-alignment: 0 top, 0.5 center, 1 bottom; negative puts the baseline at y
     * @param str String to output
     * @param incBold set <>0 to artificially add bold, may not have any effect depending on availability.
     */
    
    public void printAligned(double x,double y,double fx,double fy,String str,double incBold) {
        // Native printing is tried only for a font the configuration marks native; when
        // printAlignedNative returns false the portable path still draws the text.
        if (fInfo != null && mediaConf.isNativeFont(fInfo.getId())
                && printAlignedNative(x,y,fx,fy,str,incBold)) return;
        printAlignedPortable(x,y,fx,fy,str,incBold);
    }

  
    /**
     * Prints a previously wrapped Text
     * 
     * @param wt wrapped text to print
     * @param x x-position off text
     * @param y	upper alignement position of the Text.
     * @param fx relative x-alignment of the text. 
     */
    public void printWrapped(WrappedText wt, double x, double y, double fx) {
        // Complex text, which needs fallback fonts or attributes, is always drawn through the
        // portable path because the native path only receives plain line strings.
        if (fInfo != null && mediaConf.isNativeFont(fInfo.getId()) && !wt.isComplex()
                && wt.drawTextNative(this,x,y,fx)) return; 
            
        wt.drawTextPortable(getGraphics2D(),x,y,fx);        
    }
}
