/*
 * Reply carrying a session message on top of the base HTTP result and error; toString puts the
 * session before the base text.
 */
package net.alromex.protocols.json.session;

public class HelloResponse extends HactarResponse {
    
	private SessionMsg session;
	
	public SessionMsg getSession () {
		return session;
	}
	
	public void setSession (SessionMsg pSession) {
		this.session = pSession;
	}
	
	public String toString () {
        return "Hello[" + (session != null ? session : "") + super.toString() + "]";
    }
    
}
