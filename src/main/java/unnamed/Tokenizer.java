package unnamed;

/**
 * Splits a text at any of the delimiter characters, skipping empty tokens.
 */
public final class Tokenizer {
    private final String text;
    private final String delimiters;
    private int position;

    public Tokenizer(String text, String delimiters) {
        this.text = StringUtil.nullToEmpty(text);
        this.delimiters = delimiters;
        skipDelimiters();
    }

    private void skipDelimiters() {
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) >= 0) {
            position++;
        }
    }

    public boolean hasMoreElements() {
        return position < text.length();
    }

    public String nextToken() {
        int start = position;
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) < 0) {
            position++;
        }
        String token = text.substring(start, position);
        skipDelimiters();
        return token;
    }
}
