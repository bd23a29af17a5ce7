package unnamed;

/** A service that ServiceRegistry keeps under the name getName gives. */
public interface Keyed {
   String getName();
}
