package unnamed;

/**
 * Callback for a changed value identified by id.
 */
public interface ValueListener {
    void onValueChanged(int id, Object value);
}
