package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats times of day and dates in the phone's time zone, moved by the clock offset the user set.
 */
public final class TimeFormat {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static long timeOffset;

    public static void setTimeOffset(long offset) {
        timeOffset += offset;
    }

    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getRawOffset();
    }

    private static long local(long time) {
        return time + getTimeZoneOffset() + timeOffset;
    }

    public static boolean isSameMinute(long a, long b) {
        return a / 60000L == b / 60000L;
    }

    public static boolean isSameDay(long a, long b) {
        return Math.floor((double) local(a) / DAY) == Math.floor((double) local(b) / DAY);
    }

    /** "HH:MM" */
    public static String formatTime(long time) {
        long minutes = ((local(time) % DAY + DAY) % DAY) / 60000L;
        return two((int) (minutes / 60)) + ":" + two((int) (minutes % 60));
    }

    /** "YYYY-MM-DD" */
    public static String formatDate(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(new Date(local(time)));
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatDateTime(long time) {
        return formatDate(time) + " " + formatTime(time);
    }

    private static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
