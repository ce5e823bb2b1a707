package net.alromex.protocols.json;

/**
 * Response to a stored subscription, optionally carrying the stored subscription id.
 */
public class SubsStoredResponse extends HactarResponse {

// ************** Instance Variables **************
	private SubsOkMsg googlesubs;

// ************** Methods **************
	
	/**
	 * @return the googlesubs
	 */
	public SubsOkMsg getGooglesubs() {
		return googlesubs;
	}
	
	/**
	 * @param pGooglesubs the googlesubs to set
	 */
	public void setGooglesubs(SubsOkMsg pGooglesubs) {
		this.googlesubs = pGooglesubs;
	}

	@Override
	public String toString() {
		String str = "SubsStored[";
		// A missing id prints nothing before the base fields.
		str+= (googlesubs!=null ? googlesubs : "");
		str+= super.toString();
		str+= "]";
		return str;
	}
}
