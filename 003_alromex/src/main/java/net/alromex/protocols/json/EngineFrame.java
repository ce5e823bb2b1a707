/*
 * Holds what an engine sends: a registration with its spec list and load, or a search result, and
 * getMsgType reports which one is set.
 */
package net.alromex.protocols.json;

import java.util.List;

import net.alromex.protocols.json.search.SearchResultResponse;

public class EngineFrame implements jsonFrame {
    public final static int MSG_ENGINE_REGISTER = 1;
    public final static int MSG_SEARCH_RESULT = 2;

    public static class Register {
        private List<String> spec;
        private float load;

        private Register() {
        }

        /**
         * Stores the given list reference as is, so later changes to that list show through
         * getSpec.
         */
        public Register(List<String> s, float l) {
            spec = s;
            load = l;
        }

        public List<String> getSpec() {
            return spec;
        }

        public float getLoad() {
            return load;
        }
    }

    // ************** Instance Variables **************
    private Register register;
    private SearchResultResponse searchResult;


    public int getMsgType() {
        // Register is checked first, so a frame with both fields set reports as a registration.
        if (register!=null) return MSG_ENGINE_REGISTER;
        if (searchResult!=null) return MSG_SEARCH_RESULT;
        // Zero means neither payload is set and matches no message constant.
        return 0;
    }

    public Register getRegister() {
        return register;
    }

    public void setRegister(Register register) {
        this.register = register;
    }

    public SearchResultResponse getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResultResponse searchResult) {
        this.searchResult = searchResult;
    }
}
