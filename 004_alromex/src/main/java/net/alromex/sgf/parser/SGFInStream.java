/*
 * Adapts an InputStream to a Reader, turning each byte read into one char with no character set
 * decoding. Text is later decoded by GameIOConfig.
 */
package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A Reader which reads bytes and turns each of them into a char.
 */
public class SGFInStream extends Reader
{
    private InputStream input;
    
    public SGFInStream(InputStream in)
    {
        this.input = in;
    }
    
    @Override
    public void close()
        throws IOException
    {
        input.close();
    }

    @Override
    public int read(char[] cbuf, int off, int len)
        throws IOException
    {
        // Bytes are read one at a time until len is reached or the stream ends. At the end of the
        // stream the count read so far is returned, and -1 only if no byte was read.
        for (int ct = 0; ct < len; ++ct)
        {
            int ch = input.read();
            if (ch < 0)
            {
                if (ct == 0)
                    return -1;
                return ct;
            }
            cbuf[off + ct] = (char)(byte)ch;
        }
        return len;
    }

    @Override
    public int read()
        throws IOException
    {
        return input.read();
    }
}
