/*
 * Immutable key, relation and value triple with value equality over all three fields.
 */
package net.alromex.protocols.json.search;

public class TextSearchTerm {
    
    private final String key;
    private final String rel;
    private final Object value;
    
    /**
     * Leaves every field null. hashCode and equals dereference all three fields, so they throw
     * NullPointerException on a term whose fields are still null.
     */
    private TextSearchTerm () {
        key = null;
        rel = null;
        value = null;
    }
    
    public TextSearchTerm (String k, String r, Object v) {
        key = k;
        rel = r;
        value = v;
    }
    
    public String getKey () {
        return key;
    }
    
    public String getRelation () {
        return rel;
    }
    
    public Object getValue () {
        return value;
    }

    @Override
    public int hashCode () {
        // Weights the key, relation and value hashes by 1, 3 and 31.
        return key.hashCode() + 3 * rel.hashCode() + 31 * value.hashCode();
    }

    @Override
    public boolean equals (Object obj) {
        if (! (obj instanceof TextSearchTerm) ) {
            return false;
        }
        TextSearchTerm tst = (TextSearchTerm)obj;
        return key.equals(tst.key) && rel.equals(tst.rel) && value.equals(tst.value);
    }
    
    @Override
    public String toString () {
        return "TextSearchTerm[key=" + key + ",rel=" + rel + ",val=" + value + "]"; 
    }
}
