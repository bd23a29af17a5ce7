package unnamed;

/** A cache entry kept across sessions: the cache ("0" pages, "1" images), the entry's URL (key) and its record key. */
public final class KeptCacheEntry {
    public final String store;
    public final String key;
    public final String value;

    public KeptCacheEntry(String store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }
}
