/*
 * Base of the session and search replies, holding an HTTP result code and an optional error.
 * posList is a static helper that parses a run of two-letter SGF coordinates into a set of
 * positions.
 */
package net.alromex.protocols.json.session;

import java.util.HashSet;
import java.util.Set;

import net.alromex.protocols.json.ErrorMsg;
import net.alromex.sgf.BoardPosition;

public class HactarResponse {
    
	private int http;
	private ErrorMsg error;
	
	public int getHttpRes () {
		return http;
	}
	
	public void setHttpRes (int pHttpRes) {
		this.http = pHttpRes;
	}
	
	public ErrorMsg getError () {
		return error;
	}
	
	public void setError (ErrorMsg pError) {
		this.error = pError;
	}
	
	public String toString () {
	    // The error text follows the code directly, with no separator.
	    return "Hactar[http=" + http + (error != null ? error : "") + "]";
	}
	
	/**
	 * Reads the text two characters at a time, each pair taken on a 19-line board. A trailing odd
	 * character is skipped and duplicates collapse into one entry. Null gives null and an empty
	 * string gives an empty set; "aabb" yields two positions.
	 */
	public static Set<BoardPosition> posList (String txt) {
        if (txt == null) {
            return null;
        }    
        HashSet<BoardPosition> pos = new HashSet<BoardPosition>();
        for (int ct = 0; ct < txt.length()-1; ct+=2) {
            pos.add(BoardPosition.getSGFPosition(txt.substring(ct, ct+2), 19));     
        }
        return pos;
    }

}
