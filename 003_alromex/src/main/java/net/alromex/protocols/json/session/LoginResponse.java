/*
 * Reply carrying a login message, printed before the inherited HTTP result and error; a missing
 * login prints as empty.
 */
package net.alromex.protocols.json.session;

public class LoginResponse extends HactarResponse {
    
    private LoginMsg login;
    
    public LoginMsg getLogin () {
        return login;
    }
    
    public void setLogin (LoginMsg pLogin) {
        login = pLogin;
    }
    
    public String toString () {
        return "Login[" + (login != null ? login : "") + super.toString() + "]";
    }

}
