package net.alromex.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream implementation whose purpose is to assure that a caller of read()
 * doesn't get more than a certain number of bytes.
 */
public class SizeLimitedInputStream extends InputStream
{
	/**
	 * Holding space for wrapped original InputStream that we limit
	 */
	protected InputStream in;
	/**
	 * Maximum read permitted
	 */
	protected long maxRead = 0;
	/**
	 * Total bytes read thus far
	 */
	protected long bytesRead = 0;
	/**
	 * Amount read since last mark set
	 */
	protected long sinceMarkRead = 0;
	/**
	 * Mark limit, if we've set a mark since the top
	 */
	protected long markReadLimit = -1;
	/**
	 * Construct the object
	 * @param is Wrapped source inputstream - should already be open
	 * @param max Maximum bytes to read.
	 */
	public SizeLimitedInputStream(InputStream is, long max)
	{
		in = is;
		// A zero or negative max makes every read report end of stream at once.
		maxRead = max;
	}
	@Override
	public int read() throws IOException{
		if(bytesRead >= maxRead) {
			return -1;  // Simulate EOF.
		}
		int b = in.read();
		// End of stream from the source does not count toward the limit.
		if(b != -1) {
			bytesRead += 1;
			sinceMarkRead += 1;
		}
		return b;
	}
	/**
	 * Get the amount of bytes we still can expect to read from the source
	 * @return Remaining bytes we can read from source InputStream
	 */
	private long getBytesLeft() {
		return maxRead-bytesRead;
	}
	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if(bytesRead >= maxRead) {
			return -1;  // Simulate EOF.
		}
		long bytesLeft = getBytesLeft();
		if(len > bytesLeft) {
			// Caps the request at what remains; the cast is safe because bytesLeft is below len
			// here.
			len = (int)bytesLeft;
		}
		int readLen = in.read(b, off, len);
		if(readLen != -1) {
			bytesRead += readLen;
			sinceMarkRead += readLen;
		}
		return readLen;
	}
	@Override
	public int available() throws IOException {
		int available = in.available();
		long bytesLeft = getBytesLeft();
		// Never reports more than the limit still allows, even when the source has more buffered.
		if(available > bytesLeft) {
			available = (int)bytesLeft;
		}
		return available;
	}
	@Override
	public void close() throws IOException {
		in.close();
	}
	@Override
	public void mark(int readlimit) {
		if(in.markSupported()) {
			// Mark is recorded only when the source supports it; otherwise it does nothing.
			markReadLimit = readlimit;
			sinceMarkRead = 0;
			in.mark(readlimit);
		}
	}
	@Override
	public void reset() throws IOException {
		// Rewinds the count only while within the mark limit; past it, or with no mark, reset does
		// nothing and the count stays put.
		if(in.markSupported() && (sinceMarkRead <=markReadLimit)) {
			// Gives back the bytes read since the mark so they can be read again without using up
			// the limit.
			bytesRead -= sinceMarkRead;
			in.reset();
			sinceMarkRead = 0;
		}
	}
	@Override
	public boolean markSupported() {
		return in.markSupported();
	}
}
