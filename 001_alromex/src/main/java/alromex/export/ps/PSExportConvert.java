package alromex.export.ps;

import alromex.export.ExportConvert;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * Writes one Encapsulated PostScript page. Coordinates are Java coordinates in points: the page
 * is flipped once in startDoc, so y grows downwards and (0,0) is the upper left corner.
 * <p>
 * The page runs inside two gsave levels: the outer one holds the flip, the inner one the current
 * clip, which is replaced by going back to the outer level. Color and font live in the inner
 * level, so they are set again after each clip change. The same holds for the pen.
 */
public class PSExportConvert extends ExportConvert {

    /**
     * Procedures of the page, kept in their own dictionary so the including document is not
     * changed: gwreencode makes a copy of a font with ISO Latin 1 encoding, gwshow shows a string
     * moved left by fx times its width.
     */
    private static final String PROLOG =
        "/gwdict 8 dict def\n"
        + "gwdict begin\n"
        + "/gwreencode { findfont dup length dict begin\n"
        + "  { 1 index /FID ne { def } { pop pop } ifelse } forall\n"
        + "  /Encoding ISOLatin1Encoding def currentdict end definefont pop } bind def\n"
        + "/gwshow { 1 index stringwidth pop mul neg 0 rmoveto show } bind def\n"
        + "end\n";

    private final PrintWriter out;
    /**
     * Kept for getHeight; the flip in startDoc uses it too.
     */
    private double height;
    /**
     * The last color, font and pen written in the inner level. Null forces the next call to write
     * them again.
     */
    private Color lastColor;
    private String lastFont;
    private String lastPen;
    /**
     * True while the inner level holds a clip path.
     */
    private boolean clipped;
    /** Base fonts for which an ISO Latin 1 copy is already defined */
    private final HashSet<String> encodedFonts = new HashSet<String>();

    /**
     * @param stream receives the PostScript text; it is flushed by endDoc but not closed.
     */
    public PSExportConvert(OutputStream stream) {
        // Everything written is ASCII or octal escapes, and ISO Latin 1 maps each char of it to
        // one byte.
        out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.ISO_8859_1));
    }

    /**
     * Writes the EPS header, the prolog and the page setup.
     *
     * @param width width of the drawing in points
     * @param height height of the drawing in points
     */
    public void startDoc(double width, double height) {
        this.height = height;
        out.print("%!PS-Adobe-3.0 EPSF-3.0\n");
        // The bounding box takes whole points, rounded up so the drawing fits: 100.2 becomes 101.
        out.print("%%BoundingBox: 0 0 " + (int) Math.ceil(width) + " " + (int) Math.ceil(height) + "\n");
        out.print("%%HiResBoundingBox: 0 0 " + val(width) + " " + val(height) + "\n");
        out.print("%%LanguageLevel: 2\n");
        out.print("%%Pages: 1\n");
        out.print("%%EndComments\n");
        out.print("%%BeginProlog\n");
        out.print(PROLOG);
        out.print("%%EndProlog\n");
        out.print("%%Page: 1 1\n");
        out.print("gwdict begin\n");
        out.print("gsave\n");
        // Moves the origin to the top and turns the y axis downwards, so Java (0, height) lands at
        // the bottom of the box.
        out.print("0 " + val(height) + " translate 1 -1 scale\n");
        // This inner level is the one that clip replaces.
        out.print("gsave\n");
        // A new page starts with nothing written, so every cached value is cleared.
        lastColor = null;
        lastFont = null;
        lastPen = null;
        clipped = false;
    }

    /**
     * Closes the page and flushes the text to the stream.
     */
    public void endDoc() {
        // Closes the inner and outer levels of startDoc, then the procedure dictionary.
        out.print("grestore\n");
        out.print("grestore\n");
        out.print("end\n");
        out.print("showpage\n");
        out.print("%%Trailer\n");
        out.print("%%EOF\n");
        out.flush();
    }

    public double getHeight() {
        return height;
    }

    /**
     * Sets the current color when it differs from the one set last.
     */
    void setColor(Color c) {
        // c must not be null. Colors equal by value are written once.
        if (c.equals(lastColor)) {
            return;
        }
        lastColor = c;
        out.print(val(c.getRed() / 255.0) + " " + val(c.getGreen() / 255.0) + " "
                + val(c.getBlue() / 255.0) + " setrgbcolor\n");
    }

    /**
     * Writes the path as a new path; quadratic segments become cubic ones.
     */
    private void writePath(PathIterator pi) {
        double[] c = new double[6];
        // The current point is tracked only for the quadratic conversion; closepath returns it to
        // the start of the subpath.
        double curX = 0, curY = 0, startX = 0, startY = 0;
        out.print("newpath\n");
        while (!pi.isDone()) {
            switch (pi.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    out.print(val(c[0]) + " " + val(c[1]) + " moveto\n");
                    curX = startX = c[0];
                    curY = startY = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    out.print(val(c[0]) + " " + val(c[1]) + " lineto\n");
                    curX = c[0];
                    curY = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // control points at 2/3 of the way from the ends to the quadratic control point
                    out.print(val(curX + 2 * (c[0] - curX) / 3) + " " + val(curY + 2 * (c[1] - curY) / 3) + " "
                            + val(c[2] + 2 * (c[0] - c[2]) / 3) + " " + val(c[3] + 2 * (c[1] - c[3]) / 3) + " "
                            + val(c[2]) + " " + val(c[3]) + " curveto\n");
                    curX = c[2];
                    curY = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    out.print(val(c[0]) + " " + val(c[1]) + " " + val(c[2]) + " " + val(c[3]) + " "
                            + val(c[4]) + " " + val(c[5]) + " curveto\n");
                    curX = c[4];
                    curY = c[5];
                    break;
                case PathIterator.SEG_CLOSE:
                    out.print("closepath\n");
                    curX = startX;
                    curY = startY;
                    break;
            }
            pi.next();
        }
    }

    /**
     * Fills a path given in page coordinates with the current color, using its winding rule.
     */
    void fill(PathIterator pi) {
        writePath(pi);
        // Any rule other than even-odd is filled with the nonzero rule.
        out.print(pi.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "eofill\n" : "fill\n");
    }

    /**
     * Strokes a path given in user coordinates of the transform, so the pen is transformed the
     * same way as in Java. The pen settings are numbers that PostScript applies in the coordinates
     * current at stroke time, so they can be set outside the transformed part.
     */
    void stroke(AffineTransform trans, BasicStroke bs, PathIterator pi) {
        // Java and PostScript number caps (butt, round, square) and joins (miter, round, bevel)
        // differently
        int cap = bs.getEndCap() == BasicStroke.CAP_BUTT ? 0 : (bs.getEndCap() == BasicStroke.CAP_ROUND ? 1 : 2);
        int join = bs.getLineJoin() == BasicStroke.JOIN_MITER ? 0 : (bs.getLineJoin() == BasicStroke.JOIN_ROUND ? 1 : 2);
        StringBuilder sb = new StringBuilder();
        sb.append(val(bs.getLineWidth())).append(" setlinewidth ").append(cap).append(" setlinecap ")
            .append(join).append(" setlinejoin ").append(val(Math.max(1, bs.getMiterLimit()))).append(" setmiterlimit [");
        float[] dash = bs.getDashArray();
        if (dash != null) {
            for (float d : dash) {
                sb.append(' ').append(val(d));
            }
        }
        // An empty array with phase 0 is a solid line and resets any earlier dash.
        sb.append(" ] ").append(val(dash != null ? bs.getDashPhase() : 0)).append(" setdash\n");
        String pen = sb.toString();
        // The pen is set before the gsave below, so it survives the grestore and lastPen stays
        // valid.
        if (!pen.equals(lastPen)) {
            out.print(pen);
            lastPen = pen;
        }
        boolean moved = !trans.isIdentity();
        if (moved) {
            // The concat applies only to this path and the pen width, and grestore takes it back.
            out.print("gsave " + matrix(trans) + " concat\n");
        }
        writePath(pi);
        out.print("stroke\n");
        if (moved) {
            out.print("grestore\n");
        }
    }

    /**
     * Replaces the clip by the path given in page coordinates; null removes the clip.
     */
    void clip(PathIterator pi) {
        // Going back to the outer level is the only way to widen the clip. That drops color, font
        // and pen, so their cache is cleared.
        if (clipped || pi == null) {
            // grestore leaves the inner level, and gsave opens a fresh one with the clip of the
            // outer level.
            out.print("grestore gsave\n");
            lastColor = null;
            lastFont = null;
            lastPen = null;
            clipped = false;
        }
        if (pi != null) {
            writePath(pi);
            // newpath is needed because clip keeps the current path.
            out.print(pi.getWindingRule() == PathIterator.WIND_EVEN_ODD ? "eoclip newpath\n" : "clip newpath\n");
            clipped = true;
        }
    }

    /**
     * True if every character is in ISO Latin 1, which the fonts are encoded with.
     */
    boolean canShow(String s) {
        for (int ct = 0; ct < s.length(); ct++) {
            // Only chars up to 255 exist in the ISO Latin 1 encoding of the fonts.
            if (s.charAt(ct) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects the font, a printer font re-encoded to ISO Latin 1.
     *
     * @param baseFont PostScript name of the printer font
     * @param fm font matrix (a b c d) in user space, already flipped for the page
     */
    void setFont(String baseFont, double[] fm) {
        String name = baseFont + "-L1";
        // The re-encoded copy is defined only once for each base font.
        if (encodedFonts.add(baseFont)) {
            // Defines the copy under the new name, for example /Times-Roman-L1.
            out.print("/" + name + " /" + baseFont + " gwreencode\n");
        }
        String sel = "/" + name + " findfont [" + val(fm[0]) + " " + val(fm[1]) + " " + val(fm[2]) + " "
                + val(fm[3]) + " 0 0] makefont setfont\n";
        if (!sel.equals(lastFont)) {
            out.print(sel);
            lastFont = sel;
        }
    }

    /**
     * Shows the text with its start at (x, y) moved left by fx times its width; the coordinates
     * are user coordinates of the transform.
     */
    void text(AffineTransform trans, double x, double y, double fx, String s) {
        boolean moved = !trans.isIdentity();
        if (moved) {
            out.print("gsave " + matrix(trans) + " concat\n");
        }
        out.print(val(x) + " " + val(y) + " moveto (" + encodeString(s) + ") " + val(fx) + " gwshow\n");
        if (moved) {
            out.print("grestore\n");
        }
    }

    /**
     * Escapes a string for a PostScript string literal: backslash and parentheses get a
     * backslash, characters outside printable ASCII become octal escapes.
     */
    String encodeString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 10);
        for (int ct = 0; ct < s.length(); ct++) {
            char ch = s.charAt(ct);
            if (ch == '\\' || ch == '(' || ch == ')') {
                sb.append('\\').append(ch);
            } else if (ch < 32 || ch > 126) {
                // After canShow, ch is at most 255 and gets three octal digits: é (233) becomes
                // \351 and a newline becomes \012.
                String oct = Integer.toOctalString(ch & 0xff);
                sb.append('\\');
                for (int pad = oct.length(); pad < 3; pad++) {
                    sb.append('0');
                }
                sb.append(oct);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private String matrix(AffineTransform t) {
        // six decimals, since scale factors far below 1 occur
        return "[" + strVal(t.getScaleX(), 6) + " " + strVal(t.getShearY(), 6) + " " + strVal(t.getShearX(), 6) + " "
                + strVal(t.getScaleY(), 6) + " " + val(t.getTranslateX()) + " " + val(t.getTranslateY()) + "]";
    }

    String val(double v) {
        // Three decimals, a thousandth of a point.
        return strVal(v, 3);
    }
}
