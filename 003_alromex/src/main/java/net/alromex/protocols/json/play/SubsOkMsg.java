/*
 * Holder for the id of a stored subscription, carried inside SubsStoredResponse.
 */
package net.alromex.protocols.json.play;

public class SubsOkMsg {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        this.id = pId;
    }

    @Override
    public String toString() {
        return "SubsOk[id=" + id + "]";
    }
}
