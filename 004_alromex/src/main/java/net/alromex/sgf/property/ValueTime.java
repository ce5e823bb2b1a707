package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

/**
 * The Class ValueTime.
 */
public class ValueTime extends FamilyValue
{
    private Double fieldBlackLeft = null;

    private Double fieldWhiteLeft = null;

    private Integer fieldBlackPeriod = null;

    private Integer fieldWhitePeriod = null;

    /**
     * Instantiates a new value time.
     */
    public ValueTime()
    {
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clone()
     */
    @Override
    public Object clone()
    {
        // The time fields are immutable boxed values, so the shallow copy from super.clone is
        // enough.
        ValueTime val = (ValueTime) super.clone();
        return val;
    }

    /**
     * Gets the black left.
     *
     * @return the black left
     */
    public Double getBlackLeft()
    {
        return fieldBlackLeft;
    }

    /**
     * Gets the black period.
     *
     * @return the black period
     */
    public Integer getBlackPeriod()
    {
        return fieldBlackPeriod;
    }

    /**
     * Gets the white left.
     *
     * @return the white left
     */
    public Double getWhiteLeft()
    {
        return fieldWhiteLeft;
    }

    /**
     * Gets the white period.
     *
     * @return the white period
     */
    public Integer getWhitePeriod()
    {
        return fieldWhitePeriod;
    }

    /**
     * Sets the black left.
     *
     * @param blackLeft the new black left
     */
    public void setBlackLeft(Double blackLeft)
    {
        fieldBlackLeft = blackLeft;
    }

    /**
     * Sets the black period.
     *
     * @param blackPeriod the new black period
     */
    public void setBlackPeriod(Integer blackPeriod)
    {
        fieldBlackPeriod = blackPeriod;
    }

    /**
     * Sets the white left.
     *
     * @param whiteLeft the new white left
     */
    public void setWhiteLeft(Double whiteLeft)
    {
        fieldWhiteLeft = whiteLeft;
    }

    /**
     * Sets the white period.
     *
     * @param whitePeriod the new white period
     */
    public void setWhitePeriod(Integer whitePeriod)
    {
        fieldWhitePeriod = whitePeriod;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getFamily()
     */
    @Override
    public FamilyDef getFamily()
    {
        return FamilyTime.getFamilyTime();
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#applyValue(net.alromex.sgf.Game, net.alromex.sgf.Node, net.alromex.sgf.view.Diagram)
     */
    @Override
    public void applyValue(Game game, Node node, Diagram d)
    {
        // no functionality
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

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#swapColors()
     */
    @Override
    public void swapColors()
    {
        // Swapping colours exchanges black and white time left and periods; null values swap as
        // well.
        Double td = fieldBlackLeft;
        fieldBlackLeft = fieldWhiteLeft;
        fieldWhiteLeft = td;

        Integer ti = fieldBlackPeriod;
        fieldBlackPeriod = fieldWhitePeriod;
        fieldWhitePeriod = ti;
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
}
