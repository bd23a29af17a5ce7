package unnamed;

/** Receives the DataPacket reply to a request it registered for by request id. */
public interface PacketHandler {
    public void handleResult(DataPacket packet);
}
