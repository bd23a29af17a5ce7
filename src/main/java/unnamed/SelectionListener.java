package unnamed;

import java.util.Vector;

/**
 * Receives the items picked in a SearchScreen, all at once as a Vector.
 */
public interface SelectionListener {
    void onResults(Vector items);
}
