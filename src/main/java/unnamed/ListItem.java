package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A record of an ItemListScreen: a stored entry (Peer: its row and typed slots) that is one record
 * of the screen's RMS store.
 */
public abstract class ListItem extends Peer implements Orderable {
    /** The record's id in the store, -1 while it is not stored. */
    public int recordId;

    public ListItem(MessageListScreen screen, int recordId) {
        super(screen);
        this.recordId = recordId;
    }

    /** Writes the record's values (the store record and the wire form are the same). */
    public abstract void write(OutputStream out) throws IOException;

    public abstract void read(InputStream in) throws IOException;

    /** Whether other stands for the same record (for findItem). */
    public abstract boolean matches(ListItem other);

    public void reset() {
    }

    public final byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out);
        return out.toByteArray();
    }

    public final void fromBytes(byte[] data) throws IOException {
        read(new ByteArrayInputStream(data));
    }

    public final void setString(byte key, String value) {
        store.setString(key, value);
    }

    public final String getField(byte key) {
        return store.getString(key);
    }

    /** Sets a value the record has; an empty one leaves the field unset (so mergeFrom keeps the other's value). */
    public final void setField(byte key, String value) {
        if (!StringUtil.isEmpty(value)) {
            store.setString(key, value);
        }
    }
}
