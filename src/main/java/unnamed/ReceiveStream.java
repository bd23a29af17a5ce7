package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads int32-length-framed packets; available() is what is left of the current packet. */
public class ReceiveStream extends InputStream {
    public InputStream in;
    public int remaining;
    public int bytesRead;
    public InputHandler listener;

    public ReceiveStream(InputStream in) {
        this.in = in;
    }

    /** On a socket another packet may always come: beginPacket blocks for it. */
    public boolean hasPacket() throws IOException {
        return this.in != null;
    }

    /** Skips what is left of the previous packet, then reads the next packet's length. */
    public final void beginPacket() throws IOException {
        skip(this.remaining);
        int length = 0;
        for (int i = 0; i < 4; i++) {
            int b = this.in.read();
            if (b < 0) {
                throw new EOFException();
            }
            length = (length << 8) | b;
        }
        this.remaining = length;
    }

    public final int available() {
        return this.remaining > 0 ? this.remaining : 0;
    }

    public final int read() throws IOException {
        if (this.remaining <= 0) {
            return -1;
        }
        int b = this.in.read();
        if (b < 0) {
            throw new EOFException();
        }
        this.remaining--;
        this.bytesRead++;
        return b;
    }

    /** Blocks until min(length, available()) bytes are in: the server writes each packet whole. */
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (this.remaining <= 0) {
            return length == 0 ? 0 : -1;
        }
        if (length > this.remaining) {
            length = this.remaining;
        }
        int done = 0;
        while (done < length) {
            int count = this.in.read(buffer, offset + done, length - done);
            if (count < 0) {
                throw new EOFException();
            }
            done += count;
            this.remaining -= count;
            this.bytesRead += count;
        }
        return done;
    }

    public final long skip(long n) throws IOException {
        long skipped = 0;
        byte[] buffer = null;
        while (skipped < n && this.remaining > 0) {
            if (buffer == null) {
                buffer = new byte[(int) Math.min(n, 1024)];
            }
            skipped += read(buffer, 0, (int) Math.min(n - skipped, buffer.length));
        }
        return skipped;
    }

    public void close() throws IOException {
        this.remaining = 0;
        this.in.close();
    }
}
