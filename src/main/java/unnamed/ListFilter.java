package unnamed;

/**
 * Filter holding a value, a stamp, a tag and a text pattern. An instance counts as empty only when
 * all four are unset.
 */
public final class ListFilter {
    public Object value;
    private long stamp;
    private String tag;
    public String pattern;

    public ListFilter() {
        this.value = null;
        this.stamp = -1L;
        this.tag = null;
        this.pattern = null;
    }

    public final void setValue(final Object value) {
        this.tag = null;
        this.stamp = -1L;
        this.value = value;
    }

    public static boolean isEmpty(final ListFilter filter) {
        return filter == null || (StringUtil.isEmpty(filter.pattern) && filter.value == null && filter.stamp == -1L && StringUtil.isEmpty(filter.tag));
    }

    /**
     * Matches on the first occurrence of the pattern that is at the start of text, or, with
     * wordStart true, after a space or when the pattern itself starts with a space. An empty filter
     * matches everything.
     */
    public static boolean matchesWord(final ListFilter filter, final String text, final boolean wordStart) {
        if (isEmpty(filter)) {
            return true;
        }
        final String pattern = filter.pattern;
        int n = -1;
        while ((n = StringUtil.indexOf(text, pattern, n + 1)) >= 0) {
            if (n == 0) {
                return true;
            }
            if (!wordStart || pattern.startsWith(" ") || text.charAt(n - 1) == ' ') {
                return true;
            }
            if (n >= 0) {
                continue;
            }
            return false;
        }
        return false;
    }
}
