/*
 * Writes OpenDocument XML into the drawStream inherited from PdfBase, as a text document, a
 * standalone drawing or a drawing group embedded in text, each bracketed by its own start and end
 * call. Between those calls the drawing callbacks are driven: setTransform records a translation
 * that valX and valY add to frame, line, circle and path positions, and setFont supplies the font
 * that textOut measures. A path is built by beginPath, then moveTo, lineTo, bezierTo or
 * closeSubpath commands, and is closed by fillPath or strokePath. The end calls fill the page
 * style from the current PageFormat and pass it, with styles read from resources, to
 * PdfBase.endDoc.
 */
package alromex.export.pdf;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import net.alromex.sgf.SGFUtil;

public class PdfExportConvert extends PdfBase
{
   /**
    * rootType is kept for startDrawing, where only the value 1 opens the office:drawing and
    * draw:page wrapper.
    */
   public PdfExportConvert(int rootType, int org, OutputStream out) {
      super(org, out);
      rootDocType = rootType;
   }


   // override
   protected void startWrite(PdfDocConfiguration docConfig, PageFormat pageFormat) {
      // The page format given here is what writeDocEnd later reads for margins, unless a drawing
      // start replaces it through makeFormat.
      docConf = docConfig;
      format = pageFormat;
      drawStream.println("<office:text text:use-soft-page-breaks=\"false\">");
   }


   protected void endWrite() {
      drawStream.println("</office:text>");
      writeDocEnd("application/vnd.oasis.opendocument.text");
   }

   protected void startDrawing(double width, double height, PdfMediaConfiguration mediaConfig) {
      conf = mediaConfig;
      // The drawing size replaces any earlier page format, so the page style written at the end
      // matches the drawing.
      makeFormat(width, height);
      if(rootDocType==1) {
         drawStream.println("<office:drawing><draw:page draw:name=\"page1\" draw:style-name=\"dp1\" draw:master-page-name=\"Default\">");
      }
   }

   protected void endDrawing() {
      drawStream.println("</draw:page></office:drawing>");
      writeDocEnd("application/vnd.oasis.opendocument.graphics"); 
   }

   protected void startEmbedDrawing(double width, double height, PdfMediaConfiguration mediaConfig) {
      conf = mediaConfig;
      makeFormat(width, height);
      // svg:y gets the negative height, lifting a group anchored as a character above the baseline
      // by its own height; for height 50, val receives -50.
      drawStream.format("<draw:g text:anchor-type=\"as-char\" svg:y=%s >", val(-height));
   }

   protected void endEmbedDrawing() {
      drawStream.println("</draw:g>");
   }


   /**
    * The imageable area covers the whole paper, so writeDocEnd derives all four margins as 0.0pt
    * and the page size as the drawing size, for example 200.0pt wide.
    */
   private void makeFormat(double width, double height) {
      Paper p = new Paper();
      p.setSize(width, height);
      p.setImageableArea(0.0 , 0.0, width, height);
      format = new PageFormat();
      format.setPaper(p);
   }

   /**
    * The automatic style template gets six values in order: left and top margin, then right and
    * bottom margin computed as page size minus imageable origin minus imageable size, then page
    * width and height, each a double string with pt appended. For a 595 wide page with imageable x
    * 36 and width 523 the right margin is 595-36-523 = 36.0pt. A null locale means String.format
    * applies no localization. An IOException while reading resources is logged and endDoc is not
    * reached.
    */
   private void writeDocEnd(String mime) {
      try {
         double imagX = format.getImageableX();
         double imagY = format.getImageableY();
         String styleAuto = readResoure(STYLES_AUTO);
         super.endDoc(mime,
               readResoure(STYLES),
               String.format((Locale)null, styleAuto,
                  imagX+"pt", imagY+"pt",
                  (format.getWidth()-imagX-format.getImageableWidth())+"pt",
                  (format.getHeight()-imagY-format.getImageableHeight())+"pt",
                  (format.getWidth()+"pt"), 
                  (format.getHeight()+"pt")),
               readResoure(MASTER_STYLES));
      } catch (IOException e) {
         SGFUtil.logInternal("OpenDocument export", e);
      }
   }

   public String getEmbedDocumentLink(String mimetype, String doc, double w, double h) {
      // The index is taken before embedding and written as the frame's draw:z-index; the frame is
      // anchored to the paragraph and links to the embedded name prefixed with ./.
      int embedNro = nextEmdedIndex();
      String name = embedDocument(mimetype, doc);
      String aTxt = xlinkAnchorParagraph;
      return String.format(xlinkFormat, aTxt, val(w), val(h), embedNro, "./"+name);
   }


   /** Writes the link to an embedded document enclosed in a paragraph. */
   public void embedDocumentLinkParagraph(String mimetype, String doc, double w, double h) {
      drawStream.print("<text:p>"+getEmbedDocumentLink(mimetype, doc, w, h)+"</text:p>");
   }

   /*
    *
    * "text" family (write_text, write_heading) creates normal paragraphs and headings
    *
    */

   // override
   protected void write_text_raw(String text) {
      // The text is written as given, so the caller must supply escaped XML; write_text escapes
      // before delegating here.
      drawStream.format("<text:p text:style-name=\"standard\" >%s</text:p>\n", text);
   }

   // override
   protected void write_text(String text) {
      write_text_raw(encodeString(text));
   }

   // override
   protected void write_heading(String text) {
      drawStream.format("<text:h text:style-name=\"standard\" >%s</text:h>\n", encodeString(text));
   }


   /*
    *
    * "transfer" family (draw, clip, transform, outputText) creates graphics of the text
    *
    */


   protected void drawImageBGR(byte[] data, float destX, float destY, float destWidth, float destHeight,
         float srcX, float srcY, float srcWidth, float srcHeight, int bitMapWidth, int bitMapHeight) {
   }

   
   protected void selectClipPath() {
   }

   protected void setClip(Shape clip) {
      // Only recorded; no clip element is written.
      mLastClip = clip;
   }

   protected void setTransform(AffineTransform transform) {
      // A null transform becomes identity, giving zero offsets; only the translation part is
      // copied into offsetX and offsetY.
      if(transform!=null) {
         mLastTransform =transform;
      } else {
         mLastTransform = new AffineTransform();
      }
      offsetX = mLastTransform.getTranslateX();
      offsetY = mLastTransform.getTranslateY();
   }

   protected void setFont(Font font) {
      mLastFont = font;
   }

   protected boolean canOutputString(String text) {
      // canDisplayUpTo returns -1 only when every character can be shown, so this is true only
      // then; setFont must have run first or mLastFont is null.
      return mLastFont.canDisplayUpTo(text) < 0;
   }

   /**
    * Escapes &, < and > for XML. The buffer is created only at the first special character, and
    * the earlier prefix is copied then, so text without them is returned as the same instance. For
    * example, "a<b" gives "a&lt;b". lineLength is counted but never read.
    */
   public String encodeString(String txt) {
      int lineLength = -1;
      StringBuffer sb = null;
      for (int i=0; i<txt.length(); i++) {
         char ch = txt.charAt(i);
         if(lineLength >= 0) {
            lineLength++;
         }
         // This switch only creates the buffer and copies the plain prefix before the first
         // special character; the next switch then appends an entity, or the character itself once
         // a buffer exists.
         switch(ch) {
         case '&':
         case '<':
         case '>':
            if(sb==null) {
               sb = new StringBuffer(txt.length() + 20);
               if(i > 0) {
                  sb.append(txt.substring(0, i));
               }
            }
            break;
         }
         switch(ch) {
         case '&':
            sb.append("&amp;");
            break;
         case '<':
            sb.append("&lt;");
            break;
         case '>':
            sb.append("&gt;");
            break;
         default:
            if(sb!=null) {
               sb.append(ch);
            }
            break;
         }
      }
      if(sb!=null) {
         txt = sb.toString();
      }
      return txt;
   }


   /*
    * adds text graphics glyphs (simple text)
    */

   protected boolean textOut(Graphics g, FontRenderContext fcontext, String text, 
         float x, float y, float ax, float ay) {
      int spos = 0;
      float offset = 0;

      // Leading whitespace is skipped; text that is empty or all whitespace writes nothing and
      // still reports success.
      for(; spos < text.length() && Character.isWhitespace(text.charAt(spos)); spos++) { 
      }
      if(spos == text.length()) { 
         // all whitespace...
         return true;
      }
      
      // The advance of the skipped whitespace becomes offset, so the frame starts where the
      // visible text would begin within the full string.
      if(spos>0) {
         String wp = text.substring(0, spos);
         TextLayout layout0 = new TextLayout(wp, mLastFont, fcontext);
         offset = layout0.getAdvance();
      }
      TextLayout layout = new TextLayout(text, mLastFont, fcontext);
      Shape textShape = layout.getOutline(null);
      layout.getAdvance();
      // Width and height come from the outline bounds of the whole string, leading whitespace
      // included.
      double w = textShape.getBounds2D().getWidth();
      double h = textShape.getBounds2D().getHeight();
      // align letter position, adjust x to top-left corner
      if(ax>=0) {
         x -= ax * w;
         x -= ax * h;
         w += h;
      } else {
         w += h;
      }
      // A non-negative ay moves y down by ay times the height; a negative ay leaves y unchanged.
      if(ay>=0) {
         y += ay * h;
      }
      LineMetrics lm = mLastFont.getLineMetrics(text, fcontext);
      // The frame top is the baseline y minus this text's ascent.
      float topY = y - lm.getAscent();
      String dgStyle = styleRefGraphic("draw", false, false, true);
      String dpStyle = styleRefParagraph("draw", ax, true);
      String tpStyle = styleRefParagraph("text", ax, true);
      String ttStyle = styleRefText("text");
      // Only the text after the leading whitespace is escaped and written; x adds the whitespace
      // offset and, through valX, the transform offset.
      drawStream.format("<draw:frame draw:layer=\"layout\" %s %s svg:x=%s svg:y=%s " +
                   "svg:width=%s svg:height=%s><draw:text-box><text:p %s><text:span %s>%s</text:span></text:p>" +
                   "</draw:text-box></draw:frame> \n",
         dgStyle, dpStyle, valX(x+offset), valY(topY), val(w), val(h), tpStyle, ttStyle, encodeString(text.substring(spos)));
      return true;
   }

   protected void setFillMode(int fillRule) {
      mLastWinding = fillRule;
   }

   protected void setLineWidth(float width) {
      mLastLineWidth = width;
   }

   protected void fillPath() {
      // Ends the svg:d attribute opened by beginPath and the element, adding a fill style;
      // strokePath does the same with a stroke style, and one of the two must follow each
      // beginPath.
      drawStream.println("\" "+styleRefGraphic("draw", true, false, true)+"/>");
   }

   protected void strokePath() {
      drawStream.println("\" "+styleRefGraphic("draw", false, true, true)+"/>");
   }
   

   /**
    * Opens a draw:path whose svg:d attribute stays open for the path commands. Position and size
    * are points plus the transform offset, while the viewBox and commands are scaled by
    * OODRAW_RES, so a path 12.5 points wide gets viewBox width 1250.
    */
   protected void beginPath(Rectangle2D pathBounds) {
      mPenX = 0;
      mPenY = 0;
         drawStream.println("<draw:path draw:layer=\"layout\"  svg:x="+valX(pathBounds.getX())+
                 " svg:y="+valY(pathBounds.getY())+" svg:width="+val(pathBounds.getWidth())+
                 " svg:height="+val(pathBounds.getHeight())+" svg:viewBox=\" 0 0 "+vpint(pathBounds.getWidth())+
                 " "+vpint(pathBounds.getHeight())
                 + "\" "+" svg:d=\"");
   }

   protected void closeSubpath() {
      // After Z the pen returns to the start of the current subpath, as SVG does for a closed
      // subpath.
      drawStream.println("Z");
      mPenX = mStartPathX;
      mPenY = mStartPathY;
   }

   // moves the pen and starts a new subpath
   protected void moveTo(float x, float y) {
      drawStream.println("M"+vpint(x)+" "+vpint(y));
      mStartPathX = x;
      mStartPathY = y;
      mPenX = x;
      mPenY = y;
   }

   // draws a line segment from the pen
   protected void lineTo(float x, float y) {
      drawStream.println("L"+vpint(x)+" "+vpint(y));
      mPenX = x;
      mPenY = y;
   }

   protected void bezierTo(float control1x, float control1y, float control2x, float control2y,
         float endX, float endY) {
      drawStream.println("C"+vpint(control1x)+" "+vpint(control1y)+" "
            +vpint(control2x)+" "+vpint(control2y)+" "
            +vpint(endX)+" "+vpint(endY));
      mPenX = endX;
      mPenY = endY;
   }

   protected void circle(float x, float y, float r, boolean fill) {
      // x and y arrive as the centre; subtracting r gives the bounding box corner, so centre 10,10
      // with r 3 becomes corner 7,7 with size 6. fill selects a fill style, otherwise a stroke
      // style.
      x -= r;
      y -= r;

      drawStream.println("<draw:circle draw:layer=\"layout\" draw:kind=\"full\""+
              " svg:x="+valX(x)+" svg:y="+valY(y)+" svg:width="+val(2*r)+" svg:height="+val(2*r)+" "+
              styleRefGraphic("draw", fill, !fill, true)+"/>");
   }

   protected void line(float x1, float y1, float x2, float y2) {
      drawStream.println("<draw:line draw:layer=\"layout\" svg:x1="+valX(x1)+" svg:y1="+valY(y1)
            +" svg:x2="+valX(x2)+" svg:y2="+valY(y2)+" "+styleRefGraphic("draw", false, true, true)+"/>");
   }

   protected float getPenX() {
      return mPenX;
   }

   protected float getPenY() {
      return mPenY;
   }

   String vpint(double v) {
      // Scales to path units and truncates toward zero: -0.5 gives -50.
      return Integer.toString((int) (v*OODRAW_RES));
   }
   String vp(double v) {
      return strVal(v, 3);
   }
   String valnc(double v) {
      return vp(v) + "pt";
   }
   /**
    * Quotes the number with a pt unit, ready to stand as an XML attribute value; valnc gives the
    * same without quotes.
    */
   String val(double v) {
      return "\""+vp(v) + "pt\"";
   }
   String valX(double v) {
      return val(v+offsetX);
   }
   String valY(double v) {
      return val(v+offsetY);
   }


   protected int rootDocType;

   private PdfMediaConfiguration conf;
   private PdfDocConfiguration docConf;
   protected static final String STYLES = "styles.txt";
   protected static final String MASTER_STYLES = "masterStyles.txt";
   protected static final String STYLES_AUTO = "automaticStyles.txt";

   // used offset to produce correct location for drawing
   // note: this wont work for rotation or linear transformations
   private double offsetX;
   private double offsetY;

   /** draw:path coordinates are written in 1/100 units */
   protected static final int OODRAW_RES = 100;
   /**
    * Set by startWrite or replaced by makeFormat; writeDocEnd needs it set.
    */
   private PageFormat format;

   /**
    * Pen position after the last path command, reported by getPenX and getPenY and reset to 0 by
    * beginPath.
    */
   private float mPenX;
   private float mPenY;
   /**
    * Start of the current subpath, set by moveTo and restored to the pen by closeSubpath.
    */
   private float mStartPathX, mStartPathY;
   
   /**
    * Placeholders in order: anchor attribute, width, height, z-index and link target.
    */
   private final static String xlinkFormat=
      "<draw:frame draw:style-name=\"gwrDiaFrame\" %s svg:width=%s svg:height=%s" +
      " draw:layer=\"layout\" draw:z-index=\"%d\" > <draw:object" +
  	   " xlink:href=\"%s\" xlink:type=\"simple\"" +
  	   " xlink:show=\"embed\" xlink:actuate=\"onLoad\"/> </draw:frame>\n";
   private final static String xlinkAnchorParagraph="text:anchor-type=\"paragraph\"";
}
