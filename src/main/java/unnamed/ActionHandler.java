package unnamed;

/**
 * A callback run for a menu command, receiving the handler and the data of the command.
 */
public interface ActionHandler {
    public void handle(final WorkQueue handler, final Object data);
}
