/*
 * Holds a session id; the field id is exposed through getHsid and setHsid.
 */
package net.alromex.protocols.json.session;

public class SessionMsg {

    private String id;
    
    public String getHsid () {
        return id;    
    }
    
    public void setHsid (String hsid) {
        this.id = hsid;
    }
    
    public String toString () {
        return "Session[id=" + id+"]";
    }
}
