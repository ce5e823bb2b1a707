package net.alromex.sgf.property;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alromex.sgf.FamilyValue;

/**
 * The Class ValueTextBase.
 */
public abstract class ValueTextBase extends FamilyValue
{
    /**
     * Both maps use the same sorter for key order; the long values map exists only when the
     * constructor asked for it.
     */
    private TreeMap<String, String> fieldTextValues
                    = new TreeMap<String, String>(sorter);

    private TreeMap<String, String> fieldLongValues;

    /**
     * Instantiates a new value text base.
     * 
     * @param createLong When set to true, a long values map will be created.
     */
    public ValueTextBase(boolean createLong)
    {
        if (createLong)
        {
            fieldLongValues = new TreeMap<String, String>(sorter);
        }
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#clone()
     */
    @Override
    public Object clone()
    {
        ValueTextBase val = (ValueTextBase) super.clone();
        // Maps are copied so the clone's text edits do not reach the original.
        val.fieldTextValues = cloneMap(fieldTextValues);
        val.fieldLongValues = cloneMap(fieldLongValues);
        return val;
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getTextValues()
     */
    @Override
    public SortedMap<String, String> getTextValues()
    {
        return fieldTextValues;
    }
    
    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#getLongValues()
     */
    @Override
    public SortedMap<String, String> getLongValues()
    {
        return fieldLongValues;
    }

    private void mergeStringMap(TreeMap<String, String> target,
                                TreeMap<String, String> source,
                                String delim)
    {
        for (Map.Entry<String, String> ent : source.entrySet())
        {
            String key = ent.getKey();
            String str = ent.getValue();
            // A missing or empty existing value is replaced; an empty incoming value never adds a
            // stray delimiter. For example "a" and "b" with " " give "a b".
            if (!target.containsKey(key))
            {
                target.put(key, str);
                continue;
            }
            String old = target.get(key);
            if (old.length() == 0)
            {
                target.put(key, str);
                continue;
            }
            if (str.length() > 0)
            {
                target.put(key, old + delim + str);
            }
        }
    }

    /*
     *  (non-Javadoc)
     * @see net.alromex.sgf.FamilyValue#merge(net.alromex.sgf.FamilyValue)
     */
    @Override
    public void merge(FamilyValue val)
    {
        super.merge(val);
        ValueTextBase tval = (ValueTextBase) val;

        // Long values merge with newlines, text values with spaces; long values are skipped when
        // this value has no long map.
        if (fieldLongValues != null)
        {
            mergeStringMap(fieldLongValues, tval.fieldLongValues, "\n");
        }
        mergeStringMap(fieldTextValues, tval.fieldTextValues, " ");
    }

    /**
     * Sets a long value, or removes it when the value is null.
     * 
     * @param key Unique key identifying this text property. 
     * @param val The general text value associated with this key.
     */
    public void setLongValue(String key, String val)
    {
        if (val == null)
        {
            // Throws when no long values map was created, as in ValueUnknown.
            getLongValues().remove(key);
        }
        else
        {
            getLongValues().put(key, val);
        }
    }

    /**
     * Sets a text value, or removes it when the value is null.
     * 
     * @param key Unique key identifying this text property. 
     * @param val The general text value associated with this key.
     */
    public void setTextValue(String key, String val)
    {
        if (val == null)
        {
            getTextValues().remove(key);
        }
        else
        {
            getTextValues().put(key, val);
        }
    }
}
