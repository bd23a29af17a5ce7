package unnamed;

/**
 * Data store under the fixed base name, renamed to the given name.
 */
public final class PendingStore extends DataStore {

  public PendingStore(String name) {
    super("PendingDataStore");
    setName(name);
  }

}
