package net.alromex.protocols.json;

/**
 * One catalog entry; id is a long, so values beyond int range are preserved.
 */
public class GameSubsInfoMsg {
// ************** Instance Variables **************
	private long id;
	private String prod;
	private String title;
	private String desc;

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

	/**
	 * @return the prod
	 */
	public String getProd() {
		return prod;
	}

	/**
	 * @param pProd the prod to set
	 */
	public void setProd(String pProd) {
		this.prod = pProd;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param pTitle the title to set
	 */
	public void setTitle(String pTitle) {
		this.title = pTitle;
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

	@Override
	public String toString() {
		String str = "SubscriptionInfo[";
		str+= "id=" + id;
		str+= ",prod=" + prod;
		str+= ",title=" + title;
		str+= ",desc=" + desc;
		str+= "]";
		return str;
	}
}
