package net.alromex.protocols.json;

/**
 * Extends the hello response, so a created device also carries the session plus HTTP status and
 * error.
 */
public class DeviceCreatedResponse extends HelloResponse {
// ************** Instance Variables **************
	private DeviceCreatedMsg newdevice;

// ************** Methods **************
	
	/**
	 * @return the newdevice
	 */
	public DeviceCreatedMsg getNewdevice() {
		return newdevice;
	}
	
	/**
	 * @param pNewdevice the newdevice to set
	 */
	public void setNewdevice(DeviceCreatedMsg pNewdevice) {
		this.newdevice = pNewdevice;
	}

	@Override
	public String toString() {
		// Uses the same "Hello[" prefix as the parent, so log lines do not show which of the two
		// types was printed.
		String str = "Hello[";
		str+= newdevice != null ? newdevice : "";
		str+= super.toString();
		str+= "]";
		return str;
	}
}
