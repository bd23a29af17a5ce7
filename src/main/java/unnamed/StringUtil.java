package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * String, byte and text-fitting helpers shared by every component; all of them accept null.
 */
public final class StringUtil {
    public static final String language = orDefault(System.getProperty("microedition.locale"), "en");
    public static final int ellipsisWidth = Font.getDefaultFont().stringWidth("...");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(String a, String b, boolean ignoreCase) {
        return ignoreCase ? equalsIgnoreCase(a, b) : isEqual(a, b);
    }

    /** a and b with a space between; either alone when the other is empty. */
    public static String join(String a, String b) {
        return isEmpty(a) ? nullToEmpty(b) : isEmpty(b) ? a : a + " " + b;
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static int compare(String a, String b) {
        return nullToEmpty(a).compareTo(nullToEmpty(b));
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String orDefault(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    public static String trimValue(String s) {
        return s == null ? null : s.trim();
    }

    public static String fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    public static byte[] toBytes(String s) {
        if (s == null) {
            return null;
        }
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    public static boolean matchesAt(byte[] data, byte[] pattern, int offset) {
        if (data == null || pattern == null || offset < 0 || data.length - offset < pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (data[offset + i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && prefix != null && s.length() >= prefix.length()
                && s.substring(0, prefix.length()).equalsIgnoreCase(prefix);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    public static int indexOf(String s, String pattern, int from) {
        return s == null || pattern == null ? -1 : s.indexOf(pattern, from);
    }

    public static String replace(String s, String from, String to) {
        if (isEmpty(s) || isEmpty(from)) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int pos;
        while ((pos = s.indexOf(from, start)) >= 0) {
            sb.append(s.substring(start, pos)).append(to);
            start = pos + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }

    public static String repeat(char c, int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    public static String join(Vector values, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values.elementAt(i));
        }
        return sb.toString();
    }

    /** Parses "key=value" pairs split by the separator into the table. */
    public static void parseParams(String text, Hashtable table, String separator) {
        Tokenizer tokens = new Tokenizer(text, separator);
        while (tokens.hasMoreElements()) {
            String pair = tokens.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                table.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }

    public static int parseInt(String s, int radix, int defaultValue) {
        try {
            return Integer.parseInt(s.trim(), radix);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String urlEncode(String s) {
        return urlEncode(s, "UTF-8");
    }

    /** s URL-encoded from its bytes in encoding (UTF-8 when the phone lacks it). */
    public static String urlEncode(String s, String encoding) {
        StringBuffer sb = new StringBuffer();
        urlEncode(s, encoding, sb);
        return sb.toString();
    }

    /** Appends s URL-encoded from its bytes in encoding to sb. */
    public static void urlEncode(String s, String encoding, StringBuffer sb) {
        byte[] data;
        try {
            data = nullToEmpty(s).getBytes(encoding);
        } catch (Exception e) {
            data = toBytes(nullToEmpty(s));
        }
        for (int i = 0; i < data.length; i++) {
            int c = data[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0) {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
    }

    /** Qualifies a name with the domain unless it already carries one. */
    public static String combineAddress(String name, String domain) {
        if (isEmpty(name) || isEmpty(domain) || name.indexOf('@') >= 0) {
            return name;
        }
        return domain.charAt(0) == '@' ? name + domain : name + "@" + domain;
    }

    /** Takes the domain off a qualified name, so that only the user's own part is shown. */
    public static String stripDomain(String name, String domain) {
        if (!isEmpty(domain) && endsWith(name, domain)) {
            return name.substring(0, name.length() - domain.length());
        }
        return name;
    }

    public static String shortName(String address) {
        int at = nullToEmpty(address).indexOf('@');
        return at > 0 ? address.substring(0, at) : address;
    }

    public static boolean isAllDigits(String user) {
        for (int i = 0; i < user.length(); i++) {
            if (!Character.isDigit(user.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isWordChar(char c) {
        return Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c) || c == '_' || c > 127;
    }

    /** Index up to which the text fits in the width with the font. */
    public static int fitIndex(String text, int offset, int length, Font font, int width) {
        int end = offset + length;
        int used = 0;
        for (int i = offset; i < end; i++) {
            used += font.charWidth(text.charAt(i));
            if (used > width) {
                return i;
            }
        }
        return end;
    }

    public static int maxWidth(String[] texts, Font font) {
        int max = 0;
        for (int i = 0; i < texts.length; i++) {
            max = Math.max(max, font.stringWidth(texts[i]));
        }
        return max;
    }

    /** Draws the text cut to the width, ending in "..." when it does not fit. */
    public static void drawClipped(String text, int offset, int length, int width, Graphics g, int x, int y) {
        Font font = g.getFont();
        if (font.substringWidth(text, offset, length) <= width) {
            g.drawSubstring(text, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int fit = fitIndex(text, offset, length, font, width - font.stringWidth("..."));
        g.drawString(text.substring(offset, fit) + "...", x, y, Graphics.TOP | Graphics.LEFT);
    }
}
