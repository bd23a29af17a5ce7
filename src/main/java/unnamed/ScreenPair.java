package unnamed;

/**
 * A component's entry class: the first method creates the component, the second releases it.
 */
public interface ScreenPair {
    AppComponent getFirstScreen();

    AppComponent getSecondScreen();
}
