package net.alromex.protocols.json;

/**
 * User account fields exchanged with the server, including the password in plain form.
 */
public class UserInfoMsg {
// ************** Instance Variables **************
	private int id;				// id
	private String name;		// name
	private String pw;			// password
	private String nick;		// nickname
	private String mail;		// e-mail
	
// ************** Methods **************

	@Override
	public String toString() {
		String str = "UserInfo[";
		str+= "id="+id;
		str+= ",name=" +name;
		str+= ",nick=" +nick;
		str+= ",mail=" +mail;
		// Prints *** when a password is set and null otherwise, so the password itself never
		// reaches logs through this method.
		str+= ",pw=" + (pw != null ? "***" : null);	// password masked
		str+= "]";
		return str;
	}


	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}


	/**
	 * @param pId the id to set
	 */
	public void setId(int pId) {
		this.id = pId;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param pName the name to set
	 */
	public void setName(String pName) {
		this.name = pName;
	}


	/**
	 * @return the pw
	 */
	public String getPw() {
		return pw;
	}


	/**
	 * @param pPw the pw to set
	 */
	public void setPw(String pPw) {
		this.pw = pPw;
	}


	/**
	 * @return the nick
	 */
	public String getNick() {
		return nick;
	}


	/**
	 * @param pNick the nick to set
	 */
	public void setNick(String pNick) {
		this.nick = pNick;
	}


	/**
	 * @return the mail
	 */
	public String getMail() {
		return mail;
	}


	/**
	 * @param pMail the mail to set
	 */
	public void setMail(String pMail) {
		this.mail = pMail;
	}
}
