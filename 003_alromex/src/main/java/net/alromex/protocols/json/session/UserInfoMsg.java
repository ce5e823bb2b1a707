/*
 * Plain holder of the account fields id, name, password, nickname and mail, each with a getter and
 * setter.
 */
package net.alromex.protocols.json.session;

public class UserInfoMsg {
    
    private int id;
    private String name;
    private String pw;
    private String nick;
    private String mail;
    
    public String toString () {
        // The password never appears in the text: a non-null pw prints as *** and an unset one as
        // null, so logging this object shows only whether it is set.
        return "UserInfo[id="+id+",name="+name+",nick="+nick+",mail="+mail+",pw="+(pw != null ? "***" : null)+"]";
    }
    
    public int getId () {
        return id;
    }
    
    public void setId (int pId) {
        id = pId;
    }
    
    public String getName () {
        return name;
    }
    
    public void setName (String pName) {
        name = pName;
    }
    
    public String getPw () {
        return pw;
    }
    
    public void setPw (String pPw) {
        pw = pPw;
    }
    
    public String getNick () {
        return nick;
    }
    
    public void setNick (String pNick) {
        nick = pNick;
    }
    
    public String getMail () {
        return mail;
    }
    
    public void setMail (String pMail) {
        mail = pMail;
    }
}
