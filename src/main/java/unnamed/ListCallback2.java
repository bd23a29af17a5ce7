package unnamed;

import java.util.Vector;

/**
 * Receives all results at once as a Vector.
 */
public interface ListCallback2 {
    void onResults(Vector items);
}
