/*
 * Holds a URI string and a game number in final fields; each getGameData call builds a new
 * RemoteGameData bound to this identity.
 */
package net.alromex.sgf.search;

import net.alromex.sgf.util.GameIdentity;

public class RemoteGameIdentity extends GameIdentity {
	
	private final String uri;
	protected final int gameNro;
	
	public RemoteGameIdentity( String u, int nro ) {
		uri = u;
		gameNro = nro;
	}

	public String getUri() {
		return uri;
	}

	public int getGameNro() {
		return gameNro;
	}

	@Override
	public RemoteGameData getGameData() {
		return new RemoteGameData( this );
	}
}
