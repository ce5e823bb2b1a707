/*
 * Renders a go diagram as plain text. outputBoard takes the current format variation, then on each
 * output iteration builds a DiagramData (the printed rectangle and the first visible move number),
 * draws the bordered board grid with outputBasic and the exception notes with outputExceptions,
 * and merges them into the variation's diagram pattern. The finished text is kept in txt, which
 * outputText and addClipboardData hand out. var must be set by outputBoard before the helpers run,
 * because every one of them reads it.
 */
package alromex.export.ascii;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.export.Selection;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.ExceptionView;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ArrayList;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;

/**
 * This is the context used in text output
 */
public class ASCIIMediaContext extends MediaContext {

    /**
     * Result of the most recent outputBoard; while it is still null, outputText returns a fixed
     * error string instead.
     */
    private String txt;
    private ASCIIMediaConfiguration gconf;
    /**
     * Re-read from the configuration at the start of every outputBoard call, so changes to the
     * configuration apply to the next render.
     */
    private transient FormatVariation var;

    /**
     * Per-diagram values shared by the board, exception and header output: the visible rectangle,
     * which of its sides lie on the real board edge, and where the move numbering starts.
     */
    class DiagramData {

        BoardItem[][] bi;

        /**
         * lx/ly are inclusive lower bounds and hx/hy exclusive upper bounds; each *b flag is true
         * when that side reaches the board edge, which decides whether a border line or corner is
         * drawn there.
         */
        int diagramOffset;
        int lx;
        int ly;
        int hx;
        int hy;
        boolean lxb = true;
        boolean lyb = true;
        boolean hxb = true;
        boolean hyb = true;


        BoardArea ba;
        /**
         * When no numbered black or white stone lies inside the bounds, firstNro keeps the 10000
         * sentinel and firstColor stays 0.
         */
        int firstColor; // Initialized below
        int firstNro;

        DiagramData(Diagram d) {
            bi = d.getBoard();
            diagramOffset = d.getNumberOffset();
            lx = 0;
            ly = 0;
            hx = d.getXSize();
            hy = d.getYSize();
            BoardArea bab = d.getPrintBounds();
            if (bab != null) {
                lx = Math.max(lx, bab.getLowX());
                // High bounds from BoardArea are inclusive, hence the +1; for example print bounds
                // 3..8 on a 19 board give lx=3, hx=9, and both lxb and hxb become false.
                hx = Math.min(hx, bab.getHighX() + 1);
                ly = Math.max(ly, bab.getLowY());
                hy = Math.min(hy, bab.getHighY() + 1);
                lxb = (lx == 0);
                lyb = (ly == 0);
                hxb = (hx == d.getXSize());
                hyb = (hy == d.getYSize());
            }
            int c;
            firstNro=10000;
            firstColor=0;
            for (int cy=ly; cy<hy; cy++) {
                for (int cx=lx; cx<hx; cx++) {
                    BoardItem b = bi[cx][cy];
                    // Keeps the smallest cached number among numbered stones in the visible area,
                    // counting only black and white stones.
                    if (b.isViewStoneNumber() && firstNro> b.getStone().getCachedNumber()) {
                        c=b.getStone().getColor();
                        // 1 = black, 2 = white
                        if (c==1 || c==2) {
                            firstNro = b.getStone().getCachedNumber();
                            firstColor = c;
                        }
                    }
                }
            }
            // The offset is skipped for the sentinel so that 10000 still means no number was
            // found.
            if (firstNro<10000) {
                // Subtract diagramOffset, so that the number follows the diagram's own numbering.
                firstNro=firstNro-diagramOffset;
            }
        }

    }

    ASCIIMediaContext(ASCIIMediaConfiguration c) {
        super(c);
        gconf = c;
    }

    @Override
    public Media getMedia() {
        return ASCIIMedia.getASCIIMedia();
    }

    /**
     * The variation and DiagramData arguments are not used; the result is the diagram's reference
     * string for the item, followed by a space.
     */
    static String encodeMove(FormatVariation var, Diagram d, BoardMetrics met, DiagramData dd,BoardItem item) {
        return d.getReferenceString(met,item.getReferenceObject())+" ";
    }

    /**
     * Returns an empty string when the diagram has no exceptions; otherwise every exception's text
     * is concatenated into one buffer.
     */
    private String outputExceptions(Diagram d, BoardMetrics met, DiagramData dd) {
        ArrayList<ExceptionView> list = ExceptionView.getExceptionView(d);
        if (list.size() > 0) {
            StringBuffer except = new StringBuffer();
            for (int ct = 0; ct < list.size(); ct++) {
                ExceptionView view = list.get(ct);
                view.parseMessage(met);
                // Without graphic moves the view writes its own text form; otherwise the message
                // pieces are joined, with board items turned into references, each piece followed
                // by a space.
                if (!var.isGraphicMoves()) {
                    view.getAsText(d, met, except);
                } else {
                    ArrayList<Object> msg = view.getMessage(met);
                    for (int cc = 0; cc < msg.size(); cc++) {
                        Object m=msg.get(cc);
                        if (m instanceof String) {
                            except.append(m);
                            except.append(" ");
                        } else if (m instanceof BoardItem) {
                            except.append(encodeMove(var,d,met,dd,(BoardItem)m));
                        }
                    }
                }
            }
            return except.toString();
        }
        return "";
    }

    /**
     * Border characters are read by index: 0 top-left, 1 top, 2 top-right, 3 left, 4 right, 5
     * bottom-left, 6 bottom, 7 bottom-right. Each point takes getColumnWidth characters.
     */
    private String outputBasic(Diagram d, BoardMetrics met, DiagramData dd) {
        StringBuilder board=new StringBuilder();
        StringBuffer s;
        Object[] data = new Object[2];
        MessageFormat f;
        String border=var.getBorder();
        ArrayList<String[]> tcf=var.getTxtConf();

        if (dd.lyb) {
            board.append(var.getLinePrefix());
            if (dd.lxb) {
                board.append(border.charAt(0));
            }
            char up=border.charAt(1);
            for (int cx=dd.lx; cx<dd.hx; cx++) {
                for (int ct=0; ct<var.getColumnWidth(); ct++) {
                    board.append(up);
                }
            }
            if (dd.hxb) {
                board.append(border.charAt(2));
            }
            board.append("\n");
        }
        for (int cy=dd.ly; cy<dd.hy; cy++
             ) {
            board.append(var.getLinePrefix());
            if (dd.lxb) {
                board.append(border.charAt(3));
            }
            for (int cx=dd.lx; cx<dd.hx; cx++) {
                // pb collects flag letters for the point: h handicap, b/w stone, B/W shown number,
                // t c r x s symbols, L single-letter label. These letters are matched against the
                // text configuration below.
                StringBuilder pb = new StringBuilder();
                String stoneNro = null;
                String label = null;
                if (met.isHandicapPoint(cx,cy)) {
                    pb.append("h");
                }
                BoardItem b=dd.bi[cx][cy];
                if (b.getStone() != null) {
                    // Color 1 is black
                    if (b.getStone().getColor() == 1) {
                        pb.append("b");
                    } else {
                        pb.append("w");
                    }
                    if (b.isViewStoneNumber()) {
                        // Numbers are made relative to the diagram; with number offset on they
                        // restart at 1, e.g. firstNro 41 and stone 43 give 43-41+1=3.
                        int nro=b.getStone().getCachedNumber()-dd.diagramOffset;
                        if (var.isNumberOffset()) {
                            nro=nro-dd.firstNro+1;
                        }
                        // A number above the maximum produces no number text and no B/W flag, so
                        // the stone is drawn as unnumbered.
                        if (nro<=var.getMoveNumberMax()) {
                            // A maximum from 11 to 36 is used as the radix, e.g. maximum 16 prints
                            // 12 as "C".
                            if (var.getMoveNumberMax()>10 && var.getMoveNumberMax() <=36) {
                                stoneNro=Integer.toString(nro,var.getMoveNumberMax()).toUpperCase();
                            } else {
                                stoneNro=Integer.toString(nro);
                            }
                            // When the number equals a maximum of 10 or 100, its leading digit is
                            // dropped, so 10 prints as "0" and 100 as "00".
                            if (nro==var.getMoveNumberMax() && (nro==10 || nro==100)) {
                                stoneNro=stoneNro.substring(1);
                            }
                            if (b.getStone().getColor() == 1) {
                                pb.append("B");
                            } else {
                                pb.append("W");
                            }
                        }
                    }
                }
                if (b.getSymbol() != null) {
                    // Symbol codes mapped to their configuration letters
                    if (b.getSymbol().getSymbol() == 3) {
                        pb.append("t");
                    } else if (b.getSymbol().getSymbol() == 2) {
                        pb.append("c");
                    } else if (b.getSymbol().getSymbol() == 4) {
                        pb.append("r");
                    } else if (b.getSymbol().getSymbol() == 1) {
                        pb.append("x");
                    } else if (b.getSymbol().getSymbol() == 5) {
                        pb.append("s");
                    }
                }
                // Only one-character labels are shown; a manual label takes priority over an auto
                // label, and both are lowercased.
                if (b.getLabel() != null && b.getLabel().getLabel() != null && b.getLabel().getLabel().length() == 1) {
                    pb.append("L");
                    label = b.getLabel().getLabel().toLowerCase();
                } else if (b.getAutoLabel() != null && b.getAutoLabel().length()==1) {
                    label = b.getAutoLabel().toLowerCase();
                    pb.append("L");
                }

                // Each configuration entry holds the required flag letters in t[0] and a
                // MessageFormat pattern in t[1], with {0} the number and {1} the label. The first
                // entry whose letters all occur in pb wins, so more specific entries must come
                // first; the last entry is used without checking.
                int ct=0;
                while (ct<tcf.size()) {
                    String[] t=tcf.get(ct);
                    String val=t[1];
                    if (ct<tcf.size()-1) {
                        for (int ck=0; ck<t[0].length(); ck++) {
                            if (pb.indexOf(t[0].substring(ck,ck+1))<0) {
                                // This entry not found, not valid
                                val=null;
                                break;
                            }
                        }
                    }
                    if (val==null) {
                        ct++; // Try next
                        continue;
                    }
                    data[0]=stoneNro;
                    data[1]=label;
                    f=new MessageFormat(val);
                    s=new StringBuffer();
                    f.format(data,s,null);
                    // Short cells are centred, e.g. width 4 and text length 1 give padding 3,
                    // split 1 and 1 with the odd space after when aligned left, otherwise before.
                    // Longer text is appended without truncation.
                    int padd=var.getColumnWidth()-s.length();
                    if (padd>0) {
                        int prelen2=padd/2;
                        int postlen2=padd/2;
                        if ((padd&1)==1) {
                            if (var.isAlignLeft()) {
                                postlen2++;
                            } else {
                                prelen2++;
                            }
                        }
                        for (int ck=0; ck < prelen2; ck++) {
                            board.append(' ');
                        }
                        board.append(s);
                        for (int ck=0; ck < postlen2; ck++) {
                            board.append(' ');
                        }
                    } else {
                        board.append(s);
                    }
                    break;
                }

            }
            if (dd.hxb) {
                board.append(border.charAt(4));
            }
            board.append("\n");
        }
        // The bottom edge mirrors the top one, using border characters 5 to 7.
        if (dd.hyb) {
            board.append(var.getLinePrefix());
            if (dd.lxb) {
                board.append(border.charAt(5));
            }
            char up=border.charAt(6);
            for (int cx=dd.lx; cx<dd.hx; cx++) {
                for (int ct=0; ct<var.getColumnWidth(); ct++) {
                    board.append(up);
                }
            }
            if (dd.hxb) {
                board.append(border.charAt(7));
            }
            board.append("\n");
        }
        return board.toString();
    }


    /**
     * Pattern arguments are {0} board, {1} exceptions, {2} title, {3} first color, {4} first
     * number and {5} the color of odd-numbered moves.
     */
    private void outputASCII(Diagram d, BoardMetrics met) {
        DiagramData dd=new DiagramData(d);
        String board=outputBasic(d,met,dd);
        String exceptions=outputExceptions(d,met,dd);

        int altColor;
        // If the first number is odd, its color plays the odd moves; otherwise the other color
        // does, e.g. first number 2 by black means odd moves are white.
        if ((dd.firstNro&1)==1) {
            altColor=dd.firstColor;
        } else {
            altColor = SGFUtil.getAlternateColor(dd.firstColor);
        }

        txt=MessageFormat.format(var.getDiagramStruct(),
                board,
                exceptions,
                SgfTextUtil.mergeDiagramRangeTitle(d),
                Integer.valueOf(dd.firstColor),
                Integer.valueOf(dd.firstNro),
                Integer.valueOf(altColor)
        );
    }

    @Override
    public Rectangle2D outputBoard(Diagram d, BoardMetrics met, BoardItem item) {
        // The variation is fetched before rendering because every output helper reads var.
        var = gconf.getFormatVariation();
      met.setDiagram(d);
        // Each iteration overwrites txt, so only the last iteration's text remains afterwards.
        for (int ct = 0; ct < outputIterations(); ct++) {
            setOutputIteration(ct);
            met.updateDerived(this);
            outputASCII(d, met);
            endPaint();
        }
        // Text output has no graphic extent to report.
        return null;
    }

    @Override
    public void startPaint(double x, double y) {
        // Nothing to initialize
    }

    @Override
    public Graphics2D getGraphics2D() {
        // No Graphics2D exists for text output.
        return null;
    }

    @Override
    public void endPaint() {
        // Nothing to do
    }

    @Override
    public void addClipboardData(Selection sel) {
        // Offers the rendered text as a plain string flavor.
        sel.addFlavor(DataFlavor.stringFlavor, outputText());
    }

    @Override
    public void deletePaint() {
    }

    @Override
    public String outputText() {
        // Reached when the text is requested before any board has been rendered.
        if (txt==null) {
            return "<AlroMex 2 Internal Error>";
        }
        return txt;
    }
}
