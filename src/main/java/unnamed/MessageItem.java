package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A stored message shown as one row of its list (Email's base): typed values in a PropertyStore
 * (getStringSlots strings, getLongSlots longs, getByteSlots bytes), drawn as a status icon with a badge,
 * two header lines and a date at the right. Its content is guarded by lock/unlock.
 */
public abstract class MessageItem extends MenuItem implements PropertyOwner {
    private static int lastId;
    public final PropertyStore store = new PropertyStore(this);
    /** The message's row: an id for the log, and update() after its values changed. */
    public final Record record = new Record();
    private Thread lockOwner;
    private int lockDepth;

    public MessageItem(MessageListScreen list) {
        super(list);
    }

    public abstract byte getByteSlots();

    public abstract byte getStringSlots();

    public abstract byte getLongSlots();

    public abstract String getHeaderText(int line);

    public abstract String getDateLabel();

    public abstract boolean isSameMessage(MessageItem item);

    public final byte getStringCount() {
        return getStringSlots();
    }

    public final byte getIntCount() {
        return 0;
    }

    public final byte getLongCount() {
        return getLongSlots();
    }

    public final byte getByteCount() {
        return getByteSlots();
    }

    public final byte getBoolCount() {
        return 0;
    }

    public final void advance() {
    }

    public final String getString(byte key) {
        return store.getString(key);
    }

    public final void setString(byte key, String value) {
        store.setString(key, value);
    }

    public final long getLong(byte key) {
        return store.getLong(key);
    }

    public final void setLong(byte key, long value) {
        store.setLong(key, value);
    }

    public final byte getByte(byte key) {
        return store.getByte(key);
    }

    public final void setByte(byte key, byte value) {
        store.setByte(key, value);
    }

    /** Waits until no other thread holds the content, then holds it (a thread may hold it more than once). */
    public final synchronized void lock() {
        Thread current = Thread.currentThread();
        while (lockOwner != null && lockOwner != current) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        lockOwner = current;
        lockDepth++;
    }

    public final synchronized void unlock() {
        if (lockOwner == Thread.currentThread() && --lockDepth == 0) {
            lockOwner = null;
            notifyAll();
        }
    }

    /** A small icon drawn over the status icon's corner; none by default. */
    public Image getBadgeIcon() {
        return Resources.emptyImage;
    }

    public final Image getSecondaryIcon() {
        return getBadgeIcon();
    }

    public final String getText(int index) {
        return StringUtil.nullToEmpty(getHeaderText(index));
    }

    public final String getLabel() {
        return StringUtil.nullToEmpty(getDateLabel());
    }

    public final byte getLineCount() {
        return 2;
    }

    /** The row of a message: its id in the log, and update() to lay it out and draw it again. */
    public final class Record {
        public final int id;

        Record() {
            synchronized (MessageItem.class) {
                id = ++lastId;
            }
        }

        public final void update() {
            itemHeight = 0;
            if (parent != null && parent.items.contains(MessageItem.this)) {
                parent.markRedraw();
                parent.requestRepaintIfAllowed();
            }
        }
    }
}
