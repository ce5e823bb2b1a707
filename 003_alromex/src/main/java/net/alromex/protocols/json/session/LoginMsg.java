/*
 * Plain holder for a login result: a result string, a numeric id and a nickname. toString lists
 * all three through the getters.
 */
package net.alromex.protocols.json.session;

public class LoginMsg {
    
    private String res;
    /**
     * Stays 0 when not set.
     */
    private int id;
    private String nick;
    
    public String toString () {
        return "Login[res="+getRes()+",id="+getId()+",nick="+getNick()+"]";
    }
    
    public String getRes () {
        return res;
    }
    
    public void setRes (String pRes) {
        res = pRes;    
    }
    
    public int getId () {
        return id;
    }
    
    public void setId (int pId) {
        id = pId;
    }
    
    public String getNick () {
        return nick;
    }
    
    public void setNick (String pNick) {
        nick = pNick;
    }
}
