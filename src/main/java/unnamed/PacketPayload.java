package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Packet payload made of raw bytes, written as they are. */
public final class PacketPayload implements Payload {
    public byte[] data;

    public PacketPayload(byte[] data) {
        this.data = data;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(this.data);
    }
}
