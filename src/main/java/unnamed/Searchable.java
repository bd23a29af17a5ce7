package unnamed;

/**
 * Marks a list screen whose items the navigator's search box filters (Screen.filter).
 */
public interface Searchable {
}
