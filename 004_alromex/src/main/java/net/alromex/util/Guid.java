/*
 * Represents a 128-bit identifier as two longs, with random version-4 generation, parsing from hex
 * text and formatting in the 8-4-4-4-12 dash layout. parse skips every non-hex character, so
 * toString output parses back to an equal value. The no-argument constructor makes the all-zero
 * value, which isDefined reports as undefined.
 */
package net.alromex.util;

import java.io.Serializable;
import java.util.Random;

public class Guid implements Serializable {
	private final long high;
	private final long low;

	private Guid(long high, long low) {
		this.high = high;
		this.low = low;
	}

	public Guid() {
		high = 0;
		low = 0;
	}

    public static Guid getNewRandom() {
        Random r = StaticUtils.getSecureRandom();
        long high = r.nextLong();
        long low = r.nextLong();
        // Sets bits 12-15 of high to 0100 (version 4) and the top two bits of low to 10 (variant),
        // as in RFC 4122 random UUIDs.
        high = (high & ~0xf000L) | 0x4000L;
        low = (low & 0x3fffffffffffffffL) | 0x8000000000000000L;

        return new Guid(high, low);
    }

    public boolean isDefined() {
        return (high != 0) || (low != 0);
     }

	public static Guid parse(String s) {
		long low = 0L;
		long high = 0L;

		int j = 0;
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				low = (low << 4) | (c - '0');
			} else if (c >= 'a' && c <= 'f') {
				low = (low << 4) | (c - 'a' + 10);
			} else if (c == '-') {
				continue;
			} else if (c >= 'A' && c <= 'F') {
				low = (low << 4) | (c - 'A' + 10);
			} else {
				continue;
			}
			// After the 16th hex digit, the accumulated 64 bits move to high and low restarts.
			// Digits past the 32nd keep shifting low and drop its oldest bits.
			if (j++ == 15) {
				high = low;
				low = 0L;
			}
		}

		return new Guid(high, low);
	}

	/**
	 * Writes the low bytes*8 bits of x as 2*bytes hex digits, high nibble first, then appends txt.
	 * For example, bytes 2 writes bits 15..0 as four digits.
	 */
	private void appendHex(StringBuilder buff, long x, int bytes, String txt) {
		for (int i = bytes * 8 - 4; i >= 0; i -= 8) {
            buff.append(Integer.toHexString((int) (x >> i) & 0x0f)).append(Integer.toHexString((int) (x >> (i - 4)) & 0x0f));
		}
		buff.append(txt);
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder(36);
		appendHex(buff, high >> 32, 4, "-");
		appendHex(buff, high >> 16, 2, "-");
		appendHex(buff, high, 2, "-");
		appendHex(buff, low >> 48, 2, "-");
		appendHex(buff, low, 6, "");
		return buff.toString();
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof Guid)) {
			return false;
		}
		Guid v = (Guid) other;
		if (high != v.high) {
			return false;
		}
		return low == v.low;
	}

	@Override
	public int hashCode() {
		// Folds both halves of each long together so all 128 bits affect the hash.
		return (int) ((high >>> 32) ^ high ^ (low >>> 32) ^ low);
	}

    public byte[] getBytes()  {
        byte[] buff = new byte[16];

        for (int i = 0; i < 8; i++) {
            buff[i] = (byte) ((high >> (8 * (7 - i))) & 0xffL);
            buff[8 + i] = (byte) ((low >> (8 * (7 - i))) & 0xffL);
        }

        return buff;
    }
}
