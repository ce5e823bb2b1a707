/*
 * Base for property values that carry an optional comment string and can render themselves as SGF
 * text.
 */
package net.alromex.sgf.property;

public abstract class SGFValue {
    protected String comment;

    protected SGFValue() {

    }

    public String getComment() {
        return comment;
    }
    
    public void setComment(String c) {
        comment=c;
    }
    
    /**
     * Return value as SGF string (without nodedata around)
     */
    public abstract String getSgfString();

    /**
     * Non-numeric or null text yields 0 instead of an exception.
     */
    protected int toNum(String val) {
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
