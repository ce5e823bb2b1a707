package alromex.export.ps.tiff;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a RenderedImage as a single-strip baseline TIFF file (little endian). Images with an
 * IndexColorModel of at most 256 entries become 8-bit palette images, all others 8-bit RGB, with
 * an extra alpha sample when the color model has alpha. Resolution is 72 dpi, so one pixel is one
 * point.
 */
public class TIFFImageEncoder {

    private static final int TYPE_SHORT = 3;
    private static final int TYPE_LONG = 4;
    private static final int TYPE_RATIONAL = 5;

    private final OutputStream output;
    private final TIFFEncodeParam param;

    public TIFFImageEncoder(OutputStream output, TIFFEncodeParam param) {
        this.output = output;
        // Without parameters the image is written uncompressed.
        this.param = (param != null) ? param : new TIFFEncodeParam();
    }

    /**
     * Writes the whole image as one TIFF file to the output stream. The stream is flushed but not
     * closed.
     */
    public void encode(RenderedImage im) throws IOException {
        int width = im.getWidth();
        int height = im.getHeight();
        ColorModel cm = im.getColorModel();
        Raster raster = im.getData();
        int minX = raster.getMinX();
        int minY = raster.getMinY();

        // A map larger than 256 entries does not fit 8-bit indices, so such an image is written as
        // RGB.
        boolean palette = cm instanceof IndexColorModel && ((IndexColorModel) cm).getMapSize() <= 256;
        // Alpha is written only for RGB; a palette image loses any alpha of its map.
        boolean alpha = !palette && cm.hasAlpha();
        int spp = palette ? 1 : (alpha ? 4 : 3);
        int compression = param.getCompression();

        // image data, each row compressed on its own as the TIFF PackBits rules require
        ByteArrayOutputStream data = new ByteArrayOutputStream(width * height * spp / 2 + 100);
        byte[] row = new byte[width * spp];
        Object pixel = null;
        for (int y = 0; y < height; y++) {
            int pos = 0;
            for (int x = 0; x < width; x++) {
                if (palette) {
                    // Band 0 holds the palette index.
                    row[pos++] = (byte) raster.getSample(minX + x, minY + y, 0);
                } else {
                    // The pixel array is reused between calls.
                    pixel = raster.getDataElements(minX + x, minY + y, pixel);
                    // getRGB gives non-premultiplied sRGB, which matches the unassociated alpha of
                    // tag 338.
                    int argb = cm.getRGB(pixel);
                    row[pos++] = (byte) (argb >> 16);
                    row[pos++] = (byte) (argb >> 8);
                    row[pos++] = (byte) argb;
                    if (alpha) {
                        row[pos++] = (byte) (argb >>> 24);
                    }
                }
            }
            if (compression == TIFFEncodeParam.COMPRESSION_PACKBITS) {
                packBits(row, data);
            } else {
                data.write(row, 0, row.length);
            }
        }
        int dataLen = data.size();
        // The IFD has to start on a word boundary.
        int pad = dataLen & 1;
        int ifdOffset = 8 + dataLen + pad;

        // There are always 12 entries, plus ColorMap for palette and ExtraSamples for alpha.
        int entries = 12 + (palette ? 1 : 0) + (alpha ? 1 : 0);
        // The IFD holds a 2-byte count, 12 bytes per entry and a 4-byte next-IFD offset. 12
        // entries at 1010 put the extra values at 1160.
        int extraOffset = ifdOffset + 2 + 12 * entries + 4;
        // values that do not fit into an IFD entry follow the IFD in this order
        int bitsOffset = extraOffset;
        // Three or four BitsPerSample values do not fit the 4-byte value field, while one does.
        if (spp > 2) {
            extraOffset += 2 * spp;
        }
        int xResOffset = extraOffset;
        // Each RATIONAL takes 8 bytes.
        int yResOffset = extraOffset + 8;
        int colorMapOffset = extraOffset + 16;

        ByteArrayOutputStream out = new ByteArrayOutputStream(extraOffset + 16 + 1536);
        // header: byte order "II", magic 42, offset of the first IFD
        out.write('I');
        out.write('I');
        writeShort(out, 42);
        writeInt(out, ifdOffset);
        data.writeTo(out);
        if (pad > 0) {
            out.write(0);
        }

        writeShort(out, entries);
        writeEntry(out, 256, TYPE_LONG, 1, width);            // ImageWidth
        writeEntry(out, 257, TYPE_LONG, 1, height);           // ImageLength
        if (spp > 2) {
            writeEntry(out, 258, TYPE_SHORT, spp, bitsOffset); // BitsPerSample
        } else {
            writeEntry(out, 258, TYPE_SHORT, 1, 8);
        }
        writeEntry(out, 259, TYPE_SHORT, 1, compression);     // Compression
        writeEntry(out, 262, TYPE_SHORT, 1, palette ? 3 : 2); // PhotometricInterpretation
        // The strip starts right after the 8-byte header.
        writeEntry(out, 273, TYPE_LONG, 1, 8);                // StripOffsets
        writeEntry(out, 277, TYPE_SHORT, 1, spp);             // SamplesPerPixel
        // One strip holds all rows.
        writeEntry(out, 278, TYPE_LONG, 1, height);           // RowsPerStrip
        // dataLen is the size after compression, without the pad byte.
        writeEntry(out, 279, TYPE_LONG, 1, dataLen);          // StripByteCounts
        writeEntry(out, 282, TYPE_RATIONAL, 1, xResOffset);   // XResolution
        writeEntry(out, 283, TYPE_RATIONAL, 1, yResOffset);   // YResolution
        writeEntry(out, 296, TYPE_SHORT, 1, 2);               // ResolutionUnit: inch
        if (palette) {
            // The map always has 256 entries per color, 3 * 256 SHORTs.
            writeEntry(out, 320, TYPE_SHORT, 3 * 256, colorMapOffset); // ColorMap
        }
        if (alpha) {
            writeEntry(out, 338, TYPE_SHORT, 1, 2);           // ExtraSamples: unassociated alpha
        }
        writeInt(out, 0);                                     // no further IFD

        if (spp > 2) {
            for (int ct = 0; ct < spp; ct++) {
                writeShort(out, 8);
            }
        }
        // XResolution and YResolution are both 72/1.
        writeInt(out, 72);
        writeInt(out, 1);
        writeInt(out, 72);
        writeInt(out, 1);
        if (palette) {
            IndexColorModel icm = (IndexColorModel) cm;
            int size = icm.getMapSize();
            // all reds, then all greens, then all blues, scaled to 16 bits; unused entries are 0
            for (int comp = 0; comp < 3; comp++) {
                for (int ct = 0; ct < 256; ct++) {
                    int v = 0;
                    if (ct < size) {
                        v = (comp == 0) ? icm.getRed(ct) : (comp == 1) ? icm.getGreen(ct) : icm.getBlue(ct);
                    }
                    // v * 257 maps 255 to 65535 and 0 to 0.
                    writeShort(out, v * 257);
                }
            }
        }
        out.writeTo(output);
        output.flush();
    }

    /**
     * PackBits: a run of 2 to 128 equal bytes becomes (1-n, byte), other bytes are copied in
     * literal blocks of up to 128 after the count n-1.
     */
    private static void packBits(byte[] row, ByteArrayOutputStream out) {
        int n = row.length;
        int i = 0;
        while (i < n) {
            int run = 1;
            // A run stops at 128 bytes, the most one count byte can repeat.
            while (i + run < n && run < 128 && row[i + run] == row[i]) {
                run++;
            }
            if (run >= 2) {
                // A run of 5 writes -4, which write stores as the byte 0xFC.
                out.write(1 - run);
                out.write(row[i]);
                i += run;
            } else {
                int start = i;
                int len = 0;
                // A literal block stops before two equal bytes so they can start a run.
                while (i < n && len < 128 && !(i + 1 < n && row[i] == row[i + 1])) {
                    i++;
                    len++;
                }
                // The count is n-1, from 0 to 127.
                out.write(len - 1);
                out.write(row, start, len);
            }
        }
    }

    /**
     * One IFD entry; a single SHORT value sits in the first two bytes of the value field.
     */
    private static void writeEntry(ByteArrayOutputStream out, int tag, int type, int count, int value) {
        writeShort(out, tag);
        writeShort(out, type);
        writeInt(out, count);
        if (type == TYPE_SHORT && count == 1) {
            writeShort(out, value);
            writeShort(out, 0);
        } else {
            writeInt(out, value);
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        // The low half comes first, as little endian requires.
        writeShort(out, (v >>> 16) & 0xffff);
    }
}
