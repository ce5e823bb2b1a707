/*
 * Holder for one entry of the game catalog, made of a numeric id and prod, title and desc strings.
 * CatalogResponse carries a list of these entries.
 */
package net.alromex.protocols.json.play;

public class GameSubsInfoMsg {
    private long id;

    private String prod;

    private String title;

    private String desc;

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        this.id = pId;
    }

    public String getProd() {
        return prod;
    }

    public void setProd(String pProd) {
        this.prod = pProd;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String pDesc) {
        this.desc = pDesc;
    }

    @Override
    public String toString() {
        // Labelled "SubscriptionInfo", not by the class name; null strings print as "null".
        return "SubscriptionInfo[id=" + id + ",prod=" + prod + ",title="
                + title + ",desc=" + desc + "]";
    }
}
