/*
 * Runs queued download requests one at a time on a single background thread. enqueue starts that
 * thread when none is running, and the thread ends itself once the queue is empty. The queue, the
 * current request and the shared HttpClient are static, and the queue's monitor guards the queue,
 * instance and current. Requests for MORANGE.instance.bsuCode are parsed as a packet and stored in
 * WebPage, while others reach the request's loader as bytes. cancel can drop a queued request or
 * abort the one in progress.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.util.Vector;

// a thread to carry out pending downloads:
public final class DownloadWorker extends Thread {
    /**
     * Null while no worker thread is running.
     */
    private static DownloadWorker instance = null;
    private static Vector queue = new Vector();
    /**
     * The request being processed, or null between requests.
     */
    private static DownloadRequest current;
    private static HttpClient transport = new HttpClient();

    private DownloadWorker() {
    }

    public static void enqueue(DownloadRequest record) {
        // Adding and starting under the lock that run uses for its empty check means the new
        // record is either picked up by the running worker or a new worker starts.
        synchronized (queue) {
            queue.addElement(record);
            if (instance == null) {
                instance = new DownloadWorker();
                instance.start();
            }
        }
    }

    public static void cancel(String id) {
        if (StringUtil.isEmpty(id)) {
            return;
        }
        synchronized (queue) {
            // Removes only the first queued request with a matching id.
            for (int i = 0; i < queue.size(); i++) {
                if (StringUtil.isEqual(((DownloadRequest)queue.elementAt(i)).id, id)) {
                    queue.removeElementAt(i);
                    break;
                }
            }
            // A matching request already in progress is aborted through the shared transport.
            if (current != null && StringUtil.isEqual(id, current.id)) {
                transport.cancel();
            }
        }
    }

    public final void run() {
        while (true) {
            synchronized (queue) {
                if (queue.isEmpty()) {
                    // instance is cleared under the lock before the thread exits, so the next
                    // enqueue starts a new worker.
                    instance = null;
                    return;
                }
                else {
                    current = (DownloadRequest)queue.firstElement();
                    queue.removeElementAt(0);
                }
            }
            try {
                // Requests to the bsuCode URL are read as a raw stream and parsed into a page.
                // All others are handed to the loader as bytes.
                if (StringUtil.isEqual(current.url, MORANGE.instance.bsuCode)) {
                    transport.returnRawStream = true;
                    final InputStream is = (InputStream)transport.request(MORANGE.instance.session.getProxy(), current.url, current.method, current.headers, current.body, current.responseHeaders);
                    // A cancelled transfer skips parsing and delivery.
                    if (!transport.cancelled) {
                        final ReceiveStream rs = new ReceiveStream(is);
                        rs.beginPacket();
                        final Envelope envelope = new Envelope(rs);
                        WebPage.getInstance().storeValue(current.id, WebPage.getInstance().readValue(WebPacket.PROTOCOL_ID, envelope.input));
                        rs.close();
                        transport.closeConnection();
                    }
                }
                else {
                    transport.returnRawStream = false;
                    final byte[] data = (byte[])transport.request(MORANGE.instance.session.getProxy(), current.url, current.method, current.headers, current.body, current.responseHeaders);
                    if (!transport.cancelled) {
                        current.loader.onDataReceived(current.id, data, current.page);
                    }
                }
            }
            catch (Exception e) {
                // A failed record is logged and the loop moves on to the next one.
                MORANGE.instance.logger.log("THR: " + e);
            }
            synchronized (queue) {
                // Clearing under the lock stops cancel from aborting a transfer after its request
                // has finished.
                current = null;
            }
        }
    }
}
