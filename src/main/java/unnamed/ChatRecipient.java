package unnamed;

/**
 * Filter holding a value, a stamp, a tag and a text pattern. An instance counts as empty only when
 * all four are unset.
 */
public final class ChatRecipient {
    public Object value;
    private long stamp;
    private String tag;
    public String pattern;

    public ChatRecipient() {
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

    public static boolean isEmpty(final ChatRecipient chatRecipient) {
        return chatRecipient == null || (StringUtil.isEmpty(chatRecipient.pattern) && chatRecipient.value == null && chatRecipient.stamp == -1L && StringUtil.isEmpty(chatRecipient.tag));
    }

    /**
     * Matches on the first occurrence of the pattern that is at the start of s, or, with b true,
     * after a space or when the pattern itself starts with a space. An empty filter matches
     * everything.
     */
    public static boolean matchesWord(final ChatRecipient chatRecipient, final String s, final boolean b) {
        if (isEmpty(chatRecipient)) {
            return true;
        }
        final String pattern = chatRecipient.pattern;
        int n = -1;
        while ((n = StringUtil.indexOf(s, pattern, n + 1)) >= 0) {
            if (n == 0) {
                return true;
            }
            if (!b || pattern.startsWith(" ") || s.charAt(n - 1) == ' ') {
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
