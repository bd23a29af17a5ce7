package unnamed;

import java.io.IOException;

/**
 * Receives one typed packet with its payload.
 */
public interface PacketListener {
    void onPacket(byte packetType, byte[] payload) throws IOException;
}
