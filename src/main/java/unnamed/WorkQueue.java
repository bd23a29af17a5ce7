package unnamed;

import Main.MORANGE;

import java.util.Vector;

/**
 * A token under which ActionHandler callbacks are queued and later run, one at a time, on this
 * token's own worker thread; the handler gets the token back so it can tell its posts apart.
 */
public final class WorkQueue implements Runnable {
    private final Vector queue = new Vector();
    private Thread worker;

    public final void dispatch(ActionHandler handler, Object value) {
        dispatch(handler, value, false);
    }

    /**
     * A post equal to one still waiting is not queued twice; with first set it moves ahead of the
     * other waiting posts.
     */
    public final void dispatch(ActionHandler handler, Object value, boolean first) {
        synchronized (queue) {
            int index = indexOf(handler, value);
            if (index >= 0) {
                if (!first) {
                    return;
                }
                queue.removeElementAt(index);
            }
            QueuedCall entry = new QueuedCall(handler, value);
            if (first) {
                queue.insertElementAt(entry, 0);
            } else {
                queue.addElement(entry);
            }
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            }
            queue.notifyAll();
        }
    }

    /**
     * Drops a waiting post; a callback already running is not stopped.
     */
    public final void cancel(ActionHandler handler, Object value) {
        synchronized (queue) {
            int index = indexOf(handler, value);
            if (index >= 0) {
                queue.removeElementAt(index);
            }
        }
    }

    private int indexOf(ActionHandler handler, Object value) {
        for (int i = 0; i < queue.size(); i++) {
            if (((QueuedCall) queue.elementAt(i)).matches(handler, value)) {
                return i;
            }
        }
        return -1;
    }

    public final void run() {
        while (true) {
            QueuedCall entry;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                entry = (QueuedCall) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                entry.handler.handle(this, entry.value);
            } catch (Throwable t) {
                MORANGE.instance.logger.log("MH: " + t);
            }
        }
    }
}
