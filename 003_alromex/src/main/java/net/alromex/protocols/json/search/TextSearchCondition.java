/*
 * Groups a list of text search terms with a fixColor flag and gives the pair value equality, so
 * equal conditions hash alike.
 */
package net.alromex.protocols.json.search;

import java.util.List;

public class TextSearchCondition {
    
    private List<TextSearchTerm> cond;
    /**
     * True unless set otherwise.
     */
    private boolean fixColor = true;
    
    public List<TextSearchTerm> getConditions () {
        return cond;
    }
    
    public void setConditions (List<TextSearchTerm> cond) {
        this.cond = cond;
    }
    
    public boolean isFixColor () {
        return fixColor;
    }
    
    public void setFixColor (boolean fixColor) {
        this.fixColor = fixColor;
    }
    
    /**
     * A null list and an empty list both count as empty.
     */
    public boolean isEmpty () {
        return cond == null || cond.isEmpty();
    }

    @Override
    public int hashCode () {
        // Mixes a constant, 234 when fixColor is set, and the list hash, the same two fields that
        // equals compares.
        int h = 3245 + (fixColor ? 234 : 0);
        h += cond == null ? 0 : cond.hashCode();
        return h;
    }

    @Override
    public boolean equals (Object obj) {
        if (! (obj instanceof TextSearchCondition) ) {
            return false;
        }
        TextSearchCondition tc = (TextSearchCondition) obj;
        if (fixColor != tc.fixColor) {
            return false;
        }
        // Lists compare element by element, so the same terms in another order are not equal.
        return cond == null ? tc.cond == null : cond.equals(tc.cond);
    }
    
    @Override
    public String toString () {
        return "TextSearchCondition[fix=" + fixColor + ",cond=" + cond+ "]"; 
    }
}
