package net.alromex.sgf.parser;

import net.alromex.sgf.Game;

/**
 * A PropertyValue holds one or two values. If there is only one, it is
 * accessed by getValue1. If there are two, generally both are necessary to
 * specify the value, such as with rectangular area or two coordinates.
 * When PropertyValue contains one value, getValue2 returns null. */
public class PropertyValue
{
    /**
     * Holds two values.
     */
    static class PropertyValue2 extends PropertyValue
    {
        /**
         * Store second value if available.
         */
        private ElementaryValue value2 = null;
        
        /**
         * Only created through getPropertyValue with two values, so getValueCount can rely on the
         * subclass.
         */
        private PropertyValue2(ElementaryValue value1, ElementaryValue value2)
        {
            super(value1);
            this.value2 = value2;
        }
        
        @Override
        public ElementaryValue getValue2()
        {
            return value2;
        }
    }
    
    /**
     * Store first value if available.
     */
    private ElementaryValue value1 = null;
    
    private PropertyValue()
    {
    }

    private PropertyValue(ElementaryValue value)
    {
        value1 = value;
    }
    
    public static PropertyValue getPropertyValue()
    {
        return new PropertyValue();
    }
    
    public static PropertyValue getPropertyValue(ElementaryValue value)
    {
        return new PropertyValue(value);
    }
    
    public static PropertyValue getPropertyValue(ElementaryValue value1, ElementaryValue value2)
    {
        return new PropertyValue2(value1, value2);
    }

    public ElementaryValue getValue1()
    {
        return value1;
    }
    
    public ElementaryValue getValue2()
    {
        return null;
    }
    
    /**
     * A two-value object whose second value is null counts as one or zero values.
     */
    public int getValueCount()
    {
        if (getValue2() != null)
            return 2;
        if (getValue1() != null)
            return 1;
        return 0;
    }
    
    public boolean isValueEmpty()
    {
        return getValueCount() == 0;
    }

    public void doInputConversion(Game g)
    {
        if (getValue1() != null)
            getValue1().doInputConversion(g);
        if (getValue2() != null)
            getValue2().doInputConversion(g);
    }
}
