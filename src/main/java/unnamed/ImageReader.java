package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Sequential (baseline) Huffman JPEG decoder in plain CLDC Java, for phones whose own image
 * decoder cannot read JPEG. Grey and YCbCr images with any sampling factors and restart markers
 * are read; progressive, arithmetic, lossless and 12-bit files are refused with an IOException.
 */
public final class ImageReader {
    public DecodeOptions options;

    private static final int[] ZIGZAG = {
        0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
    };
    /**
     * COS[u * 8 + x] = C(u) * cos((2x + 1) * u * pi / 16) * 4096, with C(0) = 1 / sqrt(2).
     */
    private static final int[] COS = new int[64];

    static {
        for (int u = 0; u < 8; u++) {
            for (int x = 0; x < 8; x++) {
                double c = Math.cos((2 * x + 1) * u * Math.PI / 16);
                if (u == 0) {
                    c = c / Math.sqrt(2);
                }
                COS[u * 8 + x] = (int) Math.floor(c * 4096 + 0.5);
            }
        }
    }

    private InputStream in;
    private int remaining;
    private final int[][] quant = new int[4][];
    private final Huffman[] dcTables = new Huffman[4];
    private final Huffman[] acTables = new Huffman[4];
    private Component[] components;
    private int width;
    private int height;
    private int maxH;
    private int maxV;
    private int mcusX;
    private int mcusY;
    private int restartInterval;
    private int pendingMarker;
    private int bitBuffer;
    private int bitCount;

    /**
     * Reads one JPEG file from the stream; length is the number of bytes it may read, or -1 to
     * read until the end of the image.
     */
    public final Image read(InputStream input, int length) throws IOException {
        in = input;
        remaining = length;
        if (readByte() != 0xFF || readByte() != 0xD8) {
            throw new IOException("Not a JPEG file");
        }
        boolean scanned = false;
        while (true) {
            int marker = nextMarker();
            if (marker == 0xD9) {
                break;
            }
            switch (marker) {
                case 0xC0:
                case 0xC1:
                    readFrame();
                    break;
                case 0xC4:
                    readHuffmanTables();
                    break;
                case 0xDB:
                    readQuantTables();
                    break;
                case 0xDD:
                    readWord();
                    restartInterval = readWord();
                    break;
                case 0xDA:
                    readScan();
                    scanned = true;
                    break;
                default:
                    if (marker >= 0xC2 && marker <= 0xCF) {
                        throw new IOException("Unsupported JPEG type " + Integer.toHexString(marker));
                    }
                    if (marker < 0xD0 || marker > 0xD8) {
                        skip(readWord() - 2);
                    }
            }
        }
        if (!scanned) {
            throw new IOException("JPEG without image data");
        }
        return Image.createRGBImage(toRgb(), width, height, false);
    }

    private int readByte() throws IOException {
        if (remaining == 0) {
            throw new EOFException();
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        if (remaining > 0) {
            remaining--;
        }
        return b;
    }

    private int readWord() throws IOException {
        return (readByte() << 8) | readByte();
    }

    private void skip(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            readByte();
        }
    }

    private int nextMarker() throws IOException {
        if (pendingMarker != 0) {
            int marker = pendingMarker;
            pendingMarker = 0;
            return marker;
        }
        int b = readByte();
        while (b != 0xFF) {
            b = readByte();
        }
        while (b == 0xFF) {
            b = readByte();
        }
        return b;
    }

    private void readFrame() throws IOException {
        readWord();
        if (readByte() != 8) {
            throw new IOException("Only 8-bit JPEG is supported");
        }
        height = readWord();
        width = readWord();
        int count = readByte();
        if (width <= 0 || height <= 0 || (count != 1 && count != 3)) {
            throw new IOException("Unsupported JPEG frame");
        }
        components = new Component[count];
        maxH = 1;
        maxV = 1;
        for (int i = 0; i < count; i++) {
            Component c = new Component();
            c.id = readByte();
            int sampling = readByte();
            c.h = Math.max(1, sampling >> 4);
            c.v = Math.max(1, sampling & 15);
            c.tq = readByte() & 3;
            maxH = Math.max(maxH, c.h);
            maxV = Math.max(maxV, c.v);
            components[i] = c;
        }
        mcusX = (width + 8 * maxH - 1) / (8 * maxH);
        mcusY = (height + 8 * maxV - 1) / (8 * maxV);
        for (int i = 0; i < count; i++) {
            Component c = components[i];
            c.blocksPerLine = mcusX * c.h;
            c.blocksPerColumn = mcusY * c.v;
            c.stride = c.blocksPerLine * 8;
            c.pixels = new byte[c.stride * c.blocksPerColumn * 8];
        }
    }

    private void readQuantTables() throws IOException {
        int length = readWord() - 2;
        while (length > 0) {
            int info = readByte();
            boolean wide = (info >> 4) != 0;
            int[] table = new int[64];
            for (int k = 0; k < 64; k++) {
                table[k] = wide ? readWord() : readByte();
            }
            quant[info & 3] = table;
            length -= 1 + (wide ? 128 : 64);
        }
    }

    private void readHuffmanTables() throws IOException {
        int length = readWord() - 2;
        while (length > 0) {
            int info = readByte();
            int[] counts = new int[17];
            int total = 0;
            for (int l = 1; l <= 16; l++) {
                counts[l] = readByte();
                total += counts[l];
            }
            int[] values = new int[total];
            for (int i = 0; i < total; i++) {
                values[i] = readByte();
            }
            Huffman table = new Huffman(counts, values);
            if ((info >> 4) == 0) {
                dcTables[info & 3] = table;
            } else {
                acTables[info & 3] = table;
            }
            length -= 17 + total;
        }
    }

    private void readScan() throws IOException {
        if (components == null) {
            throw new IOException("JPEG scan before frame");
        }
        readWord();
        int count = readByte();
        Component[] scan = new Component[count];
        for (int i = 0; i < count; i++) {
            int id = readByte();
            int tables = readByte();
            for (int j = 0; j < components.length; j++) {
                if (components[j].id == id) {
                    scan[i] = components[j];
                }
            }
            if (scan[i] == null) {
                throw new IOException("JPEG scan of an unknown component");
            }
            scan[i].dc = dcTables[tables >> 4];
            scan[i].ac = acTables[tables & 15];
            scan[i].q = quant[scan[i].tq];
            if (scan[i].dc == null || scan[i].ac == null || scan[i].q == null) {
                throw new IOException("JPEG table missing");
            }
            scan[i].prediction = 0;
        }
        skip(3);
        bitCount = 0;
        int[] block = new int[64];
        int mcu = 0;
        if (count == 1) {
            // A single-component scan codes the component's own blocks, one block per MCU.
            Component c = scan[0];
            int blocksX = ((width * c.h + maxH - 1) / maxH + 7) / 8;
            int blocksY = ((height * c.v + maxV - 1) / maxV + 7) / 8;
            for (int by = 0; by < blocksY; by++) {
                for (int bx = 0; bx < blocksX; bx++) {
                    restartIfDue(scan, mcu++);
                    decodeBlock(c, block);
                    storeBlock(c, block, bx, by);
                }
            }
        } else {
            for (int my = 0; my < mcusY; my++) {
                for (int mx = 0; mx < mcusX; mx++) {
                    restartIfDue(scan, mcu++);
                    for (int i = 0; i < count; i++) {
                        Component c = scan[i];
                        for (int v = 0; v < c.v; v++) {
                            for (int h = 0; h < c.h; h++) {
                                decodeBlock(c, block);
                                storeBlock(c, block, mx * c.h + h, my * c.v + v);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * At every restart interval the bit buffer is dropped, the RSTn marker is passed and the DC
     * predictions start again from zero.
     */
    private void restartIfDue(Component[] scan, int mcu) throws IOException {
        if (restartInterval <= 0 || mcu == 0 || mcu % restartInterval != 0) {
            return;
        }
        bitCount = 0;
        if (pendingMarker >= 0xD0 && pendingMarker <= 0xD7) {
            pendingMarker = 0;
        } else if (pendingMarker == 0) {
            int marker = nextMarker();
            if (marker < 0xD0 || marker > 0xD7) {
                pendingMarker = marker;
            }
        }
        for (int i = 0; i < scan.length; i++) {
            scan[i].prediction = 0;
        }
    }

    private int nextScanByte() throws IOException {
        if (pendingMarker != 0) {
            return 0;
        }
        int b = readByte();
        if (b != 0xFF) {
            return b;
        }
        int next = readByte();
        while (next == 0xFF) {
            next = readByte();
        }
        if (next == 0) {
            return 0xFF;
        }
        pendingMarker = next;
        return 0;
    }

    private int readBit() throws IOException {
        if (bitCount == 0) {
            bitBuffer = nextScanByte();
            bitCount = 8;
        }
        bitCount--;
        return (bitBuffer >> bitCount) & 1;
    }

    private int receive(int bits) throws IOException {
        int value = 0;
        for (int i = 0; i < bits; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }

    private static int extend(int value, int bits) {
        return value < (1 << (bits - 1)) ? value - (1 << bits) + 1 : value;
    }

    private int decodeSymbol(Huffman table) throws IOException {
        int code = readBit();
        int length = 1;
        while (code > table.maxCode[length]) {
            code = (code << 1) | readBit();
            length++;
            if (length > 16) {
                throw new IOException("Bad JPEG Huffman code");
            }
        }
        return table.values[table.valuePointer[length] + code - table.minCode[length]];
    }

    private void decodeBlock(Component c, int[] block) throws IOException {
        for (int i = 0; i < 64; i++) {
            block[i] = 0;
        }
        int bits = decodeSymbol(c.dc);
        c.prediction += bits == 0 ? 0 : extend(receive(bits), bits);
        block[0] = c.prediction * c.q[0];
        int k = 1;
        while (k < 64) {
            int rs = decodeSymbol(c.ac);
            int size = rs & 15;
            int run = rs >> 4;
            if (size == 0) {
                if (run != 15) {
                    break;
                }
                k += 16;
                continue;
            }
            k += run;
            if (k > 63) {
                break;
            }
            block[ZIGZAG[k]] = extend(receive(size), size) * c.q[k];
            k++;
        }
    }

    /**
     * Inverse DCT of the block (rows, then columns) into the component's sample plane.
     */
    private static void storeBlock(Component c, int[] block, int bx, int by) {
        long[] rows = new long[64];
        for (int v = 0; v < 8; v++) {
            for (int x = 0; x < 8; x++) {
                long sum = 0;
                for (int u = 0; u < 8; u++) {
                    int coefficient = block[v * 8 + u];
                    if (coefficient != 0) {
                        sum += (long) coefficient * COS[u * 8 + x];
                    }
                }
                rows[v * 8 + x] = sum;
            }
        }
        int base = by * 8 * c.stride + bx * 8;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                long sum = 0;
                for (int v = 0; v < 8; v++) {
                    sum += rows[v * 8 + x] * COS[v * 8 + y];
                }
                // Both passes scale by 4096 and the transform by 1/4: 2^26 in all.
                int value = (int) ((sum + (1L << 25)) >> 26) + 128;
                c.pixels[base + y * c.stride + x] = (byte) (value < 0 ? 0 : value > 255 ? 255 : value);
            }
        }
    }

    private int[] toRgb() {
        int[] rgb = new int[width * height];
        Component luma = components[0];
        for (int y = 0; y < height; y++) {
            int lumaRow = (y * luma.v / maxV) * luma.stride;
            for (int x = 0; x < width; x++) {
                int l = luma.pixels[lumaRow + x * luma.h / maxH] & 0xFF;
                int r = l;
                int g = l;
                int b = l;
                if (components.length == 3) {
                    Component cbPlane = components[1];
                    Component crPlane = components[2];
                    int cb = (cbPlane.pixels[(y * cbPlane.v / maxV) * cbPlane.stride + x * cbPlane.h / maxH] & 0xFF) - 128;
                    int cr = (crPlane.pixels[(y * crPlane.v / maxV) * crPlane.stride + x * crPlane.h / maxH] & 0xFF) - 128;
                    r = l + ((91881 * cr + 32768) >> 16);
                    g = l - ((22554 * cb + 46802 * cr - 32768) >> 16);
                    b = l + ((116130 * cb + 32768) >> 16);
                    r = r < 0 ? 0 : r > 255 ? 255 : r;
                    g = g < 0 ? 0 : g > 255 ? 255 : g;
                    b = b < 0 ? 0 : b > 255 ? 255 : b;
                }
                rgb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return rgb;
    }

    private static final class Component {
        int id;
        int h;
        int v;
        int tq;
        int blocksPerLine;
        int blocksPerColumn;
        int stride;
        byte[] pixels;
        Huffman dc;
        Huffman ac;
        int[] q;
        int prediction;
    }

    /**
     * Canonical Huffman table in the form of the JPEG standard's decoding procedure (F.2.2.3).
     */
    private static final class Huffman {
        final int[] maxCode = new int[18];
        final int[] minCode = new int[17];
        final int[] valuePointer = new int[17];
        final int[] values;

        Huffman(int[] counts, int[] values) {
            this.values = values;
            int code = 0;
            int index = 0;
            for (int l = 1; l <= 16; l++) {
                if (counts[l] == 0) {
                    maxCode[l] = -1;
                } else {
                    valuePointer[l] = index;
                    minCode[l] = code;
                    code += counts[l];
                    index += counts[l];
                    maxCode[l] = code - 1;
                }
                code <<= 1;
            }
            maxCode[17] = Integer.MAX_VALUE;
        }
    }
}
