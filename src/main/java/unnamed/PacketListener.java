package unnamed;

import java.io.IOException;

/**
 * Receives one typed packet with its payload.
 */
public interface PacketListener {
    void readField(byte packetType, byte[] payload) throws IOException;
}
