package net.alromex.sgf.parser;

import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.type.BoardValue;
import net.alromex.sgf.parser.type.CharValue;
import net.alromex.sgf.parser.type.ColorValue;
import net.alromex.sgf.parser.type.FloatValue;
import net.alromex.sgf.parser.type.IntValue;
import net.alromex.sgf.parser.type.StringValue;

/**
 * Parses SGF property values and adds them to node data.
 */
public class PropertyParser implements PropertyConstants
{
    
    /*
     * Add value for later use in game.
     * @param st SGFTokenizer used during processing.
     * @param data NodeDataContainer to add property to
     * @param prop GenericProperty corresponding to input
     * @param value1 String representing first value of the property
     * @param value2 String representing second value of the property (if any)
     */
    public void addNodeData(SGFTokenizer st, NodeDataContainer data, GenericProperty prop, String value1,
        String value2) throws SGFReadError
    {
        // A repeated property that is not allowed to repeat is ignored with a warning, and its
        // first value is kept.
        if (!prop.isRepetitionAllowed() && data.isPropertyPresent(prop))
        {
            st.addWarning(new SGFReadWarning(st, 11,
                    prop.getSGFId()));
            return;
        }
        PropertyValue val = parseValue(st, prop, value1, value2);
        if (val != null)
            data.addProperty(prop, val);
    }
    
    /**
     * Create value from SGF string representation.
     * @param allowed Allowed type.
     * @param value string value.
     * @return Value corresponding to the allowed type and string value.
     */
    public ElementaryValue getElementary(int allowed, String value)
    {
        // When several bits are set the first match wins, in the order text, number, real,
        // simpletext, color, point; so a TYPE_MOVE mask gives a BoardValue.
        if ((allowed & TYPE_STR) != 0)
            return new StringValue(value);
        if ((allowed & TYPE_INT) != 0)
            return new IntValue(value);
        if ((allowed & TYPE_REAL) != 0)
            return new FloatValue(value);
        if ((allowed & TYPE_LINE) != 0)
            return new CharValue(value);
        if ((allowed & TYPE_COLOR) != 0)
            return new ColorValue(value);
        if ((allowed & TYPE_BOARD) != 0)
            return new BoardValue(value, null);
        SGFUtil.printLog("fallback: allowed not recognized");
        return new StringValue(value);
    }
    
    /*
     * Parse property values.
     * 
     * @param st SGFTokenizer used for reporting errors.
     * @param prop GenericProperty to add property to
     * @param value1 First value (may be null)
     * @param value2 Second value (may be nil)
     */
    public PropertyValue parseValue(SGFTokenizer st, GenericProperty prop, String value1,
        String value2) throws SGFReadError
    {
        int count = 0;
        int vmax = prop.getMaxValueCount();
        int vmin = prop.getMinValueCount();
        String defVal1 = prop.getDefaultValue();
        
        // A second value counts only if it is non-null; value1 is not checked when value2 is set.
        if (value2 != null)
            count = 2;
        else if (value1 != null)
            count = 1;
        else
            count = 0;
        if (count > vmax)
        {
            if (count == 2)
            {
                st.addWarning(new SGFReadWarning(st, 12,
                        prop.getSGFId()));
            }
            else
            {
                st.addWarning(new SGFReadWarning(st, 13,
                        prop.getSGFId()));
            }
            // Extra values are truncated to the maximum; value1 and value2 are still passed on.
            count = vmax;
        }
        if (count < vmin)
        {
            // Missing values are filled in this order: the property default, then an empty text
            // value when text is allowed.
            if (count == 0 && count < vmin)
            {
                // See if there is a default value to create value
                if (defVal1 != null)
                {
                    // Use the property's default value
                    count = 1;
                    value1 = defVal1;
                }
                else if ((prop.getAllowedTypes(vmin, 0) & (TYPE_STR | TYPE_LINE)) != 0)
                {
                    // A text type allows an empty string in place
                    // of the missing value.
                    count = 1;
                    value1 = "";
                }
            }
            if (count == 1 && count < vmin
                    && (prop.getAllowedTypes(vmin, 1) & (TYPE_STR | TYPE_LINE)) != 0)
            {
                // See above. This only works if a simpletext or text type is expected.
                count = 2;
                value2 = "";
            }
            // Still short after filling in: the property is dropped with a warning and null is
            // returned.
            if (count < vmin)
            {
                st.addWarning(new SGFReadWarning(st, 14,
                        prop.getSGFId()));
                return null;
            }
        }
        // Create correct value
        if (count == 0)
            return PropertyValue.getPropertyValue((ElementaryValue) null);
        // The allowed types depend on both the total count and the position of the value, so a
        // one-value form and a two-value form may parse differently.
        ElementaryValue val1 = getElementary(prop.getAllowedTypes(count, 0), value1);
        if (count == 1)
        {
            return PropertyValue.getPropertyValue(val1);
        }
        else
        {
            ElementaryValue val2 = getElementary(prop.getAllowedTypes(count, 1), value2);
            return PropertyValue.getPropertyValue(val1, val2);
        }
    }
}
