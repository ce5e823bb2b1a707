package net.alromex.protocols.json;

/**
 * Session carrying the server session id under the JSON key id.
 */
public class SessionMsg {
// ************** Instance Variables **************
	private String id;

// ************** Methods **************
	/**
	 * @return the hsid
	 */
	public String getHsid() {
		return id;
	}
	
	/**
	 * @param hsid the hsid to set
	 */
	public void setHsid(String hsid) {
		this.id = hsid;
	}
	
	@Override
	public String toString() {
		String str = "Session[";
		str+= "id=" +id;
		str+= "]";
		return str;
	}
	
}
