package unnamed;

/**
 * The "WebInterface" service: loads a page or a server pseudo-URL in the web component, for a
 * listener or into a new tab; each call returns the request to pass back on the next call.
 */
public interface WebInterface {
    Object load(Object previous, String url, boolean newTab);

    Object loadWith(Object previous, String url, PageLoadListener listener, boolean refresh);

    Object loadWith(Object previous, String url, PageLoadListener listener);

    void remove(Object request);

    int size();
}
