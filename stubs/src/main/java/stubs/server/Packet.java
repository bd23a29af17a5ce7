// Stand-in for the product's server, which can't be had; it serves its own users on this machine.
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** One Envelope of the session protocol: channel, type (channel 0 only), request id (other channels), payload. */
public final class Packet {
    public final int channel;
    public final int type;
    /** The request id as sent (empty for pushes and on channel 0). */
    public final String id;
    public final byte[] payload;

    public Packet(int channel, int type, String id, byte[] payload) {
        this.channel = channel;
        this.type = type;
        this.id = id == null ? "" : id;
        this.payload = payload == null ? new byte[0] : payload;
    }

    /** A reply to request: same channel, same id. */
    public static Packet reply(Packet request, byte[] payload) {
        return new Packet(request.channel, 0, request.id, payload);
    }

    /** The payload as a stream, for reading with readInt/readShort/readFully and Wire.read8/16/32. */
    public DataInputStream in() {
        return new DataInputStream(new ByteArrayInputStream(payload));
    }

    /** Parses one frame's body (without its int32 length). */
    public static Packet parse(byte[] frame) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        int channel = in.readInt();
        int type = in.readInt();
        in.readInt();
        String id = "";
        if (channel != 0) {
            id = Wire.str(Wire.read8(in));
        }
        byte[] payload = new byte[in.available()];
        in.readFully(payload);
        return new Packet(channel, type, id, payload);
    }

    /** The Envelope bytes (without the int32 length). */
    public byte[] toBytes() {
        Wire w = new Wire().i32(channel).i32(type).i32(0);
        if (channel != 0) {
            w.str8(id);
        }
        return w.raw(payload).toByteArray();
    }

    public String toString() {
        return "ch " + channel + (channel == 0 ? " type " + type : " id '" + id + "'") + ", " + payload.length + " bytes";
    }
}
