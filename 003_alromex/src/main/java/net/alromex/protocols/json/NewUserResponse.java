package net.alromex.protocols.json;

/**
 * Response holding the newly created user.
 */
public class NewUserResponse extends HactarResponse {
	// ************** Instance Variables **************
	private UserInfoMsg newuser;
	
	// ************** Methods **************
	
	@Override
	public String toString() {
		String str = "NewUser[";
		// The user toString masks the password, so logging this does not print it.
		str+= (newuser!=null ? newuser : "");
		str+= super.toString();
		str+= "]";
		return str;
	}



	/**
	 * @return the hactar UserInfo message
	 */
	public UserInfoMsg getNewUser() {
		return newuser;
	}

	/**
	 * @param pNewuser the hactar UserInfo message to set
	 */
	public void setNewUser(UserInfoMsg pNewuser) {
		this.newuser = pNewuser;
	}


}
