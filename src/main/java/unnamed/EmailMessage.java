package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * An email message on channel EmailScreens.CHANNEL: a type byte, then its values. Outgoing values
 * (items) are written in order: an Email in its own layout, byte[] int-prefixed, Integer as int32,
 * Byte as one byte. Incoming: 1 send result [Byte status, Integer server id]; 2 new mail
 * [Integer server id, Email]; 6 changed accounts and 8 all accounts [count byte, EmailAccount...].
 */
public final class EmailMessage extends Message {
    public static final byte SEND = 1;
    public static final byte NEW_MAIL = 2;
    public static final byte FETCH = 3;
    public static final byte PUSH = 4;
    public static final byte READ = 5;
    public static final byte ACCOUNTS = 6;
    public static final byte DELETE = 7;
    public static final byte ACCOUNT_LIST = 8;

    public EmailMessage() {
    }

    public EmailMessage(byte type, Vector items) {
        withItems(type, items);
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(type);
        for (int i = 0; items != null && i < items.size(); i++) {
            Object value = items.elementAt(i);
            if (value instanceof Email) {
                ((Email) value).writeTo(out);
            } else if (value instanceof byte[]) {
                CommonUtils.writeIntPrefixedBytes(out, (byte[]) value);
            } else if (value instanceof Integer) {
                CommonUtils.writeInt(out, ((Integer) value).intValue());
            } else if (value instanceof Byte) {
                out.write(((Byte) value).byteValue());
            }
        }
    }

    public final EmailMessage read(InputStream in) throws IOException {
        type = (byte) in.read();
        items = new Vector();
        switch (type) {
            case SEND:
                items.addElement(new Byte((byte) in.read()));
                items.addElement(new Integer(CommonUtils.readInt(in)));
                break;
            case NEW_MAIL:
                items.addElement(new Integer(CommonUtils.readInt(in)));
                items.addElement(new Email(in));
                break;
            case ACCOUNTS:
            case ACCOUNT_LIST:
                for (int n = in.read(); n > 0; n--) {
                    EmailAccount account = new EmailAccount(-1);
                    account.read(in);
                    items.addElement(account);
                }
                break;
        }
        return this;
    }
}
