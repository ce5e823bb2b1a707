package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

/**
 * The Class ValueUnknown.
 */
public class ValueUnknown extends ValueTextBase
{
    /**
     * Instantiates a new value unknown.
     */
    public ValueUnknown()
    {
        // Unknown properties keep only short text values; setLongValue would fail on the missing
        // long map.
        super(false);
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getFamily()
     */
    @Override
    public FamilyDef getFamily()
    {
        return FamilyUnknown.getFamilyUnknown();
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#applyValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d)
    {
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clearValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void clearValue(Game game, Node node, Diagram d)
    {
    }
}
