package unnamed;

/**
 * Marks a screen that shows the app's own diagnostics rather than a web page.
 */
public interface ErrorPage {
}
