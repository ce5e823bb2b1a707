package net.alromex.protocols.json;

/**
 * Login result with user id and nick; id defaults to 0 if omitted.
 */
public class LoginMsg {
// ************** Instance Variables **************
	private String res;
	private int id;
	private String nick;
	
// ************** Methods **************
	/**
	 * @return the res
	 */
	public String getRes() {
		return res;
	}
	
	/**
	 * @param pRes the res to set
	 */
	public void setRes(String pRes) {
		this.res = pRes;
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
	
	@Override
	public String toString() {
		String str = "Login[";
		str+= "res=" + getRes();
		str+= ",id=" + getId();
		str+= ",nick=" + getNick();
		str+= "]";
		return str;
	}


}
