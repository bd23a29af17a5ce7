package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * An email account of the user, as the server lists it: string 0 the address, 1 the display name;
 * int 0 the server's id, int 1 nonzero when the account was removed. Stored and sent as
 * byte-prefixed address, short-prefixed name, int32 id, int32 removed.
 */
public final class EmailAccount extends ListItem {
    public EmailAccount(int recordId) {
        super(EmailAccountsScreen.getInstance(), recordId);
    }

    public final byte getSortGroup() {
        return 2;
    }

    public final byte getSubGroup() {
        return 2;
    }

    public final Image getIcon() {
        return EmailIcons.getImage(EmailIcons.defaultIcon);
    }

    public final String getAddress() {
        return getString((byte) 0);
    }

    /** The account as a sender address. */
    public final Address toAddress() {
        return new Address(getString((byte) 0), getString((byte) 1));
    }

    public final String getColumnText(int column) {
        return column == 0 ? getAddress() : column == 1 ? getString((byte) 1) : "";
    }

    public final void copyFrom(EmailAccount other) {
        store.copyFrom(other.store);
    }

    /** The same address, whatever the case. */
    public final boolean matches(ListItem other) {
        return other instanceof EmailAccount && getAddress().toLowerCase().equals(((EmailAccount) other).getAddress().toLowerCase());
    }

    public final int compareTo(Orderable other) {
        return other instanceof EmailAccount ? getAddress().toLowerCase().compareTo(((EmailAccount) other).getAddress().toLowerCase()) : 1;
    }

    public final void write(OutputStream out) throws IOException {
        CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes(getString((byte) 0)));
        CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes(getString((byte) 1)));
        CommonUtils.writeInt(out, getInt((byte) 0));
        CommonUtils.writeInt(out, getInt((byte) 1));
    }

    public final void read(InputStream in) throws IOException {
        setString((byte) 0, StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
        setString((byte) 1, StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(in)));
        setInt((byte) 0, CommonUtils.readInt(in));
        setInt((byte) 1, CommonUtils.readInt(in));
    }
}
