/*
 * Carries the list of tsumego collection descriptions returned in a catalog response, on top of
 * whatever HactarResponse holds; the getter and setter pass the list through by reference without
 * copying it.
 */
package net.alromex.protocols.json.tsumego;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

public class TsumegoCatalogResponse extends HactarResponse {

    private List<TsumegoCollectionInfo> tsumegocatalog;

    /**
     * @return the tsumego catalog
     */
    public List<TsumegoCollectionInfo> getTsumegoCatalog() {
        return tsumegocatalog;
    }

    /**
     * @param subs the tsumego catalog to set
     */
    public void setTsumegoCatalog(List<TsumegoCollectionInfo> subs) {
        this.tsumegocatalog = subs;
    }

    @Override
    public String toString() {
        // A null list prints as empty brackets instead of "null", and the parent's string follows
        // inside the same outer brackets.
        return "Catalog[tsumegocatalog=[" + ((tsumegocatalog != null) ? tsumegocatalog : "") + "]," + super.toString() + "]";
    }

}
