package alromex.export.ps.tiff;

/**
 * Encoding parameters for TIFFImageEncoder. Of the TIFF compressions only none and PackBits are
 * written.
 */
public class TIFFEncodeParam {

    /** No compression. */
    public static final int COMPRESSION_NONE = 1;

    /** Byte-oriented run-length compression (PackBits). */
    public static final int COMPRESSION_PACKBITS = 32773;

    /**
     * Uncompressed unless set otherwise.
     */
    private int compression = COMPRESSION_NONE;

    public TIFFEncodeParam() {
    }

    public int getCompression() {
        return compression;
    }

    /**
     * @param compression COMPRESSION_NONE or COMPRESSION_PACKBITS; other values throw.
     */
    public void setCompression(int compression) {
        // Only the two compressions the encoder can write are accepted.
        if (compression != COMPRESSION_NONE && compression != COMPRESSION_PACKBITS) {
            throw new IllegalArgumentException("Unsupported TIFF compression " + compression);
        }
        this.compression = compression;
    }
}
