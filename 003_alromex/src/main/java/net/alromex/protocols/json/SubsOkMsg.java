package net.alromex.protocols.json;

/**
 * Acknowledgement carrying a stored subscription id.
 */
public class SubsOkMsg {
// ************** Instance Variables **************
	private long id;

// ************** Methods **************

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param pId the id to set
	 */
	public void setId(long pId) {
		this.id = pId;
	}

	@Override
	public String toString() {
		String str = "SubsOk[id=" + id + "]";
		return str;
	}
}
