/*
 * Reply that carries the list of games offered to a session, on top of the fields inherited from
 * HactarResponse; the list is stored and returned as given, with no copy.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

/**
 * List of all available games to given session.
 */
public class CatalogResponse extends HactarResponse {
	private List<GameSubsInfoMsg> gamecatalog;

	public List<GameSubsInfoMsg> getGameCatalog() {
		return gamecatalog;
	}

	public void setGameCatalog(List<GameSubsInfoMsg> subs) {
		gamecatalog = subs;
	}

	@Override
	public String toString() {
		// A null catalog prints as empty text between the brackets rather than as "null".
		return "Catalog[gamecatalog=[" + (gamecatalog != null ? gamecatalog : "") + "],"
				+ super.toString() + "]";
	}
}
