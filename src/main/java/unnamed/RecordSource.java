package unnamed;

/** The StoreRef of one kind of record for one user, under the name the record lists use. */
public final class RecordSource extends StoreRef {

    public RecordSource(String kind, String user) {
        super(kind, user);
    }
}
