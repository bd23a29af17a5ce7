package unnamed;

/**
 * The packets kept while offline, to send after the next login: a data store named after the
 * user (the fixed base name is replaced at once).
 */
public final class PendingStore extends DataStore {

  public PendingStore(String user) {
    super("PendingDataStore");
    setName(user);
  }

}
