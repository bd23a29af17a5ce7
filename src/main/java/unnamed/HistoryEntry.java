package unnamed;

/**
 * A page on a tab's back or forward stack: its URL, scroll position, referer (the page's value key)
 * and focused item, restored when the user goes back to it.
 */
public final class HistoryEntry {
    /**
     * The page URL.
     */
    public String url;

    /**
     * The page's scroll position.
     */
    public int scrollY;

    /**
     * The page's value key, passed on as the referer when the page is loaded again.
     */
    public String valueKey;

    /**
     * The index of the focused item.
     */
    public int focusIndex;

    /**
     * Creates an entry.
     * @param url the page URL
     * @param scrollY the scroll position
     * @param valueKey the page's value key
     * @param focusIndex the index of the focused item
     */
    public HistoryEntry(String url, int scrollY, String valueKey, int focusIndex) {
        this.url = url;
        this.scrollY = scrollY;
        this.valueKey = valueKey;
        this.focusIndex = focusIndex;
    }

    /**
     * Returns the page URL.
     * @return the page URL
     */
    public final String toString() {
        return url;
    }

    /**
     * Compares the URLs of two entries.
     * @param o the object to compare with
     * @return whether both are entries with equal URLs
     */
    public final boolean equals(Object o) {
        // Two entries are equal when their URLs match, with a null-safe comparison; scroll position,
        // value key and focus are ignored. Any other object falls back to identity.
        return o instanceof HistoryEntry ? StringUtil.isEqual(url, ((HistoryEntry)o).url) : super.equals(o);
    }

    /**
     * Hashes the URL alone, as equals compares it.
     */
    public final int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
