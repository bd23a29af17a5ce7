package unnamed;

/**
 * Implemented only by NullAdapter; nothing in the program calls it.
 */
public interface LinkOpener {
}
