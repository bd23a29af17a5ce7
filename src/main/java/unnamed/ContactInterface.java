package unnamed;

/**
 * The "ContactInterface" service: the contacts component as other components use it (ContactHandler).
 */
public interface ContactInterface extends Keyed {

  public abstract void onRefresh();

  public abstract boolean hasEntry(String number);

  public abstract void addEntry(String name, String email, String home, String office, String mobile, boolean showEditor);

  public abstract boolean pickContact(ContactPicker picker);

  public abstract void uploadContacts(ByteReceiver uploadSink, boolean importFirst);

}
