package net.alromex.protocols.json;

/**
 * Response wrapping the login message.
 */
public class LoginResponse extends HactarResponse {
// ************** Instance Variables **************
	private LoginMsg login;

	
// ************** Methods **************

	/**
	 * @return the hactar Login message
	 */
	public LoginMsg getLogin() {
		return login;
	}


	/**
	 * @param pLogin the hactar Login message to set
	 */
	public void setLogin(LoginMsg pLogin) {
		this.login = pLogin;
	}


	@Override
	public String toString() {
		String str = "Login[";
		// Missing login prints as nothing before the base fields.
		str+= login!=null ? login : "";
		str+= super.toString();
		str+= "]";
		return str;
	}

	
	
}
