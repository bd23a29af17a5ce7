package unnamed;

/**
 * Handles the URLs of one scheme (registered with MessageListScreen.registerHandler); returns
 * whether the URL was handled.
 */
public interface SchemeHandler {
    boolean handleSchemeUrl(String url);
}
