/*
 * Adapts a RemoteGameIdentity to GameData by deriving container and file names from its URI
 * string. Both names come from hostpath, and the file, stream and game accessors return null.
 */
package net.alromex.sgf.search;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.alromex.sgf.Game;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

public class RemoteGameData extends GameData {
	
	protected final RemoteGameIdentity ident;
	
	public RemoteGameData( RemoteGameIdentity id ) {
		ident = id;
	}

	@Override
	public GameIdentity getGameIdentity() {
		return ident;
	}

	@Override
	public String getUriString() {
		return ident.getUri();
	}

	// Part of the uri after the second slash
	private String hostpath() {
		int sc = 0;
		String u = ident.getUri();
		for ( int ct = 0; ct < u.length(); ct++ ) {
			if ( u.charAt(ct) == '/' ) {
				if ( ++sc == 2 ) {
					return u.substring( ct + 1 );
				}
			}
		}
		return "";
	}

	@Override
	public String getContainerName() {
		String u = hostpath(); 
		int linx = u.lastIndexOf( "/" );
		// The kept prefix ends with its slash, e.g. "host/dir/"; a slash only at index 0 gives "".
		if ( linx > 0 ) {
			u = u.substring( 0, linx + 1 );
		} else {
			u = "";
		}
		return u;
	}

	@Override
	public String getFileName() {
		String u = hostpath();
		int linx = u.lastIndexOf( "/" );
		// Without any slash, the whole host path is the file name.
		if ( linx >= 0 ) {
			u = u.substring( linx + 1 );
		}
		return u;
	}

	@Override
	public int getGameNro() {
		return ident.getGameNro();
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public InputStream getStream() throws IOException {
		return null;
	}

	@Override
	public Game getSGFGame() {
		return null;
	}

}
