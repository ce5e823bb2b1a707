/*
 * Renders a go diagram as LaTeX macro text instead of drawing graphics. outputBoard repeats the
 * render once per output iteration. Each pass rebuilds the text buffer through writeLatexDiagram,
 * which writes the title, board size, stones and markup inside the print bounds, then the
 * diagram's exception notes. encodeItem sorts stones and marks into three buffers, and
 * encodeCombine turns those buffers into text and empties them. The result is read through
 * outputText or placed on the clipboard as a string.
 */
package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.ExceptionView;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;

/**
 *
 * Latex context that produces diagrams as text
 */
public class LatexMediaContext extends MediaContext {

    // Latex document

  private StringBuilder latextTxt;

    // constructor

  LatexMediaContext(LatexMediaConfiguration c) {
    super(c);
    gconf = c;
  }

  /** Latex configuration
   */
  private final LatexMediaConfiguration gconf;

  /** board height of the diagram written, igo counts rows from the bottom */
  private int ysize;

  public Media getMedia() {
    return LatexMedia.getLatexMedia();
  }

  /** write latex tag
   * @param t tag
   * @throws java.io.IOException io error
   */
  protected void writeTag(String t)
          throws IOException {
    // The tag is appended raw, so it must already be valid LaTeX. A call made before outputLatex
    // has created the buffer throws NullPointerException.
    latextTxt.append(t);
  }

  /** write text string
   * @param t text
   * @throws java.io.IOException io error
   */
  protected void writeString(String t)
          throws IOException {
    t = encLatex(t);
    latextTxt.append(t);
  }

  /**
   * Escapes only backslashes and closing braces, for text placed inside a braced argument; for
   * example "a}b" becomes "a\}b".
   */
  static String encLatexIncludeName(String txt) {
    StringBuilder sb = new StringBuilder();

    for (int ct = 0; ct < txt.length(); ct++) {
      char ch = txt.charAt(ct);
      if (ch == '\\') {
        sb.append("\\\\");
      } else if (ch == '}') {
        sb.append("\\}");
      } else {
        sb.append(ch);
      }
    }

    return sb.toString();
  }

  /**
   * Backslashes are doubled. Euro and pound signs become macros followed by a space that ends the
   * macro name. Each hyphen becomes two, so "1-2" becomes "1--2".
   */
  static String encLatex(String txt) {
    StringBuilder sb = new StringBuilder();

    for (int ct = 0; ct < txt.length(); ct++) {
      char ch = txt.charAt(ct);
      if (ch == '\\') {
        sb.append("\\\\");
      } else if (ch == '\u20AC') {
        sb.append("\\euro ");
      } else if (ch == '\u00a3') {
        sb.append("\\pound ");
      } else if (ch == '-') {
        sb.append("--");
      } else {
        sb.append(ch);
      }
    }

    return sb.toString();
  }

  /**
   * Column letters skip 'i', then run on to uppercase and skip 'I'; rows count from 1 at the
   * bottom. Example on 19x19: x=8,y=18 gives "j1", and x=0,y=0 gives "a19".
   */
  String encCoord(int x, int y) {
    char xx = (char) (x + 'a');
    if (xx >= 'i') {
      xx++;
      // Past 'z' the letter wraps to uppercase: x=25 gives 'A', and x=33 lands on 'I' and is
      // bumped to 'J'.
      if (xx > 'z') {
        xx = (char) (xx - 'z' - 1 + 'A');
        if (xx >= 'I') {
          xx++;
        }
      }
    }
    // The row number depends on ysize, so writeLatexDiagram must set ysize before any coordinate
    // is encoded.
    return new StringBuilder(Character.toString(xx)).append(ysize - y).toString();
  }

  String encCoord(BoardPosition pos) {
    return encCoord(pos.getX(), pos.getY());
  }

  /**
   * Encodes an area as "low,high" corners, for example "a1,c3"; the low row is the high y.
   */
  String encArea(BoardArea a) {
    return encCoord(a.getLowX(), a.getHighY()) + "," + encCoord(a.getHighX(), a.getLowY());
  }

  static String latexSymbol(BoardMarkup sym) {
    if (sym == null) {
      return null;
    }

    int s = sym.getSymbol();

    // symbol codes: 1 cross, 2 circle, 4 square, 3 triangle
    if (s == 1) {
      return "\\igocross";
    }
    if (s == 2) {
      return "\\igocircle";
    }
    if (s == 4) {
      return "\\igosquare";
    }
    if (s == 3) {
      return "\\igotriangle";
    }

    // Any other code yields null, and encodeItem then treats the stone as plain or falls back to
    // its label.
    return null;
  }

  /**
   * Sorts one board item into the buffers. It returns true only when it wrote to indep, which
   * happens for a numbered stone, a stone with a symbol, or a label on an empty point. Plain
   * stones are added to the comma lists of white or black setup points and return false. A
   * negative x drops the position argument and uses the stone macro form, as needed for inline
   * references in notes.
   */
  private boolean encodeItem(int x, int y, BoardItem bb, StringBuilder indep,
          StringBuilder wsetup,
          StringBuilder bsetup) {
    boolean encRefOk = false;

    BoardSetup stone = bb.getStone();
    String sym = latexSymbol(bb.getSymbol());

    BoardLabel label = bb.getLabel();
    String lbl = bb.getAutoLabel();

    // An explicit label text overrides the automatic label; a label object whose text is null
    // keeps the automatic one.
    if (label != null) {
      if (label.getLabel() != null) {
        lbl = label.getLabel();
      }
    }

    String bpos = x >= 0 ? ("{" + encCoord(x, y) + "}") : "";

    if (stone != null) {
      // color 2 is white
      String cc = (stone.getColor() == 2 ? "\\white" : "\\black")
              + (x >= 0 ? "" : "stone");

      // A shown move number takes precedence over a symbol, and either one forces the stone into
      // its own macro.
      if (bb.isViewStoneNumber()) {
        indep.append(cc + "[" + stone.getCachedNumber() + "]" + bpos).append(" ");
        encRefOk = true;
      } else if (sym != null) {
        indep.append(cc + "[" + sym + "]" + bpos).append(" ");
        encRefOk = true;
      } else if (stone.getColor() == 2) {
        if (wsetup.length() > 0) {
          wsetup.append(",");
        }
        wsetup.append(encCoord(x, y));
      } else {
        if (bsetup.length() > 0) {
          bsetup.append(",");
        }
        bsetup.append(encCoord(x, y));
      }
    } else if (lbl != null) {
      indep.append("\\gobansymbol" + bpos + "{" + encLatex(lbl) + "} ");
      encRefOk = true;
    }

    return encRefOk;
  }

  /**
   * Emits the white setup, then the black setup, then the individual items. It clears all three
   * buffers so the next call starts empty, and returns "" when all of them were empty.
   */
  private String encodeCombine(StringBuilder indep,
          StringBuilder wsetup,
          StringBuilder bsetup) {
    StringBuilder sb = new StringBuilder();

    if (wsetup.length() > 0) {
      sb.append("\\white{").append(wsetup).append("}\n");
    }
    if (bsetup.length() > 0) {
      sb.append("\\black{").append(bsetup).append("}\n");
    }

    if (indep.length() > 0) {
      sb.append(indep);
    }

    indep.setLength(0);
    wsetup.setLength(0);
    bsetup.setLength(0);

    return sb.toString();
  }

  /**
   * write diagram
   *
   * @param mc media context
   * @param met board metrics
   * @param d board
   * @exception IOException i/o error
   */
  protected void writeLatexDiagram(MediaContext mc, BoardMetrics met,
          Diagram d)
          throws IOException {
    int sx = d.getXSize();
    int sy = d.getYSize();
    ysize = sy;

    writeString("\n" + SgfTextUtil.mergeDiagramRangeTitle(d) + "\n\n");

    // A non-square board is declared by its larger side; for example, 13x9 gives \gobansize{13}.
    writeTag("\\gobansize{" + Math.max(sx, sy) + "}\n");

    writeTag("\\cleargoban\n");

    String area = "\\showfullgoban\n";

    BoardArea ba = d.getPrintBounds();

    int lx = 0, ly = 0, hx = sx, hy = sy;
    // Only a print area that cuts off at least one edge switches to \showgoban; bounds that cover
    // the whole board keep \showfullgoban. The loop limits are exclusive, hence the +1: bounds
    // spanning x 0..8 give hx 9.
    if (ba != null && (ba.getLowX() > 0 || ba.getLowY() > 0
            || ba.getHighX() < sx - 1 || ba.getHighY() < sy - 1)) {
      area = "\\showgoban[" + encArea(ba) + "]\n";
      lx = ba.getLowX();
      ly = ba.getLowY();
      hx = ba.getHighX() + 1;
      hy = ba.getHighY() + 1;
    }

    BoardItem[][] bi = d.getBoard();

    // setup stones

    StringBuilder wsetup = new StringBuilder();
    StringBuilder bsetup = new StringBuilder();
    StringBuilder indep = new StringBuilder();

    for (int y = ly; y < hy; y++) {
      for (int x = lx; x < hx; x++) {
        BoardItem bb = bi[x][y];

        // The return value is ignored here, because every point goes into one of the buffers and
        // they are combined once after the scan.
        encodeItem(x, y, bb, indep, wsetup, bsetup);
      }
    }

    writeTag(encodeCombine(indep, wsetup, bsetup));

    writeTag("\n" + area + "\n");

    ArrayList<ExceptionView> list = ExceptionView.getExceptionView(d);
    if (list.size() > 0) {
      StringBuffer except = new StringBuffer();
      for (int ct = 0; ct < list.size(); ct++) {
        ExceptionView view = list.get(ct);

        view.parseMessage(met);

        ArrayList<Object> msg = view.getMessage(met);
        for (int cc = 0; cc < msg.size(); cc++) {
          Object m = msg.get(cc);

          if (m instanceof String) {
            except.append(m);
            except.append(" ");
          } else if (m instanceof BoardItem) {
            BoardItem bb = (BoardItem) m;

            // Coordinates of -1 make encodeItem produce a position-free stone macro for use inside
            // the note text.
            boolean refOk = encodeItem(-1, -1, bb, indep, wsetup, bsetup);
            // encodeCombine is called even when its text goes unused, so that the buffers are
            // emptied before the next item.
            String ref = encodeCombine(indep, wsetup, bsetup);

            if (refOk) {
              except.append(ref);
            } else {
              // A plain stone with no number or symbol cannot be shown inline, so the diagram's
              // textual reference for it is used instead.
              except.append(d.getReferenceString(met,
                      bb.getReferenceObject()));
            }
            except.append(" ");
          }
        }
      }
      // Notes from all exception views are joined with spaces into one paragraph.
      writeTag(except + "\n\n");
    }
  }

  private void outputLatex(Diagram d, BoardMetrics met) {
    // A fresh buffer is created on each call, so only the text from the last output iteration
    // survives.
    latextTxt = new StringBuilder();
    try {
      writeLatexDiagram(this, met, d);
    } catch (IOException ex) {
      // An I/O error is recorded in the output text instead of being thrown.
      latextTxt.append("Error: ").append(ex.getMessage());
    }
  }

  /**
   * output board
   *
   * @param d diagram printed
   * @param met board metrics
   * @param dest destination diagram
   * @return always null
   */
  public Rectangle2D outputBoard(Diagram d,
          BoardMetrics met,
          BoardItem dest) {
    met.setDiagram(d);

    for (int ct = 0; ct < outputIterations(); ct++) {
      setOutputIteration(ct);

      // The metrics are refreshed on every iteration before the text is regenerated.
      met.updateDerived(this);

      outputLatex(d, met);

      endPaint();
    }

    return null;
  }

  public void startPaint(double x, double y) {
  }

  public Graphics2D getGraphics2D() {
    return null;
  }

  public void endPaint() {
  }

  public void addClipboardData(Selection sel) {
    sel.addFlavor(DataFlavor.stringFlavor, outputText());
  }

  public void deletePaint() {
  }

  public String outputText() {
    // Before the first outputBoard call there is no text, so a fixed marker string is returned
    // instead.
    if (latextTxt == null) {
      return "<AlroMex 2 Internal Error>";
    }
    return latextTxt.toString();
  }
}
