package unnamed;

/**
 * Listener for client events, entries and items.
 */
public interface ClientListener extends Keyed {

  public abstract void onRefresh();

  public abstract boolean hasEntry(String key);

  public abstract void addEntry(String first, String second, String third, String fourth, String fifth, boolean flag);

  public abstract boolean handle(ContactPicker event);

  public abstract void showItem(ByteReceiver item, boolean flag);

}
