package unnamed;

import java.util.Vector;

/**
 * The "WebInterface" service other components use: loads a page or a server pseudo-URL for a
 * listener (a hidden loader whose page goes to PageLoadListener.onPageLoaded) or into a new tab, and opens
 * web links and the server's "moapp:" pages, wherever they are selected, in a tab. Each call returns the loader to pass back next time.
 */
public final class WebService implements WebInterface, Keyed, SchemeHandler {
    private static WebService instance;
    /** The hidden loaders in use. */
    private final Vector loaders = new Vector();

    private WebService() {
        ServiceRegistry.register(this);
        MessageListScreen.registerHandler("moapp", this);
        MessageListScreen.registerHandler("http", this);
        MessageListScreen.registerHandler("https", this);
    }

    public static synchronized WebService getInstance() {
        if (instance == null) {
            instance = new WebService();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            ServiceRegistry.unregister(instance);
            MessageListScreen.unregisterHandler("moapp", instance);
            MessageListScreen.unregisterHandler("http", instance);
            MessageListScreen.unregisterHandler("https", instance);
            instance = null;
        }
    }

    public final String getName() {
        return "WebInterface";
    }

    /** Opens url in a new tab (shown), or again in previous's tab. */
    public final Object load(Object previous, String url, boolean newTab) {
        PageLoader loader = !newTab && previous instanceof PageLoader ? (PageLoader) previous : WebPage.getInstance().newController(true);
        // not logged in (Register Now): the tab fetches its pages itself, over HTTP, as page documents
        loader.remoteRender = !Main.MORANGE.instance.isConnected();
        loader.loadUrl(null, url, 0, null);
        return loader;
    }

    public final Object loadWith(Object previous, String url, PageLoadListener listener) {
        return loadWith(previous, url, listener, false);
    }

    /**
     * Loads url for listener with a hidden loader (previous's, when it is one of ours). A cached
     * copy is handed over first; with refresh the page is fetched even when it is cached.
     */
    public final Object loadWith(Object previous, String url, PageLoadListener listener, boolean refresh) {
        PageLoader loader;
        synchronized (loaders) {
            if (previous instanceof PageLoader && loaders.contains(previous)) {
                loader = (PageLoader) previous;
            } else {
                loader = new PageLoader();
                loader.active = true;
                loaders.addElement(loader);
            }
        }
        loader.setListener(listener);
        if (refresh) {
            loader.cancelLoads();
            loader.loadWithReferer(url, loader.currentPage, null);
        } else {
            loader.loadUrl(null, url, 0, null);
        }
        return loader;
    }

    /** Stops and forgets a loader given out before. */
    public final void remove(Object request) {
        if (request instanceof PageLoader && loaders.contains(request)) {
            ((PageLoader) request).stop(false);
        }
    }

    /** A loader has stopped: it is no longer in use. */
    public final void unregister(PageLoader loader) {
        loaders.removeElement(loader);
    }

    /** How many loaders are in use (hidden ones and tabs). */
    public final int size() {
        return loaders.size() + WebPage.getInstance().controllers.size();
    }

    /** Web links (http, https) and the server's "moapp:" pages open in a new tab. */
    public final boolean handleSchemeUrl(String url) {
        load(null, url, true);
        return true;
    }
}
