package unnamed;

/**
 * A callback run for a menu command, receiving the handler and the data of the command.
 */
public interface ActionHandler {
    public void handle(final MenuHandler handler, final Object data);
}
