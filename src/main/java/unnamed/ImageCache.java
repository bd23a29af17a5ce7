package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Decoded images by URL; when memory runs short the oldest are dropped first. */
public final class ImageCache {
    private static final Hashtable images = new Hashtable();
    private static final Vector order = new Vector();

    public static synchronized Image get(String url) {
        return url == null ? null : (Image) images.get(url);
    }

    public static synchronized void put(String url, Image image) {
        if (url == null || image == null) {
            return;
        }
        if (images.put(url, image) == null) {
            order.addElement(url);
        }
    }

    /** Drops the oldest image so the collector can free it; false when the cache is already empty. */
    public static synchronized boolean dropOldest() {
        if (order.isEmpty()) {
            return false;
        }
        images.remove(order.elementAt(0));
        order.removeElementAt(0);
        return true;
    }

    public static synchronized int decodedCount() {
        return images.size();
    }
}
