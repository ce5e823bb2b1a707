package net.alromex.sgf.property;

import java.util.Set;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.BoardException;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.State;

/**
 * The Class ValueMove.
 */
public class ValueMove extends FamilyValue
{
    /**
     * Annotation codes stored by setAnnotation; 0 means no annotation and is the value merge fills
     * from the other side.
     */
    public static final int ANNOTATION_NONE = 0;

    public static final int ANNOTATION_BAD = 1;

    public static final int ANNOTATION_BAD_VERY = 2;

    public static final int ANNOTATION_GOOD = 3;

    public static final int ANNOTATION_GOOD_VERY = 4;

    public static final int ANNOTATION_DOUBTFUL = 5;

    public static final int ANNOTATION_INTERESTING = 6;

    private BoardMove fieldMove;

    private byte annotation;

    /**
     * Instantiates a new value move.
     */
    public ValueMove()
    {
    }

    /**
     * Instantiates a new value move.
     *
     * @param move The board move
     */
    public ValueMove(BoardMove move)
    {
        fieldMove = move;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clone()
     */
    @Override
    public Object clone()
    {
        ValueMove val = (ValueMove) super.clone();
        if (fieldMove != null)
        {
            // The move is cloned and pointed back at the new value, so the copy does not share or
            // steal the original move.
            val.fieldMove = (BoardMove) fieldMove.clone();
            val.fieldMove.setFamilyValue(val);
        }
        return val;
    }

    /**
     * Always true for moves.
     */
    public boolean treeDataChanges()
    {
        return true;
    }

    /**
     * Gets the move.
     *
     * @return the move
     */
    public BoardMove getMove()
    {
        return fieldMove;
    }

    /**
     * Sets the move.
     *
     * @param move the new move
     */
    public void setMove(BoardMove move)
    {
        // The old move is detached first so that it no longer refers to this value once replaced.
        if (fieldMove != null)
        {
            fieldMove.setFamilyValue(null);
        }
        fieldMove = move;
        if (fieldMove != null)
        {
            fieldMove.setFamilyValue(this);
        }
    }

    /**
     * Gets the annotation.
     *
     * @return the annotation
     */
    public int getAnnotation()
    {
        return annotation;
    }

    /**
     * Sets the annotation.
     *
     * @param annotation the new annotation
     */
    public void setAnnotation(int annotation)
    {
        // Stored in a byte; the ANNOTATION codes 0 to 6 fit without loss.
        this.annotation = (byte) annotation;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getFamily()
     */
    @Override
    public FamilyDef getFamily()
    {
        return FamilyMove.getFamilyMove();
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#merge(net.alromex.sgf.FamilyValue)
     */
    @Override
    public void merge(FamilyValue val)
    {
        super.merge(val);
        ValueMove mval = (ValueMove) val;
        // Merging keeps this value's move and annotation when set; the other value's are used only
        // to fill gaps, and its move object is shared, not cloned.
        if (fieldMove == null)
        {
            fieldMove = mval.fieldMove;
        }
        if (annotation == ANNOTATION_NONE)
        {
            annotation = mval.annotation;
        }
    }

    /**
     * Store a single move exception.
     *
     * @param node The node
     * @param d The diagram
     * @param ex The board exception
     */
    private void addException(Node node, Diagram d, BoardException ex)
    {
        d.addException(ex);
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#applyValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d)
    {
        State stat = d.getState();
        if (stat.isCacheUpdate())
        {
            // The warning type is reset on every cache update, even when there is no move, so
            // stale warnings are cleared.
            setWarningType(0);
        }

        BoardMove m = getMove();
        if (m == null)
        {
            return;
        }

        if (stat.isCacheUpdate())
        {
            Node sn = d.getLastSetup();
            // Only a setup node that is a sibling of this move's node is updated, so
            // ValueSetup.getCachedNextColor reflects the colour actually played after it.
            if (sn != null && sn.getParent() == getNode().getParent())
            {
                // The last setup node shares this node's parent; record the
                // color of this move as the setup's next color.

                ValueSetup setup = sn.getValueSetup();
                if (setup != null)
                {
                    setup.setCachedNextColor(m.getColor());
                }
            }
        }

        // Setup tracking ends at a move, and the last move is shifted to previous before this node
        // becomes the last move.
        d.setLastSetup(null);
        d.setPreviousMove(d.getLastMove());
        d.setLastMove(node);

        boolean userEx = false;

        ValueComment vc = node.getValueComment();
        if (vc != null)
        {
            String exTxt = vc.getExceptionText();
            if (exTxt != null && exTxt.length() > 0)
            {
                // User comment contains an exception and should not generate
                // duplicates of other exceptions.

                addException(node, d,
                                new BoardException(8,
                                                m, exTxt));
                // Once the comment carries its own exception, the automatic exceptions below are
                // suppressed to avoid reporting the same spot twice.
                userEx = true;
            }
        }

        // same color played twice in a row

        if (d.getLastColor() != 0
                        && d.getLastColor() == m.getColor())
        {
            // A last colour of 0, which ValueSetup sets, never counts as a repeat, so a move after
            // setup is not flagged.
            if (stat.isCacheUpdate())
            {
                // if node is an update node, mark that node as containing a
                // sequence of play error

                setWarningType(1);
            }
            else if (stat.isCurrentNode() || stat.isVisibleNumbers())
            {
                // not a caching update - report the missing move

                BoardMove missing = new BoardMove();
                // The reported missing move has the colour and number that were expected next, not
                // those of the move being played.
                missing.setColor(d.getNextMoveColor());
                missing.setCachedNumber(d.getNextMoveNumber());
                missing.setFamilyValue(this);

                if (!userEx)
                {
                    addException(node, d, new BoardException(2, missing));
                }
            }
        }

        // The number is taken before the last colour and next colour change, since those updates
        // would alter the count.
        int moveNro = d.getNextMoveNumberForColor(m.getColor());

        d.setLastColor(m.getColor());

        // Any colour other than 1 makes black (1) the next to move.
        if (m.getColor() == 1)
        {
            d.setNextMoveColor(2);
        }
        else
        {
            d.setNextMoveColor(1);
        }
        d.setNextMoveNumber(moveNro + 1);
        d.setKeepMoveNumberParity(true);

        m.setCachedNumber(moveNro);
        BoardPosition pos = m.getPosition();
        if (pos != null)
        {
            if (stat.isIncludeNumbers())
            {
                // add this move to the "all move number range" data

                int cnro = m.getCachedNumber();
                // Widens the first and last move number range so every numbered move lies inside
                // it.
                if (d.getFirstMoveNumber() > cnro)
                {
                    d.setFirstMoveNumber(cnro);
                }
                if (d.getLastMoveNumber() < cnro)
                {
                    d.setLastMoveNumber(cnro);
                }
            }

            if (pos.isPass())
            {
                // count passes per color

                if (m.getColor() == 1)
                {
                    d.setBlackPass(d.getBlackPass() + 1);
                }
                else if (m.getColor() == 2)
                {
                    d.setWhitePass(d.getWhitePass() + 1);
                }

                // Passes place nothing on the board, so a cache update stops after counting them.
                if (stat.isCacheUpdate())
                {
                    return;
                }
                if (stat.isIncludeNumbers() && !userEx)
                {
                    d.addException(new BoardException(1, m));
                }
            }
            else
            {
                boolean replaceWarning = false;
                BoardItem[][] item = d.getBoard();
                int x = pos.getX();
                int y = pos.getY();
                BoardItem bi = item[x][y];
                BoardSetup bsOrig = bi.getStone();
                if (bsOrig != null)
                {
                    // Test for two stones in the same location

                    if (stat.isRemoveCaptured())
                    {
                        if (stat.isCacheUpdate())
                        {
                            // cache update - this node receives an error
                            // marking

                            setWarningType(2);
                        }
                        else if (bi.isViewStoneNumber())
                        {
                            // the replaced stone shows a number

                            if (stat.isShowErrors() && !userEx)
                            {
                                addException(node, d, new BoardException(
                                                4,
                                                bsOrig));
                            }
                        }
                        else
                        {
                            // stone replaced, report after the new stone
                            // has been placed

                            replaceWarning = true;
                        }
                    }
                    else if (stat.isShowErrors() && !userEx)
                    {
                        addException(node, d, new BoardException(
                                        3, m));
                    }
                }

                // The stone is placed on an empty point, or over an existing one when captures are
                // removed.
                if (bsOrig == null || stat.isRemoveCaptured())
                {
                    // two conditions:
                    // - no free stone found at location
                    // - a previous stone was there, but it was discarded

                    bi.setStone(m);
                    bi.setViewStoneNumber(stat.isVisibleNumbers());

                    if (stat.isRemoveCaptured())
                    {
                        Set<BoardSetup> captured = (stat.isCollectCaptured())
                                        ? d.createCapturedFor(node) : null;
                        // Captures must run after the stone is placed so the new stone's liberties
                        // are counted; the ko point is cached only during a cache update.
                        BoardPosition koPos = d.captureMoves(x, y,
                                        !stat.isCurrentNode(), captured);
                        if (stat.isCacheUpdate())
                        {
                            m.setKoInPos(koPos);
                        }
                    }
                }

                // This warning is issued after placement so the exception refers to the stone now
                // on the point, chosen by whether it shows a number.
                if (replaceWarning && stat.isShowErrors())
                {
                    if (stat.isCacheUpdate())
                    {
                        setWarningType(2);
                    }
                    else if (!userEx)
                    {
                        if (bi.isViewStoneNumber())
                        {
                            addException(node, d, new BoardException(
                                            5,
                                            bi.getStone()));
                        }
                        else
                        {
                            addException(node, d, new BoardException(
                                            4,
                                            bi.getStone()));
                        }
                    }
                }
            }
        }
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clearValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void clearValue(Game game, Node node, Diagram d)
    {
        // no functionality
    }
}
