/*
 * One frame of the engine protocol, carrying either an engine registration or a search result.
 * Callers set one payload, and receivers call getMsgType to learn which getter to read. Register
 * is an immutable pair of a spec list and a load figure. The frame keeps no other state.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import net.alromex.protocols.json.jsonFrame;
import net.alromex.protocols.json.search.SearchResultResponse;

/**
 * One frame in engine protocol communication.
 */
public class EngineFrame implements jsonFrame {

    public static final int MSG_ENGINE_REGISTER = 1;

    public static final int MSG_SEARCH_RESULT = 2;

    public static class Register {
        private List<String> spec;

        private float load;

        /**
         * Outside Register this constructor can't be called, so other code must use the
         * two-argument form.
         */
        private Register() {
        }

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

    private Register register;

    private SearchResultResponse searchResult;

    /**
     * The register check comes first, so a frame with both payloads set reports
     * MSG_ENGINE_REGISTER. A frame with neither set returns 0, which matches no constant.
     */
    public int getMsgType() {
        if (register != null) {
            return MSG_ENGINE_REGISTER;
        } else if (searchResult != null) {
            return MSG_SEARCH_RESULT;
        }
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
