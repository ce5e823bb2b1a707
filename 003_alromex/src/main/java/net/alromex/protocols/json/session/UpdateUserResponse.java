/*
 * Reply carrying the user info returned by a user update. toString prints that payload and then
 * the inherited result and error.
 */
package net.alromex.protocols.json.session;

public class UpdateUserResponse extends HactarResponse {
    
    private UserInfoMsg updateuser;
    
    public UserInfoMsg getUpdateuser () {
        return updateuser;
    }
    
    public void setUpdateuser (UserInfoMsg pUpdateuser) {
        updateuser = pUpdateuser;
    }

    public String toString () {
        return "UpdateUser[" + (updateuser != null ? updateuser : "") + super.toString() + "]";
    }

}
