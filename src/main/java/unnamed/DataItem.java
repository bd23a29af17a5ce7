package unnamed;

/**
 * A stored entry that carries data of its own (a Peer kept in a record store), with byte and
 * boolean slots besides the strings and ints every Peer has.
 */
public abstract class DataItem extends Peer {

    public DataItem(MessageListScreen parent) {
        super(parent);
    }

    public final void setText(byte key, String value) {
        store.setString(key, value);
    }

    public final byte getByte(byte key) {
        return store.getByte(key);
    }

    public final void setByte(byte key, byte value) {
        store.setByte(key, value);
    }

    public final boolean getFlag(byte key) {
        return store.getBool(key);
    }

    public final void setFlag(byte key, boolean value) {
        store.setBool(key, value);
    }
}
