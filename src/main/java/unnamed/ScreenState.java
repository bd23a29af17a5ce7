package unnamed;

/** The search text typed into a list screen, and the screen it filters. */
public final class ScreenState {
    public static Screen screen;
    public static String query;

    private ScreenState() {
    }

    public static void clear() {
        screen = null;
        query = null;
    }
}
