package net.alromex.sgf.property;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.Diagram;

/**
 * The Class ValueSetup.
 */
public class ValueSetup extends FamilyValue
{
    private BoardObjectArray<BoardSetup> move = null;

    private byte nextColor = 0;

    private byte cachedColor = 0;

    /**
     * Instantiates a new value setup.
     */
    public ValueSetup()
    {
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clone()
     */
    @Override
    public Object clone()
    {
        ValueSetup val = (ValueSetup) super.clone();
        val.move = val.cloneArray(move);
        return val;
    }

    /**
     * Gets the move.
     *
     * @return the move
     */
    public BoardObjectArray<BoardSetup> getMove()
    {
        return move;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#isEmpty()
     */
    @Override
    public boolean isEmpty()
    {
        // A setup with no stones but a player to move still counts as non-empty.
        return (move == null || move.size() == 0)
                        && nextColor == 0;
    }

    /**
     * Gets the color set to play next.
     *
     * @return 1 for black, 2 for white, 0 if not set
     */
    public int getNextToPlay()
    {
        return nextColor;
    }

    /**
     * Gets the color of the move that followed this setup, as recorded
     * during cache updates.
     */
    public int getCachedNextColor()
    {
        // checkCache is called first so the cached colour is current before it is read.
        checkCache();
        return cachedColor;
    }

    /**
     * Sets the move.
     *
     * @param m the new move
     */
    public void setMove(BoardObjectArray<BoardSetup> m)
    {
        move = replaceBoardObjectArray(move, m);
    }

    /**
     * Set the next color to play.
     *
     * @param next 1 for black, 2 for white, 0 if not set
     */
    public void setNextColor(int next)
    {
        nextColor = (byte) next;
    }

    /**
     * Sets the color of the move that followed this setup.
     *
     * @param next 1 for black, 2 for white, 0 if not set
     */
    public void setCachedNextColor(int next)
    {
        cachedColor = (byte) next;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getFamily()
     */
    @Override
    public FamilyDef getFamily()
    {
        return FamilySetup.getFamilySetup();
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#merge(net.alromex.sgf.FamilyValue)
     */
    @Override
    public void merge(FamilyValue val)
    {
        super.merge(val);
        ValueSetup sval = (ValueSetup) val;
        if (move == null)
        {
            move = cloneArray(sval.move);
        }
        else if (sval.move != null)
        {
            mergeAdd(move, sval.move);
        }
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#applyValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d)
    {
        List<BoardSetup> mm = getMove();
        BoardItem[][] item = d.getBoard();

        // which kinds of setup stones this node places

        boolean blackAdded = false;
        boolean whiteAdded = false;
        boolean emptyAdded = false;

        // This node becomes the last setup, so a following sibling move can record its colour
        // here.
        d.setLastSetup(getNode());

        if (mm != null)
        {
            for (int ct = 0; ct < mm.size(); ct++)
            {
                BoardSetup m = mm.get(ct);
                if (m != null)
                {
                    BoardPosition pos = m.getPosition();
                    if (pos != null && !pos.isPass())
                    {
                        // Colour 0 clears the point; any non-zero colour other than 1 is counted
                        // as white.
                        if (m.getColor() == 0)
                        {
                            emptyAdded = true;
                            item[pos.getX()][pos.getY()].setStone(null);
                            item[pos.getX()][pos.getY()].setViewStoneNumber(false);
                        }
                        else
                        {
                            if (m.getColor() == 1)
                            {
                                blackAdded = true;
                            }
                            else
                            {
                                whiteAdded = true;
                            }
                            item[pos.getX()][pos.getY()].setStone(m);
                            item[pos.getX()][pos.getY()].setViewStoneNumber(false);
                        }
                    }
                }
            }
        }

        int next = getNextToPlay();
        // The next colour is guessed only when none was given, move number parity is not being
        // kept, this is the current node and no points were cleared.
        if (next == 0 && !d.isKeepMoveNumberParity()
                        && d.getState().isCurrentNode() && !emptyAdded)
        {
            if (!whiteAdded && blackAdded)
            {
                // only black stones added: white plays next

                next = 2;
            }
            else if (whiteAdded && !blackAdded)
            {
                // Only white stones added: black plays next. Mixed or no stones leave the next
                // colour unchanged.
                next = 1;
            }
        }

        if (next != 0)
        {
            d.setNextMoveColor(next);
        }

        // Resetting the last colour means the first move after setup is never flagged as the same
        // colour twice.
        d.setLastColor(0);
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

    public Map<BoardPosition, BoardSetup> getMoveMap()
    {
        if (move == null)
        {
            return Collections.emptyMap();
        }
        Map<BoardPosition, BoardSetup> map = new HashMap<BoardPosition, BoardSetup>();
        for (BoardSetup bs : move)
        {
            // When two setup stones share a position, the later one wins in the map.
            map.put(bs.getPosition(), bs);
        }
        return map;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#isTransformExtra()
     */
    @Override
    public boolean isTransformExtra()
    {
        return true;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#swapColors()
     */
    @Override
    public void swapColors()
    {
        nextColor = (byte) SGFUtil.getAlternateColor(nextColor);
        // Both the given and the cached next colour are swapped so they stay consistent after a
        // colour swap.
        cachedColor = (byte) SGFUtil.getAlternateColor(cachedColor);
    }
}
