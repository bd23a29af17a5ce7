package unnamed;

/** Receives the PicturePacket reply to a request it registered for by request id. */
public interface PictureReplyHandler {
    public void handleResult(PicturePacket packet);
}
