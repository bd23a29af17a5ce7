package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Someone to chat with (a buddy of an account, a chat room member): a list record with string
 * fields and flag bytes, told apart by equalsPeer. A peer with a communityId is a room's chat.
 */
public abstract class ChatPeer extends ListItem {
    /** The open chat with this peer, or null. */
    public ChatSession chat;
    /** The community chat (room) this peer stands for, or null. */
    public String communityId;
    /** The account the peer is a buddy of, or null. */
    public ChatAccount account;

    public ChatPeer(MessageListScreen list) {
        super(list, -1);
    }

    /** Number of string fields. */
    public abstract byte getStringSlots();

    /** Number of flag bytes. */
    public abstract byte getFlagSlots();

    /** Number of int fields. */
    public abstract byte getIntSlots();

    public abstract boolean equalsPeer(ChatPeer peer);

    public final byte getSortGroup() {
        return getStringSlots();
    }

    public final byte getSubGroup() {
        return getIntSlots();
    }

    public final byte getKind() {
        return getFlagSlots();
    }

    public String getName() {
        return getColumnText(0);
    }

    public String getDisplayName() {
        return getName();
    }

    /** Flag byte 1 (when the peer has it): online. */
    public final boolean isOnline() {
        return getFlagSlots() > 1 && getFlag((byte) 1) != 0;
    }

    /** A room's chat ends when the user closes it; a buddy's chat stays until discarded. */
    public final boolean isClosable() {
        return communityId != null;
    }

    public final boolean isGroup() {
        return communityId != null;
    }

    public final byte getFlag(byte key) {
        return store.getByte(key);
    }

    public final void setFlag(byte key, byte value) {
        store.setByte(key, value);
    }

    public final boolean matches(ListItem other) {
        return other instanceof ChatPeer && equalsPeer((ChatPeer) other);
    }

    /** Whether the peer passes a list's filter. */
    public boolean passesFilter(ListFilter filter) {
        return passesFilter(filter, true);
    }

    /** The filter's text found in the peer's title (with wordStart, at the start of a word). */
    public final boolean passesFilter(ListFilter filter, boolean wordStart) {
        return filter == null || StringUtil.isEmpty(filter.pattern)
                || ListFilter.matchesWord(filter, getColumnText(0).toLowerCase(), wordStart);
    }

    /** The fields in slot order: strings (short-prefixed), flag bytes, ints. */
    public void write(OutputStream out) throws IOException {
        for (byte i = 0; i < getStringSlots(); i++) {
            CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes(getField(i)));
        }
        for (byte i = 0; i < getFlagSlots(); i++) {
            out.write(getFlag(i));
        }
        for (byte i = 0; i < getIntSlots(); i++) {
            CommonUtils.writeInt(out, getInt(i));
        }
    }

    public void read(InputStream in) throws IOException {
        for (byte i = 0; i < getStringSlots(); i++) {
            setField(i, StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(in)));
        }
        for (byte i = 0; i < getFlagSlots(); i++) {
            setFlag(i, (byte) in.read());
        }
        for (byte i = 0; i < getIntSlots(); i++) {
            setInt(i, CommonUtils.readInt(in));
        }
    }
}
