package net.alromex.protocols.json;

/**
 * Response returning the updated user record.
 */
public class UpdateUserResponse extends HactarResponse {
	// ************** Instance Variables **************
	private UserInfoMsg updateuser;
	
	
	// ************** Methods **************


	/**
	 * @return the updateuser
	 */
	public UserInfoMsg getUpdateuser() {
		return updateuser;
	}

	/**
	 * @param pUpdateuser the updateuser to set
	 */
	public void setUpdateuser(UserInfoMsg pUpdateuser) {
		this.updateuser = pUpdateuser;
	}

	@Override
	public String toString() {
		String str = "UpdateUser[";
		// The password is masked by the user toString.
		str+= (updateuser!=null ? updateuser : "");
		str+= super.toString();
		str+= "]";
		return str;
	}


}
