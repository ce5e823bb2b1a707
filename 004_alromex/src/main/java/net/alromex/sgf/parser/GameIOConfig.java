/*
 * Holds the SGF character set name and the Charset and encoder built from it, plus a flag for
 * writing pass moves as "tt". Only characterSet is serialized; readObject rebuilds the transient
 * charset objects, while useTT comes back false until updateGame runs again. decode treats each
 * char's low 8 bits as one byte and decodes them. encode turns text back into a string that holds
 * one byte value per char. Unknown character set names are logged once per name, across all
 * instances.
 */
package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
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

/**
 * Holds game configuration data required for reading and writing.
 */
public class GameIOConfig implements Serializable
{
    /**
     * Character set name, as represented in SGF file.
     */
    private String characterSet;
    
    /**
     * Set for this character set if available on the current system.
     */
    private transient Charset charset;
    
    /**
     * Encoder for converting strings to bytes in proper character set.
     */
    private transient CharsetEncoder encoder;

    
    /**
     * Built lazily by decode when failCheck is set, so that it reports errors; setCharacterSet
     * clears it.
     */
    private transient CharsetDecoder decoder;
    
    /**
     * Set if we should use "tt" for pass moves on small boards.
     */
    private transient boolean useTT = false;
    
    /**
     * Record all unsupported character sets.
     */
    private static HashSet<String> unsupported = new HashSet<String>();
    
    public GameIOConfig()
    {
        characterSet = "UTF-8";
        updateCharset();
    }
    
    public void updateGame(Game g)
    {
        // All sizes 19 x 19 and smaller encode pass as 'tt'
        useTT = g.getXSize() <= 19 && g.getYSize() <= 19;
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The charset, encoder and decoder are transient, so they must be rebuilt from
        // characterSet after deserialization.
        updateCharset();
    }
    
    private void updateCharset()
    {
        // With a null or empty name, charset stays null: canDecode is false and decode returns its
        // input unchanged.
        if (characterSet == null || characterSet.length() == 0)
            return;
        try
        {
            charset = Charset.forName(characterSet);
            if (charset != null)
                this.encoder = charset.newEncoder();
        }
        catch (IllegalCharsetNameException e)
        {
            SGFUtil.printLog("Cannot interpret character set name: " + characterSet);
        }
        catch (UnsupportedCharsetException e)
        {
            // The set is static and shared, so each bad name is logged only once per run.
            if (!unsupported.contains(characterSet))
            {
                SGFUtil.printLog("Unsupported character set: "
                        + characterSet);
                unsupported.add(characterSet);
            }
        }
    }
    
    public void setCharacterSet(String cSet)
    {
        characterSet = cSet;
        // Clearing the fields first means an invalid new name leaves no stale charset from the
        // previous name.
        charset = null;
        encoder = null;
        decoder = null;
        updateCharset();
    }
    
    public boolean isValidCharacterSet()
    {
        return charset != null;
    }
    
    public boolean canEncode()
    {
        return charset != null && encoder != null;
    }
    
    public boolean canDecode()
    {
        return charset != null;
    }
    
    private String encodeInternal(String val)
    {
        ByteBuffer bb = charset.encode(val);
        StringBuilder sb = new StringBuilder(bb.limit());
        // Each byte is masked to 0-255 and stored as one char; in UTF-8, "é" becomes the two chars
        // 0xC3 and 0xA9.
        for (int ct = 0; ct < bb.limit(); ++ct)
            sb.append((char)(0xff & bb.get(ct)));
        return sb.toString();
    }
    
    public String getCharacterSet()
    {
        return characterSet;
    }
    
    public String decode(String val)
    {
        return decode(val, false);
    }
    
    public String decode(String val, boolean failCheck)
    {
        if (charset == null)
            return val;
        // Prefix a single space, which is stripped again after decoding.
        ByteBuffer bb = ByteBuffer.allocate(val.length() + 1);
        bb.put((byte)' ');
        for (int ct = 0; ct < val.length(); ++ct)
            bb.put((byte)val.charAt(ct));
        // rewind sets the position back to 0; the limit stays at the capacity, which equals the
        // number of bytes written.
        bb.rewind();
        if (!failCheck)
        {
            String res = charset.decode(bb).toString();
            // If only the prefix space was decoded, the empty string is returned.
            if (res.length() > 1)
                return res.substring(1);
            return "";
        }
        else
        {
            if (decoder == null)
            {
                decoder = charset.newDecoder();
                // REPORT makes bad input throw instead of being replaced, so the failCheck path
                // can tell the caller about it.
                decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
                decoder.onMalformedInput(CodingErrorAction.REPORT);
            }
            try
            {
                String res = decoder.decode(bb).toString();
                if (res.length() > 1)
                    return res.substring(1);
                return "";
            }
            catch (CharacterCodingException e)
            {
                // A null result tells the caller that the bytes are not valid in this character
                // set.
                return null;
            }
        }
    }
    
    /**
     * Encode Unicode string.
     * @param val String
     * @return byte-encoded string.
     */
    public String encode(String val)
    {
        if (canEncode())
            return encodeInternal(val);
        // Drop characters that do not fit into a single byte
        boolean needsQuoting = false;
        for (int ct = 0; ct < val.length(); ++ct)
        {
            // Without an encoder, chars at or above 256 are dropped and the rest are kept, so
            // "a€b" becomes "ab".
            if (val.charAt(ct) >= 256)
            {
                needsQuoting = true;
                break;
            }
        }
        if (!needsQuoting)
            return val;
        StringBuilder rval = new StringBuilder(val.length() + 20);
        for (int ct = 0; ct < val.length(); ++ct)
        {
            char ch = val.charAt(ct);
            if (ch < 256)
                rval.append(ch);
        }
        return rval.toString();
    }
    
    public boolean encodePassTT()
    {
        // This reflects the last call to updateGame and stays false before any such call.
        return useTT;
    }
}
