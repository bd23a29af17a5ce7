package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * One of the user's chat accounts on an IM network (type), with its sign-in state: 0 offline,
 * 1 connecting, 2 online, 3 failed, 4 connection lost. A record of ChatAccountsScreen; on the wire
 * (channel 5) and in the store: byte type, byte-str id, byte-str password.
 */
public class ChatAccount extends ListItem {
    private static final String[] TYPE_NAMES = {"", "MSN", "Yahoo", "ICQ", "AIM", "Google", "Skype", "Jabber", "Gadu-Gadu"};
    private static final String[] STATE_TEXTS = {"Offline", "Connecting...", "Online", "Login failed", "Connection lost"};

    public byte type;
    public String id;
    public String password;
    /** type and lower-cased id: the same account has the same key. */
    public String key;
    public int state;
    /** The status byte of the last sign-in reply (0 = signed in); 3 while none. */
    public byte status = 3;
    /** Whether the user was alerted about this account since it last connected. */
    public boolean alerted;
    /** Whether the buddy list shows this account's offline buddies. */
    public boolean showOffline;
    /** The account as a buddy: its id, online while the account is. */
    public final ChatBuddy selfContact = new ChatBuddy();

    /** A record to be filled from the store (recordId), or -1 for one that is not stored. */
    public ChatAccount(int recordId) {
        super(ChatAccountsScreen.instance, recordId);
        setKey();
    }

    public ChatAccount(ChatAccount info) {
        this(-1);
        type = info.type;
        id = info.id;
        password = info.password;
        setKey();
    }

    /** The account a buddy list or message names by its own contact (account type and id). */
    public ChatAccount(ChatBuddy contact) {
        this(-1);
        type = contact.getFlag((byte) 0);
        id = contact.getField((byte) 1);
        setKey();
    }

    private void setKey() {
        key = type + ":" + StringUtil.nullToEmpty(id).toLowerCase();
        selfContact.account = this;
        selfContact.setFlag((byte) 0, type);
        selfContact.setField((byte) 0, id);
        selfContact.setField((byte) 1, id);
    }

    public static String getTypeName(Byte type) {
        int n = type == null ? 0 : type.byteValue();
        return n > 0 && n < TYPE_NAMES.length ? TYPE_NAMES[n] : "";
    }

    /** The network's icon, or null for an unknown network. */
    public static Image getTypeIcon(Byte type) {
        return type == null || type.byteValue() <= 0 || type.byteValue() >= TYPE_NAMES.length ? null
                : Resources.getImage(ChatIcons.getTypeKey(type.byteValue()));
    }

    public final void setState(int state) {
        this.state = state;
        selfContact.setFlag((byte) 1, (byte) (state == 2 ? 1 : 0));
        if (parent != null) {
            parent.markRedraw();
            parent.requestRepaintIfAllowed();
        }
    }

    public final String getDisplayName() {
        return StringUtil.nullToEmpty(id);
    }

    /** The network's icon, grey unless the account is online. */
    public final Image getStateIcon() {
        Object key = ChatIcons.getTypeKey(type);
        return state == 2 ? Resources.getImage(key) : Resources.getGrayImage(key);
    }

    public Image getIcon() {
        return getStateIcon();
    }

    public String getItemTitle(int index) {
        if (index == 0) {
            return getDisplayName();
        }
        if (index == 1) {
            return Localizer.translate(STATE_TEXTS[state]);
        }
        return getTypeName(new Byte(type));
    }

    public final String getColumnText(int column) {
        return getItemTitle(column);
    }

    /** Whether Delete applies to the row. */
    public boolean isEditable() {
        return true;
    }

    /** A type filter (a Byte) lists that network's accounts only. */
    public final boolean passesFilter(ListFilter filter) {
        return filter == null || !(filter.value instanceof Byte) || ((Byte) filter.value).byteValue() == type;
    }

    public final boolean matches(ListItem other) {
        return other instanceof ChatAccount && key.equals(((ChatAccount) other).key);
    }

    /** By network, then by id. */
    public int compareTo(Orderable other) {
        if (!(other instanceof ChatAccount)) {
            return 1;
        }
        ChatAccount account = (ChatAccount) other;
        return type != account.type ? type - account.type : StringUtil.compare(key, account.key);
    }

    public final void write(OutputStream out) throws IOException {
        out.write(type);
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(id));
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(password));
    }

    public final void read(InputStream in) throws IOException {
        type = (byte) in.read();
        id = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in));
        password = StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in));
        setKey();
    }
}
