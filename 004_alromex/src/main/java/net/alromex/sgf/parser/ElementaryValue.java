/*
 * Base type for parsed SGF property values, with backslash escaping for values written back to
 * SGF. The typed getters assert false and return 0 or null unless a subclass overrides them, so
 * callers should only ask for the accessor that matches the value's type. isBoard and isPass
 * report false here. quoteString and unquoteString apply and undo the escaping for the characters
 * in quoteStr.
 */
package net.alromex.sgf.parser;

import net.alromex.sgf.Game;

/**
 * A wrapper class for various value types (text, number, etc.)
 */
public class ElementaryValue implements PropertyConstants
{
    // characters needing quotation
    static final String quoteStr = "[];\\:";
    
    public ElementaryValue()
    {
    }
    
    public boolean isBoard(Game g)
    {
        return false;
    }
    
    public String getChar()
    {
        assert false;
        return null;
    }
    public int getColor()
    {
        assert false;
        return 0;
    }
    public double getFloat()
    {
        assert false;
        return 0;
    }
    public int getInt()
    {
        assert false;
        return 0;
    }
    public int getLocationX()
    {
        assert false;
        return 0;
    }
    public int getLocationY()
    {
        assert false;
        return 0;
    }
    public String getString()
    {
        assert false;
        return null;
    }
    
    public boolean isPass()
    {
        return false;
    }
    
    /**
     * A first pass looks for any character of quoteStr and returns val itself if none is found.
     * Otherwise a backslash goes before each such character, so "a:b" becomes "a\:b". Null or
     * empty input gives "".
     */
    protected String quoteString(String val)
    {
        if (val == null || val.length() == 0)
            return "";
        boolean quoted = false;
        for (int ct = 0; ct < val.length(); ++ct)
        {
            if (quoteStr.indexOf(val.charAt(ct)) >= 0)
            {
                quoted = true;
                break;
            }
        }
        if (!quoted)
            return val;
        StringBuilder res = new StringBuilder(val.length() + 10);
        for (int ct = 0; ct < val.length(); ++ct)
        {
            char ch = val.charAt(ct);
            int qchar = quoteStr.indexOf(ch);
            if (qchar >= 0)
            {
                res.append('\\');
            }
            res.append(ch);
        }
        return res.toString();
    }

    /**
     * The builder is only created at the first backslash, and the text before it is copied in
     * then; without a backslash val is returned as is. Each backslash is dropped and the next
     * character is kept as written, so "a\]b" gives "a]b" and "\\\\" gives "\\". A lone trailing
     * backslash is dropped.
     */
    public String unquoteString(String val)
    {
        StringBuilder sb = null;
        boolean quote = false;
        for (int ct = 0; ct < val.length(); ++ct)
        {
            char ch = val.charAt(ct);
            if (quote)
            {
                quote = false;
                sb.append(ch);
            }
            else if (ch == '\\')
            {
                quote = true;
                if (sb == null)
                {
                    sb = new StringBuilder(val.length());
                    if (ct > 0)
                        sb.append(val.substring(0, ct));
                }
            }
            else if (sb != null)
                sb.append(ch);
        }
        if (sb == null)
            return val;
        return sb.toString();
    }

    public String testInputConversion(GameIOConfig conf)
    {
        return "";
    }
    public void doInputConversion(Game g)
    {
        
    }

    public boolean isType(int type)
    {
        assert false;
        return false;
    }
    
    public String getSGFString(GameIOConfig conf)
    {
        assert false;
        return null;
    }
    
}
