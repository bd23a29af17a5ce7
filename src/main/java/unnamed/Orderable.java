package unnamed;

/**
 * Sort order for CommonUtils.insertSorted: negative, zero or positive as this goes before, with
 * or after the other.
 */
public interface Orderable {
    int compareTo(Orderable other);
}
