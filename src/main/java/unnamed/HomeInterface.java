package unnamed;

/**
 * The "HomeInterface" service: the home screen as the MIDlet and the session drive it.
 */
public interface HomeInterface extends Keyed {
    void show();

    void refresh();

    void hide();

    void updateStatus();
}
