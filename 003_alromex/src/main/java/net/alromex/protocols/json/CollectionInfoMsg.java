package net.alromex.protocols.json;

/**
 * Describes one collection; field names match the JSON keys, so renaming a field changes the wire
 * format.
 */
public class CollectionInfoMsg {
// ************** Instance Variables **************
	private String id;
	/**
	 * Numeric fields default to 0 when the JSON omits them, so 0 cannot be told apart from absent.
	 */
	private int visib;
	private int levels;
	private String desc;
	private String icon;

// ************** Methods **************
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param pId the id to set
	 */
	public void setId(String pId) {
		this.id = pId;
	}
	
	/**
	 * @return the visib
	 */
	public int getVisib() {
		return visib;
	}

	/**
	 * @param pVisib the visib to set
	 */
	public void setVisib(int pVisib) {
		this.visib = pVisib;
	}
	
	/**
	 * @return the levels
	 */
	public int getLevels() {
		return levels;
	}

	/**
	 * @param pLevels the levels to set
	 */
	public void setLevels(int pLevels) {
		this.levels = pLevels;
	}
	
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param pDesc the desc to set
	 */
	public void setDesc(String pDesc) {
		this.desc = pDesc;
	}
	
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param pIcon the icon to set
	 */
	public void setIcon(String pIcon) {
		this.icon = pIcon;
	}

	/**
	 * Null strings print as the word null here, not as empty text.
	 */
	@Override
	public String toString() {
		String str = "CollectionInfo[";
		str+= "id=" +id;
		str+= ",visib=" +visib;
		str+= ",levels=" +levels;
		str+= ",desc=" +desc;
		str+= ",icon=" +icon;
		str+= "]";
		return str;
	}
	
}
