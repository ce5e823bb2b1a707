/*
 * Reply to a search start, adding the assigned search id to the base HTTP result and error.
 */
package net.alromex.protocols.json.search;

import net.alromex.protocols.json.session.HactarResponse;

public class SearchStartResponse extends HactarResponse {
    
    private String searchId;
    
    public String getSearchId () {
        return searchId;
    }
    
    public void setSearchId (String id) {
        searchId = id;
    }
    
    /**
     * An unset id prints as SearchStart[null].
     */
    public String toString () {
        return "SearchStart["+searchId+"]";
    }

}
