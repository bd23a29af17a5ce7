package unnamed;

/**
 * A component the MIDlet loads: told the user, activated after login, stopped, paused, and opened
 * from the settings list.
 */
public interface AppComponent {
    void setUser(String username);

    void activate();

    void stop();

    void pause();

    void open();

    String getTitle();
}
