package alromex.export.svg;

import alromex.export.ExportConvert;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Backend for exporting to SVG: writes one SVG document to the stream given in the constructor.
 * <p>
 * User units are points. Paths are written in device coordinates, except stroked paths and text,
 * which carry their transform as attribute.
 */
public class SVGExportConvert extends ExportConvert {

	/**
	 * Every element goes through this writer. Nothing reaches the stream before endDoc flushes it,
	 * and the stream itself is never closed here.
	 */
	private final PrintWriter out;

	/** Number of clip paths written, used for their ids. */
	private int clipCount;

	/** True while a group with a clip path is open. */
	private boolean clipOpen;

	public SVGExportConvert(OutputStream stream) {
		out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
	}

	/**
	 * Writes the document start.
	 * 
	 * @param width width of the drawing in points
	 * @param height height of the drawing in points
	 * @param conf the configuration; absolute size units write the size in pt, otherwise in pixels
	 * @param insideHTML true if the SVG is placed inside an HTML page, where no XML declaration may
	 *            stand
	 */
	public void startDoc(double width, double height, SVGMediaConfiguration conf, boolean insideHTML) {
		// Restarting the counter gives every document its own ids from "clip0" on.
		clipCount = 0;
		clipOpen = false;
		if (!insideHTML)
			out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
		// The viewBox keeps the user units in points; only the given size changes with the unit.
		String unit = conf.isAbsoluteSizeUnit() ? "pt" : "";
		// The viewBox equals the drawing size, so one user unit is one point. With an absolute
		// unit, width 200 gives width="200pt" and a pixel size gives width="200".
		out.println("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" width=\"" + num(width)
				+ unit + "\" height=\"" + num(height) + unit + "\" viewBox=\"0 0 " + num(width) + " "
				+ num(height) + "\">");
	}

	/**
	 * Ends the prolog: everything after this is drawing.
	 */
	public void endProlog() {
		// Opens the group that holds the whole drawing. endDoc closes it after any open clip
		// group, so the clip groups stay nested inside it.
		out.println("<g stroke=\"none\">");
	}

	/**
	 * Closes the drawing and the document and flushes the output; the stream stays open.
	 */
	public void endDoc() {
		// An open clip group has to be closed before the outer group, or the tags would not nest.
		closeClip();
		out.println("</g>");
		out.println("</svg>");
		out.flush();
	}

	/**
	 * Fills a path.
	 * 
	 * @param p the path in device coordinates
	 * @param c the color; null writes a shape that is not painted but takes pointer events
	 */
	public void fill(PathIterator p, Color c) {
		// pathData walks the iterator to its end, so the winding rule is read first.
		int rule = p.getWindingRule();
		String d = pathData(p);
		// A path without segments writes nothing at all.
		if (d.length() == 0)
			return;
		StringBuilder sb = new StringBuilder("<path d=\"").append(d).append('"');
		if (c == null)
			sb.append(" fill=\"none\" pointer-events=\"fill\"");
		else
			sb.append(paintAttributes("fill", c));
		// The nonzero rule is the SVG default, so only even-odd needs an attribute.
		if (rule == PathIterator.WIND_EVEN_ODD)
			sb.append(" fill-rule=\"evenodd\"");
		out.println(sb.append("/>"));
	}

	/**
	 * Strokes a path.
	 * 
	 * @param at the transform from the path's coordinates to device coordinates
	 * @param stroke the stroke, in the path's coordinates
	 * @param p the path
	 * @param c the color
	 */
	public void stroke(AffineTransform at, BasicStroke stroke, PathIterator p, Color c) {
		// Stroked paths stay in the path's own coordinates and carry the transform as an
		// attribute. That way the viewer scales the line width and dashes along with the path.
		String d = pathData(p);
		if (d.length() == 0)
			return;
		StringBuilder sb = new StringBuilder("<path d=\"").append(d).append("\" fill=\"none\"");
		sb.append(transformAttribute(at));
		sb.append(paintAttributes("stroke", c));
		sb.append(" stroke-width=\"").append(num(stroke.getLineWidth())).append('"');
		switch (stroke.getEndCap()) {
		case BasicStroke.CAP_BUTT:
			// butt is the SVG default
			break;
		case BasicStroke.CAP_ROUND:
			sb.append(" stroke-linecap=\"round\"");
			break;
		// CAP_SQUARE is the only other BasicStroke cap.
		default:
			sb.append(" stroke-linecap=\"square\"");
			break;
		}
		switch (stroke.getLineJoin()) {
		case BasicStroke.JOIN_ROUND:
			sb.append(" stroke-linejoin=\"round\"");
			break;
		case BasicStroke.JOIN_BEVEL:
			sb.append(" stroke-linejoin=\"bevel\"");
			break;
		// The limit is always written, because without it the viewer would use 4, not the limit of
		// the stroke.
		default:
			// miter is the SVG default, with limit 4 instead of Java's 10
			sb.append(" stroke-miterlimit=\"").append(num(stroke.getMiterLimit())).append('"');
			break;
		}
		float[] dash = stroke.getDashArray();
		if (dash != null && dash.length > 0) {
			sb.append(" stroke-dasharray=\"");
			for (int ct = 0; ct < dash.length; ct++) {
				if (ct > 0)
					sb.append(',');
				sb.append(num(dash[ct]));
			}
			sb.append('"');
			// The dash phase matters only with dashes, and an offset of 0 is the SVG default.
			if (stroke.getDashPhase() != 0)
				sb.append(" stroke-dashoffset=\"").append(num(stroke.getDashPhase())).append('"');
		}
		out.println(sb.append("/>"));
	}

	/**
	 * Replaces the clip: the drawing that follows goes into a group clipped by the path.
	 * 
	 * @param p the clip path in device coordinates, null for no clip
	 */
	public void clip(PathIterator p) {
		closeClip();
		if (p == null)
			return;
		int rule = p.getWindingRule();
		// The id is taken before the increment, so the first clip is "clip0".
		String id = "clip" + (clipCount++);
		out.println("<clipPath id=\"" + id + "\"><path d=\"" + pathData(p) + "\""
				+ (rule == PathIterator.WIND_EVEN_ODD ? " clip-rule=\"evenodd\"" : "") + "/></clipPath>");
		out.println("<g clip-path=\"url(#" + id + ")\">");
		clipOpen = true;
	}

	private void closeClip() {
		if (clipOpen) {
			out.println("</g>");
			clipOpen = false;
		}
	}

	/**
	 * Writes a text with a font the viewer has to supply.
	 * 
	 * @param at the transform from user to device coordinates
	 * @param f the font; its size is in user units, and its transform applies to the glyphs
	 * @param x the x of the text anchor in user coordinates
	 * @param y the y of the baseline in user coordinates
	 * @param anchor 0 if x is the start of the text, 0.5 its middle, 1 its end
	 * @param text the text
	 * @param c the color
	 */
	public void text(AffineTransform at, Font f, double x, double y, double anchor, String text, Color c) {
		// The copy leaves the caller's transform unchanged. The font transform is applied after
		// the move to (x, y), so it acts on the glyphs around the anchor and not on the anchor
		// position.
		AffineTransform t = new AffineTransform(at);
		t.translate(x, y);
		t.concatenate(f.getTransform());
		StringBuilder sb = new StringBuilder("<text");
		// A transform that only moves is written as x and y. Any scale, shear or flip needs the
		// matrix, and then the text sits at 0,0 of the transformed system.
		if ((t.getType() & ~AffineTransform.TYPE_TRANSLATION) == 0) {
			sb.append(" x=\"").append(num(t.getTranslateX())).append("\" y=\"")
					.append(num(t.getTranslateY())).append('"');
		} else {
			sb.append(transformAttribute(t));
		}
		sb.append(" font-family=\"").append(encodeString(fontFamily(f))).append('"');
		// The size is in the text's own coordinates, so the matrix scales it as well.
		sb.append(" font-size=\"").append(num(f.getSize2D())).append('"');
		if (f.isBold())
			sb.append(" font-weight=\"bold\"");
		if (f.isItalic())
			sb.append(" font-style=\"italic\"");
		// The exact comparisons hold because printAligned passes only 0, 0.5 or 1.
		if (anchor == 0.5)
			sb.append(" text-anchor=\"middle\"");
		else if (anchor == 1)
			sb.append(" text-anchor=\"end\"");
		sb.append(paintAttributes("fill", c));
		// xml:space="preserve" keeps runs of spaces inside the text, which viewers would otherwise
		// fold to one.
		sb.append(" xml:space=\"preserve\">").append(encodeString(text)).append("</text>");
		out.println(sb);
	}

	/**
	 * The font-family value: the family with the fitting generic family as fallback; Java's
	 * logical fonts map to the generic families.
	 */
	private static String fontFamily(Font f) {
		String family = f.getFamily();
		String lower = family.toLowerCase();
		if (lower.equals("serif"))
			return "serif";
		if (lower.equals("sansserif") || lower.equals("dialog"))
			return "sans-serif";
		if (lower.equals("monospaced") || lower.equals("dialoginput"))
			return "monospace";
		String generic = "sans-serif";
		// Mono is tested before serif, so "Serif Mono" falls back to monospace. For example,
		// "Times New Roman" gives "'Times New Roman', serif".
		if (lower.contains("mono") || lower.startsWith("courier"))
			generic = "monospace";
		else if ((lower.contains("serif") && !lower.contains("sans")) || lower.startsWith("times"))
			generic = "serif";
		return "'" + family + "', " + generic;
	}

	/**
	 * Color and opacity attributes for the given property ("fill" or "stroke").
	 */
	private String paintAttributes(String property, Color c) {
		// The mask drops the alpha byte, so Color(255, 0, 0, 128) gives fill="#ff0000" with
		// fill-opacity 128/255 ≈ 0.502.
		String s = String.format(" %s=\"#%06x\"", property, c.getRGB() & 0xffffff);
		if (c.getAlpha() < 255)
			s += " " + property + "-opacity=\"" + num(c.getAlpha() / 255.0) + "\"";
		return s;
	}

	private String transformAttribute(AffineTransform t) {
		if (t.isIdentity())
			return "";
		// The SVG matrix(a b c d e f) order is scaleX, shearY, shearX, scaleY, translateX,
		// translateY. This is Java's m00 m10 m01 m11 m02 m12.
		return " transform=\"matrix(" + num(t.getScaleX()) + " " + num(t.getShearY()) + " "
				+ num(t.getShearX()) + " " + num(t.getScaleY()) + " " + num(t.getTranslateX()) + " "
				+ num(t.getTranslateY()) + ")\"";
	}

	/**
	 * The path as SVG path data, empty for a path without segments.
	 */
	private String pathData(PathIterator p) {
		StringBuilder sb = new StringBuilder();
		double[] c = new double[6];
		for (; !p.isDone(); p.next()) {
			switch (p.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				sb.append('M').append(num(c[0])).append(' ').append(num(c[1]));
				break;
			case PathIterator.SEG_LINETO:
				sb.append('L').append(num(c[0])).append(' ').append(num(c[1]));
				break;
			case PathIterator.SEG_QUADTO:
				sb.append('Q').append(num(c[0])).append(' ').append(num(c[1])).append(' ')
						.append(num(c[2])).append(' ').append(num(c[3]));
				break;
			case PathIterator.SEG_CUBICTO:
				sb.append('C').append(num(c[0])).append(' ').append(num(c[1])).append(' ')
						.append(num(c[2])).append(' ').append(num(c[3])).append(' ')
						.append(num(c[4])).append(' ').append(num(c[5]));
				break;
			case PathIterator.SEG_CLOSE:
				sb.append('Z');
				break;
			}
		}
		return sb.toString();
	}

	private String num(double v) {
		return strVal(v, 3);
	}

	/**
	 * Escapes the XML special characters; characters XML does not allow are left out.
	 */
	public String encodeString(String txt) {
		StringBuilder sb = new StringBuilder(txt.length() + 20);
		for (int ct = 0; ct < txt.length(); ct++) {
			char ch = txt.charAt(ct);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			// Double quotes are escaped because the text also goes into double-quoted attributes
			// such as font-family.
			case '"':
				sb.append("&quot;");
				break;
			default:
				// Control characters below 0x20 other than tab, LF and CR are not allowed in XML
				// 1.0, so they are dropped.
				if (ch >= 0x20 || ch == '\t' || ch == '\n' || ch == '\r')
					sb.append(ch);
				break;
			}
		}
		return sb.toString();
	}
}
