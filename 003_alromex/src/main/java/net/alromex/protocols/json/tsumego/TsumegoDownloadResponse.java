/*
 * Holds a downloaded tsumego collection, made of the collection's descriptive info and its list of
 * problems, on top of what HactarResponse holds. Both values are stored and returned by reference,
 * and toString reports only the collection info and the parent's fields.
 */
package net.alromex.protocols.json.tsumego;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

public class TsumegoDownloadResponse extends HactarResponse {

    private TsumegoCollectionInfo collection;
    private List<TsumegoInfo> tsumegos;

    /**
     * @return the collection info
     */
    public TsumegoCollectionInfo getCollection() {
        return collection;
    }

    /**
     * @param collection info
     */
    public void setCollection(TsumegoCollectionInfo collection) {
        this.collection = collection;
    }

    /**
     * @return the tsumegos
     */
    public List<TsumegoInfo> getTsumegos() {
        return tsumegos;
    }

    /**
     * @param tsumegos the tsumegos to set
     */
    public void setTsumegos(List<TsumegoInfo> tsumegos) {
        this.tsumegos = tsumegos;
    }

    @Override
    public String toString() {
        // The tsumegos list is left out of the string; a null collection prints as empty brackets,
        // followed by the parent's string.
        return "Download[collection=[" + ((collection != null) ? collection : "") + "]," + super.toString() + "]";
    }
}
