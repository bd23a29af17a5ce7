package unnamed;

/** Names one user's record store: the store's base name plus the user it belongs to. */
public class StoreRef {
    public final String name;
    public final String user;

    public StoreRef(String name, String user) {
        this.name = name;
        this.user = user;
    }

    /** The record store's name (RMS names are at most 32 characters). */
    public final String getStoreName() {
        String s = name + "_" + StringUtil.nullToEmpty(user);
        return s.length() > 32 ? s.substring(0, 32) : s;
    }
}
