package unnamed;

/**
 * A callback queued on a WorkQueue and run later on its worker thread, receiving the token it was
 * queued under and the value queued with it.
 */
public interface ActionHandler {
    public void handle(final WorkQueue token, final Object data);
}
