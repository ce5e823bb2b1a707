/*
 * Reply carrying the user info of a newly created user; toString prints an empty string instead of
 * null when none is set, then the base text.
 */
package net.alromex.protocols.json.session;

public class NewUserResponse extends HactarResponse {
    
    private UserInfoMsg newuser;
    
    public String toString () {
        return "NewUser[" + (newuser != null ? newuser : "") + super.toString() + "]";
    }
    
    public UserInfoMsg getNewUser () {
        return newuser;
    }
    
    public void setNewUser (UserInfoMsg pNewuser) {
        newuser = pNewuser;
    }

}
