package unnamed;

/**
 * Registers the home component's "HomeInterface": shows the home screen and keeps its login rows
 * in step with the session state.
 */
public final class HomeHooks implements HomeInterface {
    private static HomeHooks instance;

    public static void attach() {
        instance = new HomeHooks();
        ServiceRegistry.register(instance);
    }

    public static void detach() {
        ServiceRegistry.unregister(instance);
        instance = null;
    }

    public final String getName() {
        return "HomeInterface";
    }

    public final void show() {
        HomeScreen.getInstance().updateLoginRows();
        HomeScreen.getInstance().onShow();
    }

    public final void refresh() {
        HomeScreen.getInstance().updateLoginRows();
        HomeScreen.getInstance().refresh();
    }

    /** Logged in: the login rows go, and the server's home page is asked for if none came yet. */
    public final void hide() {
        HomeScreen.getInstance().reloadIfOffline();
    }

    public final void updateStatus() {
        HomeScreen.getInstance().refresh();
    }
}
