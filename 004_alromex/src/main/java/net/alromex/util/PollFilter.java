/*
 * Input stream wrapper that polls available() instead of blocking: each read waits until the
 * underlying stream reports data, then reads. Multi-byte reads are capped at the available count,
 * so the call returns without waiting further.
 */
package net.alromex.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PollFilter extends FilterInputStream {
    private InputStream input;

    public PollFilter(InputStream inStream) {
        super(inStream);
        input = inStream;
    }

    /**
     * Sleeps 20 ms once, then 200 ms per check. An interrupt ends the wait silently, and the read
     * goes ahead.
     */
    private void waitForData() throws IOException {
        try {
            if (input.available() == 0)
                Thread.sleep(20);
            while (input.available() == 0)
                Thread.sleep(200);
        } catch (InterruptedException e) {}
    }

    @Override
    public int read() throws IOException {
        waitForData();
        int ch = input.read();
        return ch; 
    }

    @Override
    public int read(byte[] values) throws IOException {
      return read(values, 0, values.length);
    }
  
    @Override
    public int read(byte[] values, int start, int len) throws IOException {
        waitForData();
        len = Math.min(len, input.available());
        return super.read(values, start, len);
    }
}
