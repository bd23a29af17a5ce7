/*
 * Breaks text into line spans that fit a pixel width, using one shared instance. wrap appends
 * Span(start, end) entries to the caller's vector and prefers to break after the last character
 * that is neither a word character nor listed punctuation. Its volatile progress fields let
 * another thread poll getProcessed and call stop while a wrap runs, since neither of those methods
 * is synchronized.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
    private static final TextWrapper instance = new TextWrapper();
    private volatile int length = 0;
    private volatile int lastIndex = 0;
    private volatile boolean running = true;

    // Splits the text into line spans that fit the given width
    public final synchronized void wrap(String text, Vector lines, Font font, int firstLineIndent, int maxLineWidth,
                                        int maxLines, int start, int end) {
        // A stop() ends the wrap running when it is called; each wrap starts afresh.
        running = true;
        // length is set before start and end are clamped: an empty or reversed range, or a
        // negative start, counts as the whole text.
        length = (end <= start || start < 0) ? text.length() : end - start;
        int lineWidth = 0;
        int breakIndex = -1;
        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = text.length();
        }

        int lineStart = start;
        int i;
        for (i = start; i < end; i++) {
            if (!running) {
                return;
            }
            lastIndex = i;
            if (maxLines > 0 && lines.size() >= maxLines) {
                break;
            }
            // The first line loses firstLineIndent from its width.
            int allowedWidth = lines.isEmpty() ? maxLineWidth - firstLineIndent : maxLineWidth;
            char c = text.charAt(i);
            if (c != '\r' && c != '\n') {
                if (!isWordOrPunct(c)) {
                    breakIndex = i;
                }
                lineWidth += font.charWidth(c);
                if (lineWidth > allowedWidth) {
                    if (i - lineStart == 0) {
                        if (lines.isEmpty()) {
                            lines.addElement(Span.EMPTY);
                            continue;
                        }
                        i++;
                    }
                    // An overflowing word character sends the line back to just after the last
                    // break, carrying the whole word to the next line. If there is no break yet on
                    // the first line, an empty span is added instead.
                    if (isWordOrPunct(c)) {
                        if (breakIndex >= 0) {
                            i = breakIndex + 1;
                        } else if (lines.isEmpty()) {
                            lines.addElement(Span.EMPTY);
                            continue;
                        }
                    }
                    // Example: a break character at index 2 and a word character overflowing at
                    // index 4 make i 3. Span (0, 3) is added, lineStart becomes 3, and i is set to
                    // 2 so the loop resumes at 3.
                    int next = i - 1;
                    lines.addElement(new Span(lineStart, i));
                    lineWidth = 0;
                    breakIndex = -1;
                    lineStart = i;
                    i = next;
                }
            } else {
                lines.addElement(new Span(lineStart, i));
                lineWidth = 0;
                breakIndex = -1;
                lineStart = i + 1;
                // A \r\n pair ends just one line.
                if (c == '\r' && lineStart < end && text.charAt(lineStart) == '\n') {
                    lineStart++;
                    i++;
                }
            }
        }

        // Leftover text becomes the last span. A stop skips it, and a trailing newline adds no
        // empty line.
        if (i - lineStart > 0) {
            lines.addElement(new Span(lineStart, i));
        }
    }

    public static synchronized TextWrapper getInstance() {
        return instance;
    }

    public final int getProcessed() {
        if (length > 0) {
            return lastIndex;
        }
        return 0;
    }

    public final void stop() {
        running = false;
    }

    /**
     * Characters listed here count as part of a word, so no line break is made after them.
     */
    private static boolean isWordOrPunct(char c) {
        return StringUtil.isWordChar(c) || "\"#$%'():[]{}".indexOf(c) >= 0;
    }
}
