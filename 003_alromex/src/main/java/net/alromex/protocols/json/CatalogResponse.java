/*
 * Carries a game catalog list alongside the http code and error inherited from HactarResponse, and
 * toString puts the parent's text inside its own brackets.
 */
package net.alromex.protocols.json;

import java.util.List;

public class CatalogResponse extends HactarResponse {
// ************** Instance Variables **************
	private List<GameSubsInfoMsg> gamecatalog;

// ************** Methods **************
	/**
	 * @return the gamecatalog
	 */
	public List<GameSubsInfoMsg> getGameCatalog() {
		return gamecatalog;
	}
	
	/**
	 * @param pGamecatalog the gamecatalog to set
	 */
	public void setGameCatalog(List<GameSubsInfoMsg> pGamecatalog) {
		this.gamecatalog = pGamecatalog;
	}

	@Override
	public String toString() {
		String str = "Catalog[gamecatalog=[";
		// A null catalog prints as empty brackets rather than the word null.
		str+= gamecatalog != null ? gamecatalog : "";
		str+= "]";
		str+= "," + super.toString();
		str+= "]";
		return str;
	}
}
