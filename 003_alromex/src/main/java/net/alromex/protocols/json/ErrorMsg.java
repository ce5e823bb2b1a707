package net.alromex.protocols.json;

/**
 * Error details nested inside a response; nro defaults to 0 when absent.
 */
public class ErrorMsg {

// ************** Instance Variables **************
	private int nro;
	private String msg;

// ************** Methods **************
	/**
	 * @return the nro
	 */
	public int getNro() {
		return nro;
	}

	/**
	 * @param pNro the nro to set
	 */
	public void setNro(int pNro) {
		this.nro = pNro;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * @param pMsg the msg to set
	 */
	public void setMsg(String pMsg) {
		this.msg = pMsg;
	}

	@Override
	public String toString() {
		String str = "Error[";
		str+= "nro=" + nro;
		str+= ",msg=" + msg;
		str+= "]";
		return str;
	}
	


}
