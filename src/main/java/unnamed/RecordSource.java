package unnamed;

/** Names the RMS store of one kind of record for one user. */
public final class RecordSource {
    public final String kind;
    public final String user;

    public RecordSource(String kind, String user) {
        this.kind = kind;
        this.user = user;
    }

    /** The store's name: kind and user, cut to the 32 characters RMS allows. */
    public final String getName() {
        String name = kind + "_" + StringUtil.nullToEmpty(user);
        return name.length() > 32 ? name.substring(0, 32) : name;
    }
}
