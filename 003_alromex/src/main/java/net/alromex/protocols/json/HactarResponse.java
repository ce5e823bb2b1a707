package net.alromex.protocols.json;

import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.BoardPosition;

/**
 * Base for server responses: carries the HTTP result code and an optional error.
 */
public class HactarResponse {
// ************** Instance Variables **************
	private int http;
	private ErrorMsg error;
	
// ************** Methods **************
	/**
	 * @return the httpres
	 */
	public int getHttpRes() {
		return http;
	}
	
	/**
	 * @param pHttpRes the httpres to set
	 */
	public void setHttpRes(int pHttpRes) {
		this.http = pHttpRes;
	}
	
	/**
	 * @return the error
	 */
	public ErrorMsg getError() {
		return error;
	}
	
	/**
	 * @param pError the error to set
	 */
	public void setError(ErrorMsg pError) {
		this.error = pError;
	}

	@Override
	public String toString() {
		String str = "Hactar[";
		str+= "http=" + http;
		// The error is appended straight after the code with no separator.
		str+= error != null ? error : "";
		str+= "]";
		return str;
	}
	
	/**
	 * Parses consecutive two-character SGF coordinates on a 19-line board, for example "aabb"
	 * gives two positions.
	 */
	public static Set<BoardPosition> posList(String txt) {
		if (txt==null) return null;
		HashSet<BoardPosition> pos = new HashSet<BoardPosition>();
		// The loop stops before a trailing odd character, so "aab" yields only the position for
		// "aa".
		for (int ct=0; ct<txt.length()-1; ct+=2) {
			pos.add(BoardPosition.getSGFPosition(txt.substring(ct, ct+2), 19));
		}
		return pos;
	}
}
