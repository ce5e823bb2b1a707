package net.alromex.protocols.json;

/**
 * Response to the hello exchange, holding the session.
 */
public class HelloResponse extends HactarResponse {
// ************** Instance Variables **************
	private SessionMsg session;

// ************** Methods **************

	/**
	 * @return the session
	 */
	public SessionMsg getSession() {
		return session;
	}

	/**
	 * @param pSession the session to set
	 */
	public void setSession(SessionMsg pSession) {
		this.session = pSession;
	}
	
	
	@Override
	public String toString() {
		String str = "Hello[";
		str+= (session!=null ? session : "");
		str+= super.toString();
		str+= "]";
		return str;
	}

	
}
