package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Inflates a gzip (RFC 1952) stream whole on creation; available() is what is left of the result. */
public final class GzipInputStream extends InputStream {
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    private static final int[] CODE_LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private InputStream in;
    private int bitBuffer;
    private int bitCount;
    private byte[] output = new byte[4096];
    private int outputLength;
    private int position;

    public GzipInputStream(InputStream in) throws IOException {
        this.in = in;
        readHeader();
        inflate();
        // CRC32 and ISIZE of the uncompressed data
        for (int i = 0; i < 8; i++) {
            readByte();
        }
    }

    public final int available() {
        return this.outputLength - this.position;
    }

    public final int read() {
        if (this.position >= this.outputLength) {
            return -1;
        }
        return this.output[this.position++] & 0xff;
    }

    public final int read(byte[] buffer, int offset, int length) {
        int left = this.outputLength - this.position;
        if (left <= 0) {
            return length == 0 ? 0 : -1;
        }
        if (length > left) {
            length = left;
        }
        System.arraycopy(this.output, this.position, buffer, offset, length);
        this.position += length;
        return length;
    }

    public final long skip(long n) {
        int count = (int) Math.min(n, this.outputLength - this.position);
        if (count <= 0) {
            return 0;
        }
        this.position += count;
        return count;
    }

    private int readByte() throws IOException {
        int b = this.in.read();
        if (b < 0) {
            throw new EOFException("gzip");
        }
        return b;
    }

    private void readHeader() throws IOException {
        if (readByte() != 0x1f || readByte() != 0x8b || readByte() != 8) {
            throw new IOException("Not gzip");
        }
        int flags = readByte();
        for (int i = 0; i < 6; i++) {
            readByte(); // MTIME, XFL, OS
        }
        if ((flags & 4) != 0) { // FEXTRA
            int length = readByte() | (readByte() << 8);
            for (int i = 0; i < length; i++) {
                readByte();
            }
        }
        if ((flags & 8) != 0) { // FNAME
            while (readByte() != 0) {
            }
        }
        if ((flags & 16) != 0) { // FCOMMENT
            while (readByte() != 0) {
            }
        }
        if ((flags & 2) != 0) { // FHCRC
            readByte();
            readByte();
        }
    }

    private int bits(int need) throws IOException {
        while (this.bitCount < need) {
            this.bitBuffer |= readByte() << this.bitCount;
            this.bitCount += 8;
        }
        int value = this.bitBuffer & ((1 << need) - 1);
        this.bitBuffer >>>= need;
        this.bitCount -= need;
        return value;
    }

    private void put(int b) {
        if (this.outputLength == this.output.length) {
            byte[] bigger = new byte[this.output.length * 2];
            System.arraycopy(this.output, 0, bigger, 0, this.outputLength);
            this.output = bigger;
        }
        this.output[this.outputLength++] = (byte) b;
    }

    private void inflate() throws IOException {
        boolean last;
        do {
            last = bits(1) == 1;
            int type = bits(2);
            if (type == 0) {
                storedBlock();
            } else if (type == 1) {
                short[][] fixed = fixedTables();
                codesBlock(fixed[0], fixed[1], fixed[2], fixed[3]);
            } else if (type == 2) {
                dynamicBlock();
            } else {
                throw new IOException("Bad deflate block");
            }
        } while (!last);
    }

    private void storedBlock() throws IOException {
        this.bitBuffer = 0;
        this.bitCount = 0;
        int length = readByte() | (readByte() << 8);
        int check = readByte() | (readByte() << 8);
        if (length != (~check & 0xffff)) {
            throw new IOException("Bad stored block");
        }
        for (int i = 0; i < length; i++) {
            put(readByte());
        }
    }

    /** Canonical Huffman table as counts per length and symbols sorted by code. */
    private static short[][] buildTable(int[] lengths, int offset, int n) {
        short[] count = new short[16];
        short[] symbol = new short[n];
        for (int i = 0; i < n; i++) {
            count[lengths[offset + i]]++;
        }
        short[] offs = new short[16];
        for (int len = 1; len < 16; len++) {
            offs[len] = (short) (offs[len - 1] + count[len - 1]);
        }
        offs[0] = 0;
        // symbols of length 0 are not coded: start the order after them
        int zeros = count[0];
        for (int len = 1; len < 16; len++) {
            offs[len] -= zeros;
        }
        for (int i = 0; i < n; i++) {
            int len = lengths[offset + i];
            if (len != 0) {
                symbol[offs[len]++] = (short) i;
            }
        }
        return new short[][]{count, symbol};
    }

    private int decode(short[] count, short[] symbol) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int c = count[len];
            if (code - c < first) {
                return symbol[index + (code - first)];
            }
            index += c;
            first += c;
            first <<= 1;
            code <<= 1;
        }
        throw new IOException("Bad Huffman code");
    }

    private static short[][] fixedTables() {
        int[] lengths = new int[288 + 30];
        for (int i = 0; i < 144; i++) {
            lengths[i] = 8;
        }
        for (int i = 144; i < 256; i++) {
            lengths[i] = 9;
        }
        for (int i = 256; i < 280; i++) {
            lengths[i] = 7;
        }
        for (int i = 280; i < 288; i++) {
            lengths[i] = 8;
        }
        for (int i = 288; i < 318; i++) {
            lengths[i] = 5;
        }
        short[][] lit = buildTable(lengths, 0, 288);
        short[][] dist = buildTable(lengths, 288, 30);
        return new short[][]{lit[0], lit[1], dist[0], dist[1]};
    }

    private void dynamicBlock() throws IOException {
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        int[] lengths = new int[320];
        for (int i = 0; i < ncode; i++) {
            lengths[CODE_LENGTH_ORDER[i]] = bits(3);
        }
        short[][] lencode = buildTable(lengths, 0, 19);
        int[] codeLengths = new int[nlen + ndist];
        int index = 0;
        while (index < nlen + ndist) {
            int sym = decode(lencode[0], lencode[1]);
            if (sym < 16) {
                codeLengths[index++] = sym;
            } else {
                int len = 0;
                int repeat;
                if (sym == 16) {
                    if (index == 0) {
                        throw new IOException("Bad code lengths");
                    }
                    len = codeLengths[index - 1];
                    repeat = 3 + bits(2);
                } else if (sym == 17) {
                    repeat = 3 + bits(3);
                } else {
                    repeat = 11 + bits(7);
                }
                if (index + repeat > nlen + ndist) {
                    throw new IOException("Bad code lengths");
                }
                while (repeat-- > 0) {
                    codeLengths[index++] = len;
                }
            }
        }
        short[][] lit = buildTable(codeLengths, 0, nlen);
        short[][] dist = buildTable(codeLengths, nlen, ndist);
        codesBlock(lit[0], lit[1], dist[0], dist[1]);
    }

    private void codesBlock(short[] litCount, short[] litSymbol, short[] distCount, short[] distSymbol) throws IOException {
        while (true) {
            int sym = decode(litCount, litSymbol);
            if (sym < 256) {
                put(sym);
            } else if (sym == 256) {
                return;
            } else {
                sym -= 257;
                if (sym >= 29) {
                    throw new IOException("Bad length code");
                }
                int length = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
                int dsym = decode(distCount, distSymbol);
                if (dsym >= 30) {
                    throw new IOException("Bad distance code");
                }
                int distance = DIST_BASE[dsym] + bits(DIST_EXTRA[dsym]);
                if (distance > this.outputLength) {
                    throw new IOException("Bad distance");
                }
                for (int i = 0; i < length; i++) {
                    put(this.output[this.outputLength - distance] & 0xff);
                }
            }
        }
    }
}
