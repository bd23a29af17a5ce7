package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/** An address-book contact: fields 0 server id, 1 email, 2 name, 3 mobile, 4 home, 5 office. */
public final class ContactRecord extends ListItem {
    /** The fields a whole record is written with. */
    public static final byte[] ORDER = {0, 1, 2, 3, 4, 5};

    public ContactRecord(int recordId) {
        super(ContactsScreen.getInstance(), recordId);
    }

    public final byte getSortGroup() {
        return 6;
    }

    public final Image getIcon() {
        return ContactIcons.getImage(StringUtil.isEmpty(getField((byte) 1)) ? ContactIcons.mobileIcon : ContactIcons.emailIcon);
    }

    /** The name, or else the first address or number it has. */
    public final String getDisplayName() {
        for (int i = 0; i < FALLBACK.length; i++) {
            String value = getField(FALLBACK[i]);
            if (!StringUtil.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private static final byte[] FALLBACK = {2, 1, 3, 5, 4};

    /** Line i under the name: the first address or number the name line does not show. */
    public final String getStatusText(int i) {
        String name = getDisplayName();
        for (int k = 1; k < FALLBACK.length; k++) {
            String value = getField(FALLBACK[k]);
            if (!StringUtil.isEmpty(value) && !value.equals(name) && i-- == 0) {
                return value;
            }
        }
        return "";
    }

    public final String getColumnText(int column) {
        return column == 0 ? getDisplayName() : column == 1 ? getStatusText(0) : "";
    }

    /** A contact needs a name, an address or a number. */
    public final boolean isValid() {
        return getDisplayName().length() > 0;
    }

    /** Takes the fields other holds values for. */
    public final void mergeFrom(ContactRecord other) {
        store.mergeFrom(other.store);
    }

    /** The same server id; without ids on both, the same name or email, or all fields alike. */
    public final boolean matches(ListItem item) {
        ContactRecord other = (ContactRecord) item;
        if (!StringUtil.isEmpty(getField((byte) 0)) && !StringUtil.isEmpty(other.getField((byte) 0))) {
            return getField((byte) 0).equals(other.getField((byte) 0));
        }
        boolean same = true;
        for (byte i = 1; i < ORDER.length; i++) {
            same &= getField(i).equals(other.getField(i));
        }
        return same || sameValue(other, (byte) 2) || sameValue(other, (byte) 1);
    }

    private boolean sameValue(ContactRecord other, byte field) {
        return !StringUtil.isEmpty(getField(field)) && getField(field).equals(other.getField(field));
    }

    public final int compareTo(Orderable other) {
        return getDisplayName().toLowerCase().compareTo(((ContactRecord) other).getDisplayName().toLowerCase());
    }

    /** Count byte, then (field byte, short-prefixed UTF-8 value) for each field in order. */
    public final void writeTo(OutputStream out, byte[] order) {
        try {
            out.write(order.length);
            for (int i = 0; i < order.length; i++) {
                out.write(order[i]);
                CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes(getField(order[i])));
            }
        } catch (IOException e) {
            Main.MORANGE.instance.logger.log("WriteContact: " + e);
        }
    }

    public final void write(OutputStream out) throws IOException {
        writeTo(out, ORDER);
    }

    public final void read(InputStream in) throws IOException {
        int count = in.read();
        for (int i = 0; i < count; i++) {
            int field = in.read();
            String value = StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(in));
            if (field >= 0 && field < ORDER.length) {
                setString((byte) field, value);
            }
        }
    }
}
