/*
 * Adapts an OutputStream to a Writer, writing only the low 8 bits of each char. Array and string
 * writes are copied through a 16-byte buffer, chunk by chunk. This pairs with GameIOConfig.encode,
 * which already puts one byte value into each char.
 */
package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A Writer which writes the low byte of each char value.
 */
public class SGFOutStream extends Writer
{
    private OutputStream output;
    /**
     * The buffer is reused on every call, so one stream must not be written from two threads at
     * once.
     */
    private byte[] wbuf = new byte[16];
    
    public SGFOutStream(OutputStream out)
    {
        output = out;
    }
    
    @Override
    public void close()
        throws IOException
    {
        output.close();
    }

    @Override
    public void flush()
        throws IOException
    {
        output.flush();
    }
    
    @Override
    public void write(char[] cbuf, int off, int len) throws IOException
    {
        for (int ct = 0; ct < len; ct += wbuf.length)
        {
            // The last chunk may be short: for len 40 the chunks are 16, 16 and 8.
            int blen = (len - ct >= wbuf.length) ? wbuf.length : (len - ct); 
            for (int cc = 0; cc < blen; ++cc)
                wbuf[cc] = (byte)cbuf[off + ct + cc];
            output.write(wbuf, 0, blen);
        }
    }
    
    @Override
    public void write(int c) throws IOException
    {
        // Only the low byte of c is written; for example, 0x141 is written as 0x41.
        output.write(0xff & c);
    }
    
    @Override
    public void write(String str, int off, int len) throws IOException
    {
        for (int ct = 0; ct < len; ct += wbuf.length)
        {
            int blen = (len - ct >= wbuf.length) ? wbuf.length : (len - ct); 
            for (int cc = 0; cc < blen; ++cc)
                wbuf[cc] = (byte)str.charAt(off + ct + cc);
            output.write(wbuf, 0, blen);
        }
    }
}
