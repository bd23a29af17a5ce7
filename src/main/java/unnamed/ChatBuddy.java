package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * A chat buddy (a ChatPeer of one of the user's chat accounts; not the address-book contact), or
 * the peer of a room's chat. Fields: 0 id, 1 id of the account, 2 status text, 3 nickname; flag
 * bytes: 0 account type, 1 online (0 = offline).
 * On the wire (channel 5) and in the store: byte account type, byte-str account id, byte-str id,
 * byte-str nickname, byte online, byte-str status text.
 */
public final class ChatBuddy extends ChatPeer {
    public ChatBuddy() {
        super(BuddyListScreen.instance);
    }

    public final byte getStringSlots() {
        return 4;
    }

    public final byte getFlagSlots() {
        return 2;
    }

    public final byte getIntSlots() {
        return 0;
    }

    public final void setAccount(ChatAccount account) {
        this.account = account;
        setFlag((byte) 0, account.type);
        setField((byte) 1, account.id);
    }

    /** The nickname (when the buddy list shows nicknames and there is one), else the id. */
    public final String getName() {
        String nick = getField((byte) 3);
        if (StringUtil.isEmpty(nick) || (BuddyListScreen.instance != null && !BuddyListScreen.instance.showNicknames)) {
            return StringUtil.nullToEmpty(getField((byte) 0));
        }
        return nick;
    }

    /** The name with the status text, if any ("Ann - away"). */
    public final String getDisplayName() {
        String status = getField((byte) 2);
        return StringUtil.isEmpty(status) ? getName() : getName() + " - " + status;
    }

    public final void copyFrom(ChatBuddy other) {
        store.copyFrom(other.store);
    }

    public final boolean equalsPeer(ChatPeer peer) {
        if (!(peer instanceof ChatBuddy)) {
            return false;
        }
        ChatBuddy other = (ChatBuddy) peer;
        return other.getFlag((byte) 0) == getFlag((byte) 0)
                && StringUtil.equalsIgnoreCase(other.getField((byte) 1), getField((byte) 1))
                && StringUtil.equalsIgnoreCase(other.getField((byte) 0), getField((byte) 0))
                && StringUtil.isEqual(other.communityId, communityId);
    }

    /** Online buddies first, then by name. */
    public final int compareTo(Orderable other) {
        if (!(other instanceof ChatBuddy)) {
            return 1;
        }
        ChatBuddy contact = (ChatBuddy) other;
        if (isOnline() != contact.isOnline()) {
            return isOnline() ? -1 : 1;
        }
        return StringUtil.compare(getName().toLowerCase(), contact.getName().toLowerCase());
    }

    /** The account type's icon, grey while offline. */
    public final Image getIcon() {
        Object key = ChatIcons.getTypeKey(getFlag((byte) 0));
        return isOnline() || communityId != null ? Resources.getImage(key) : Resources.getGrayImage(key);
    }

    public final String getColumnText(int column) {
        if (column == 0) {
            return getName();
        }
        if (column == 1) {
            String status = getField((byte) 2);
            return !StringUtil.isEmpty(status) ? status : Localizer.translate(isOnline() ? "Online" : "Offline");
        }
        return chat != null ? Localizer.translate("Chat") : "";
    }

    /** Under an account: that account's buddies; under "All Chats": the buddies with an open chat. */
    public final boolean passesFilter(ListFilter filter) {
        if (filter != null && filter.value == BuddyListScreen.allChatsAccount) {
            return chat != null && super.passesFilter(filter);
        }
        return (filter == null || filter.value == null || filter.value == account) && super.passesFilter(filter);
    }

    public final void write(OutputStream out) throws IOException {
        out.write(getFlag((byte) 0));
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(getField((byte) 1)));
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(getField((byte) 0)));
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(getField((byte) 3)));
        out.write(getFlag((byte) 1));
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(getField((byte) 2)));
    }

    public final void read(InputStream in) throws IOException {
        setFlag((byte) 0, (byte) in.read());
        setField((byte) 1, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
        setField((byte) 0, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
        setField((byte) 3, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
        setFlag((byte) 1, (byte) in.read());
        setField((byte) 2, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
    }
}
