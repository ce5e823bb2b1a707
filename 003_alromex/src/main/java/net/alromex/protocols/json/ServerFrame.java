/*
 * Carries an optional search start request and two optional flags. The flags are boxed Booleans,
 * so an unset flag stays null.
 */
package net.alromex.protocols.json;

import net.alromex.protocols.json.search.SearchStartRequest;

/**
 * This is a frame sent from server to engine.
 */
public class ServerFrame implements jsonFrame {
    private Boolean statusCheck;
    private Boolean reRegister;
    private SearchStartRequest search;

    public SearchStartRequest getSearch() {
        return search;
    }

    public void setSearch(SearchStartRequest search) {
        this.search = search;
    }

    public boolean isStatusCheck() {
        // A null flag reads as false instead of throwing on unboxing, and isReRegister below does
        // the same.
        return statusCheck!=null && statusCheck;
    }

    public void setStatusCheck(boolean statusCheck) {
        this.statusCheck = statusCheck;
    }

    public boolean isReRegister() {
        return reRegister!=null && reRegister;
    }

    public void setReRegister(boolean reg) {
        reRegister = reg;
    }
}
