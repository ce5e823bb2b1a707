package net.alromex.protocols.json.search;

import net.alromex.protocols.json.session.HactarResponse;

/**
 * Game reading response contains sgf game file.
 */
public class GameReadResponse extends HactarResponse {
	/**
	 * The whole game file, as SGF text.
	 */
	private String sgf;

	public String getSgf() {
		return sgf;
	}

	public void setSgf(String sgf) {
		this.sgf = sgf;
	}
}
