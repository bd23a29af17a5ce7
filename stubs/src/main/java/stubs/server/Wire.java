// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes and reads the client's wire values: big-endian ints/shorts, byte-, short- and int-prefixed bytes (UTF-8 strings). */
public final class Wire extends ByteArrayOutputStream {

    public Wire i8(int v) {
        write(v);
        return this;
    }

    public Wire i16(int v) {
        write(v >> 8);
        write(v);
        return this;
    }

    public Wire i32(int v) {
        return i16(v >> 16).i16(v);
    }

    public Wire raw(byte[] b) {
        if (b != null) {
            write(b, 0, b.length);
        }
        return this;
    }

    public Wire bytes8(byte[] b) {
        return i8(check(b, 255)).raw(b);
    }

    public Wire bytes16(byte[] b) {
        return i16(check(b, 65535)).raw(b);
    }

    public Wire bytes32(byte[] b) {
        return i32(b == null ? 0 : b.length).raw(b);
    }

    public Wire str8(String s) {
        return bytes8(utf8(s));
    }

    public Wire str16(String s) {
        return bytes16(utf8(s));
    }

    public Wire str32(String s) {
        return bytes32(utf8(s));
    }

    private static int check(byte[] b, int max) {
        int n = b == null ? 0 : b.length;
        if (n > max) {
            throw new IllegalArgumentException(n + " bytes do not fit a prefix of max " + max);
        }
        return n;
    }

    public static byte[] utf8(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /** UTF-8 text of b; "" for null. */
    public static String str(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] read8(DataInputStream in) throws IOException {
        return read(in, in.readUnsignedByte());
    }

    public static byte[] read16(DataInputStream in) throws IOException {
        return read(in, in.readUnsignedShort());
    }

    public static byte[] read32(DataInputStream in) throws IOException {
        return read(in, in.readInt());
    }

    private static byte[] read(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[Math.max(n, 0)];
        in.readFully(b);
        return b;
    }
}
