/*
 * Wraps one BoardException of a diagram, together with its place in the list (first or last), and
 * turns it into display text. getExceptionTextView builds one wrapper for each exception of a
 * diagram, and getText joins their plain-text forms. For rich display, parseMessage splits the
 * format string from SgfTextUtil into text pieces around two marker characters and pairs those
 * pieces with board items for the reference stones and the target stone; getMessage then
 * interleaves them. Parsing is lazy: every setter raises parseNeeded, and checkParseMessage parses
 * again only when it is set.
 */
package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * The exception text to view (wrapper class to the actual exception to add
 * additional status information for text / display.
 * 
 */
public class ExceptionFormatter {

    /**
     * Static and not final, so changing these changes the output of every instance; the separator
     * follows each exception except the last, which gets the end mark.
     */
    public static String EXCEPTION_LIST_SEPARATOR = ", ";
    public static String EXCEPTION_LIST_END = ".";

    protected BoardException exception;
    protected Diagram diagram;
    protected boolean last;
    protected boolean first;

    private BoardItem target;
    private BoardItem[] reference;
    protected int numberOffset;
    protected String[] texts;
    protected BoardItem[][] items;
    protected boolean parseNeeded = true;
    /**
     * Passed as format values so that their positions in the formatted string show where stone
     * items are inserted between text pieces.
     */
    private static final char MARK_TARGET = 1;
    private static final char MARK_REFERENCE = 2;

    /**
     * Get the fully initialized exception status for view for the given diagram
     */
    public static ArrayList<ExceptionFormatter> getExceptionTextView(
        Diagram diagram) {
        ArrayList<BoardException> list = diagram
            .getExceptions();
        ArrayList<ExceptionFormatter> viewList =
            new ArrayList<ExceptionFormatter>();
        // A single exception is both first and last, so its text ends with EXCEPTION_LIST_END.
        for (int ct = 0; ct < list.size(); ct++) {
            BoardException be = list.get(ct);
            ExceptionFormatter view = new ExceptionFormatter();
            view.setDiagram(diagram);
            view.setException(be);
            view.setFirst(ct == 0);
            view.setLast(ct == list.size() - 1);
            viewList.add(view);
        }
        return viewList;
    }

    public static String getText(List<? extends ExceptionFormatter> ex,
        BoardViewOptions opts) {
        StringBuffer except = new StringBuffer();
        for (int ct = 0; ct < ex.size(); ct++) {
            ExceptionFormatter view = ex.get(ct);
            // Each view formats against its own diagram; two exceptions yield "text1, text2.".
            view.getAsText(view.getDiagram(), opts, except);
        }
        return except.toString();
    }

    protected ExceptionFormatter() {
    }

    /**
     * Copies the diagram and the first/last flags but no parsed state; the setters mark the copy
     * for reparsing.
     */
    protected ExceptionFormatter(ExceptionFormatter f, BoardException exNew) {
        setDiagram(f.diagram);
        setFirst(f.first);
        setLast(f.last);
        setException(exNew);
    }

    public BoardException getException() {
        return exception;
    }

    public void setException(BoardException e) {
        parseNeeded = true;
        exception = e;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    public void setDiagram(Diagram d) {
        parseNeeded = true;
        diagram = d;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean l) {
        parseNeeded = true;
        last = l;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean f) {
        parseNeeded = true;
        first = f;
    }

    public String getLocationText(GameConf g, BoardPosition pos, boolean jap) {
        return SgfTextUtil.getLocationText(g, pos, jap);
    }

    public void checkParseMessage(BoardViewOptions opts) {
        if (parseNeeded) {
            parseNeeded = false;
            parseMessage(opts);
        }
    }

    public void parseMessage(BoardViewOptions opts) {
        numberOffset = diagram.getNumberOffset();
        // The target item is created once and reused by later parses.
        if (target == null) {
            target = new BoardItemImpl();
            target.setViewStoneNumber(true);
        }
        Object tRef = null;
        String targetString = null;
        ArrayList<BoardItem> refList = new ArrayList<BoardItem>();
        // Only move targets count: each one becomes a numbered reference item, and the first
        // move's position alone decides the target.
        for (BoardObject t : exception.getTargets()) {
            if (t instanceof BoardMove) {
                // Look up the target at the first move's position; if it
                // is not a move, its reference text is used instead
                BoardMove move = (BoardMove) t;

                BoardItemImpl r = new BoardItemImpl();
                r.setViewStoneNumber(true);
                r.setStone(move);
                refList.add(r);

                if (tRef == null) {
                    tRef =
                        diagram.getReferenceObject(move.getPosition());
                    if (tRef instanceof BoardMove) {
                        target.setStone((BoardMove) tRef);
                    } else {
                        targetString =
                            diagram.getReferenceString(opts, tRef);
                    }
                }
            }
        }
        // The array is reused when its length already matches, and toArray then fills it in place.
        if (reference == null || reference.length != refList.size()) {
            reference = new BoardItem[refList.size()];
        }
        refList.toArray(reference);
        if (refList.size() > 0) {
            String[] customTexts = exception.getUserText();
            // The target slot carries resolved reference text when the diagram object at that
            // position is not a move; otherwise it carries the marker, to be replaced by the
            // target item.
            Object targetObj = targetString != null ? targetString
                : String.valueOf(MARK_TARGET);
            Object[] vals;
            // Value layout is reference marker, target, then up to three custom texts; the target
            // is filled in only when there are at least three custom texts.
            if (customTexts != null) {
                vals = new Object[] {
                    String.valueOf(MARK_REFERENCE),
                    customTexts.length > 2 ? targetObj : "",
                    customTexts.length > 0 ? customTexts[0] : "",
                    customTexts.length > 1 ? customTexts[1] : "",
                    customTexts.length > 2 ? customTexts[2] : "" };
            } else {
                vals = new Object[] {
                    String.valueOf(MARK_REFERENCE),
                    targetObj };
            }
            String fv =
                SgfTextUtil.getExceptionFormat(exception
                    .getType(), vals);

            // Expect only format types to be single stone or 2 stone
            // exceptions (3 or more stones must fit into one
            // line and not span multiple lines)

            items = null;
            texts = null;
            // Each position is -1 when its marker does not appear in the formatted string.
            int posRef = fv.indexOf(MARK_REFERENCE);
            int posTar = fv.indexOf(MARK_TARGET);
            if (posRef >= 0 || posTar >= 0) {
                items = new BoardItem[2][];
                texts = new String[3];
                // Writing R for the reference marker and T for the target marker, "aRbTc" gives
                // texts a, b, c and items reference then target. When only one marker exists, min
                // is -1 and the branch below replaces these arrays anyway.
                if (Math.min(posRef, posTar) > 0) {
                    texts[0] = fv.substring(0, Math.min(posRef, posTar));
                }
                if (Math.max(posRef, posTar)
                    - (Math.min(posRef, posTar) + 1) > 0) {
                    texts[1] =
                        fv.substring(Math.min(posRef, posTar) + 1,
                            Math.max(posRef, posTar));
                }
                if (Math.max(posRef, posTar) + 1 < fv.length()) {
                    texts[2] = fv.substring(Math.max(posRef, posTar) + 1);
                }
                // Items are ordered by whichever marker comes first in the string.
                if (posRef >= 0 && posTar >= 0) {
                    if (posRef > posTar) {
                        items[0] = new BoardItem[] { target };
                        items[1] = reference;
                    } else {
                        items[0] = reference;
                        items[1] = new BoardItem[] { target };
                    }
                } else {
                    // One marker only: "aRb" gives texts a, b and the single item reference.
                    items = new BoardItem[1][];
                    texts = new String[2];
                    int pos = Math.max(posRef, posTar);
                    if (pos > 0) {
                        texts[0] = fv.substring(0, pos);
                    }
                    if (pos + 1 < fv.length()) {
                        texts[1] = fv.substring(pos + 1);
                    }
                    if (posRef >= 0) {
                        items[0] = reference;
                    } else if (posTar >= 0) {
                        items[0] = new BoardItem[] { target };
                    }
                }
            }
        }
        // With no move targets, or no marker in the string, a single empty text slot remains and
        // gets only the postfix.
        if (texts == null) {
            texts = new String[1];
        }
        if (items == null) {
            items = new BoardItem[0][];
        }
        String postfix = last ? EXCEPTION_LIST_END
            : EXCEPTION_LIST_SEPARATOR;
        // The postfix goes on the last text piece, so the final exception ends with "." and every
        // other one with ", ".
        if (texts[texts.length - 1] == null) {
            texts[texts.length - 1] = postfix;
        } else {
            texts[texts.length - 1] += postfix;
        }
    }

    public void getAsText(Diagram diag, BoardViewOptions opts, StringBuffer txt) {
        checkParseMessage(opts);
        // The plain-text form ignores the parsed pieces and formats each move target on its own,
        // separated by spaces.
        BoardObject tt[] = exception.getTargets();
        boolean addSpace = false;
        for (BoardObject t : tt) {
            if (t instanceof BoardMove) {
                BoardMove move = (BoardMove) t;

                int offset = diag.getNumberOffset();
                String ref =
                    diag.getReferenceString(opts, diag
                        .getReferenceObject(move.getPosition()));

                // Move numbers are relative to the diagram: a cached number of 57 with an offset
                // of 50 is shown as 7.
                Object[] vals = new Object[] {
                    SgfTextUtil.getMoveReference(move
                        .getColor(), move.getCachedNumber()
                        - offset), ref };
                if (addSpace) {
                    txt.append(" ");
                }
                txt.append(SgfTextUtil.getExceptionFormat(exception
                    .getType(), vals));
                addSpace = true;
            }
        }
        txt.append(last ? EXCEPTION_LIST_END
            : EXCEPTION_LIST_SEPARATOR);
    }

    public String getAsText(Diagram diag, BoardViewOptions opts) {
        StringBuffer txt = new StringBuffer();
        getAsText(diag, opts, txt);
        return txt.toString();
    }

    public ArrayList<Object> getMessage(BoardViewOptions opts) {
        checkParseMessage(opts);
        ArrayList<Object> all = new ArrayList<Object>();
        // Yields texts[0], items[0], texts[1], items[1], texts[2]; there is always one fewer item
        // group than text pieces.
        for (int ct = 0; ct < texts.length; ct++) {
            all.add(texts[ct]);
            if (items.length > ct) {
                all.add(items[ct]);
            }
        }
        return all;
    }

}
