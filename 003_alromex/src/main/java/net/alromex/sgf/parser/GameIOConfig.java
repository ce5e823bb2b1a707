package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashSet;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFUtil;

/** This is used in various parts of the code to configure
 * decoding/encoding of SGF character data.
 * 
 * The 'direct' flag is set by the boolean constructor. When it is
 * true, data is passed through without any mapping by character set.
 * 
 * When no character set encoder is available, characters with codes
 * of 256 or above are left out of the encoded string.
 */
public class GameIOConfig implements Serializable {
	private String characterSet;
	private boolean direct = false;
	private transient Charset charset;
	private transient CharsetEncoder encoder;
	private transient CharsetDecoder decoder;
	private transient boolean useTT = false;
	
	private static final HashSet<String> unsupported = new HashSet<String>();
	
	public GameIOConfig() {
		characterSet = "UTF-8";
		updateCharset();
	}
	
	public GameIOConfig(boolean d) {
		characterSet = "UTF-8";
		updateCharset();
		// Direct mode skips charset mapping, but the charset is still resolved, so canEncode and
		// canDecode still report on UTF-8.
		direct = true;		
	}
	
	public void updateGame(Game g) {
		// Set only for boards no larger than 19 on both sides; it is transient, so after
		// deserialization it stays false until updateGame is called again.
		useTT = g.getXSize() <= 19 && g.getYSize() <= 19;
	}
	
	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The charset objects are transient and must be rebuilt from characterSet after
		// deserialization.
		this.updateCharset();
	}
	
	private void updateCharset() {
		// A null or empty name leaves charset and encoder as they were, so isValidCharacterSet
		// then reports false after setCharacterSet.
		if (characterSet == null || characterSet.length() == 0) return;
		try {
			charset = Charset.forName(characterSet);
			if (charset != null) encoder = charset.newEncoder();
		} catch (IllegalCharsetNameException e) {
			SGFUtil.printLog("Cannot interpret character set name: "+characterSet);
		} catch (UnsupportedCharsetException e) {
			// Each unsupported name is logged once per JVM through the static set, however many
			// configs ask for it.
			if (!unsupported.contains(characterSet)) {
				SGFUtil.printLog("Unsupported character set: "+characterSet);
				unsupported.add(characterSet);
			}
		}
	}
	
	public void setCharacterSet(String cSet) {
		characterSet = cSet;
		charset = null;
		encoder = null;
		decoder = null;
		updateCharset();
	}
	
	public boolean isValidCharacterSet() {
		return charset != null;
	}
	
	public boolean canEncode() {
		return charset != null && encoder != null;
	}
	
	public boolean canDecode() {
		return charset != null;
	}
	
	private String encodeInternal(String val) {
		ByteBuffer bb = charset.encode(val);
		StringBuilder sb = new StringBuilder(bb.limit());
		for (int ct = 0; ct < bb.limit(); ct++) {
			// Every encoded byte is stored as one char from 0 to 255, so the string holds raw
			// bytes; for example "é" in UTF-8 becomes two chars, 0xC3 and 0xA9.
			sb.append((char)(0xFF & bb.get(ct)));
		}
		return sb.toString();
	}
	
	public String getCharacterSet() {
		return characterSet;
	}
	
	/**
	 * Decode the data. This does not guarantee that the returned string
	 * is valid in characterSet of this.
	 * @see decode(String, boolean)
	 * @param val
	 * @return Returned string still in the internal code, can be used for display
	 */
	public String decode(String val) {
		return decode(val, false);
	}
	
	/**
	 * Decode a data string that is assumed to be valid in characterSet of
	 * this. The return value should be in the internal encoding. If 
	 * canDecode() is false or direct is true, the returned string equals
	 * the argument string.
	 * If failCheck is true, the return is null if the string 
	 * is not valid in characterSet.
	 * @param val string to decode
	 * @param failCheck if true, return null for invalid character set data
	 * @return the decoded string, or null if invalid
	 */
	public String decode(String val, boolean failCheck) {
		if (direct || charset == null) return val;
		ByteBuffer bb = ByteBuffer.allocate(val.length()+1);
		// The input chars are taken as bytes, so only their low 8 bits are kept; the extra leading
		// space is decoded and then removed with substring(1).
		bb.put((byte)' '); // leading space, stripped from the decoded result
		for (int ct = 0; ct < val.length(); ct++) {
			bb.put((byte)val.charAt(ct));
		}
		bb.rewind();
		if (!failCheck) {
			String res = charset.decode(bb).toString();
			if (res.length() > 1) return res.substring(1); else return "";
		} else {
			// The strict decoder is made lazily and cached; it reports bad input as an exception,
			// which is turned into a null return.
			if (decoder == null) {
				decoder = charset.newDecoder();
				decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
				decoder.onMalformedInput(CodingErrorAction.REPORT);
			}
			try {
				CharBuffer cb = decoder.decode(bb);
				String res = cb.toString();
				if (res.length() > 1) return res.substring(1); else return "";
			} catch (CharacterCodingException e) {
				return null;
			}
		}
	}
	
	/**
	 * Return the value to be written to the SGF target.
	 * @param val
	 * @return the encoded value
	 */
	public String encode(String val) {
		if (direct) return val;
		if (canEncode()) {
			return this.encodeInternal(val);
		}
		boolean needsQuoting = false;
		for (int ct = 0; ct < val.length(); ct++) {
			// Only used when there is no encoder: chars of 256 and above are dropped, and the
			// string is returned unchanged when it has none.
			if (val.charAt(ct) >= 256) {
				needsQuoting = true;
				break;
			}
		}
		if (!needsQuoting) return val;
		
		StringBuilder rval = new StringBuilder(val.length() + 20);
		for (int ct = 0; ct < val.length(); ct++) {
			char ch = val.charAt(ct);
			if (ch < 256) {
				rval.append(ch);
			} 
		}
		return rval.toString();
	}

	public boolean encodePassTT() {
		return useTT;
	}
}
