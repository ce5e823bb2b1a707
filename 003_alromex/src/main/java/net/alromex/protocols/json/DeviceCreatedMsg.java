package net.alromex.protocols.json;

/**
 * The device that the server created for this client: its id and name.
 */
public class DeviceCreatedMsg {
// ************** Instance Variables **************
	private String id;
	private String name;

// ************** Methods **************
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// A field that was never set prints as the text "null".
		return "Device[id=" + id + ",name=" + name + "]";
	}
}
