package unnamed;

/**
 * An entry that can be highlighted in a list; isSame tells whether two entries stand for the same
 * thing.
 */
public interface Selectable {
    boolean isSame(Selectable other);
}
