package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Channel 5 message. A request is the type byte and its values in order: an account or a contact
 * in its wire form, a String short-prefixed (UTF-8). Replies by type, into args:
 * 1 short count + contacts (the first is the account's own contact); 2, 3, 7 contact (sender),
 * contact (the account's own), short-str text; 4 and 10 account, byte; 6 short count + accounts.
 */
public final class ChatPacket extends Message {
    public Vector args;

    public final Payload encode(byte type, Vector values) {
        return withItems(type, values);
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(type);
        for (int i = 0; items != null && i < items.size(); i++) {
            Object value = items.elementAt(i);
            if (value instanceof ListItem) {
                ((ListItem) value).write(out);
            } else if (value instanceof Byte) {
                out.write(((Byte) value).byteValue());
            } else {
                CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes((String) value));
            }
        }
    }

    public final ChatPacket decode(InputStream in) throws IOException {
        type = (byte) in.read();
        args = extras = new Vector();
        switch (type) {
            case 1:
                for (int n = CommonUtils.readShort(in); n > 0; n--) {
                    args.addElement(readContact(in));
                }
                break;
            case 2:
            case 3:
            case 7:
                args.addElement(readContact(in));
                args.addElement(readContact(in));
                args.addElement(StringUtil.nullToEmpty(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(in))));
                break;
            case 4:
            case 10:
                args.addElement(readAccount(in));
                args.addElement(new Byte((byte) in.read()));
                break;
            case 6:
                for (int n = CommonUtils.readShort(in); n > 0; n--) {
                    args.addElement(readAccount(in));
                }
                break;
        }
        return this;
    }

    private static ChatBuddy readContact(InputStream in) throws IOException {
        ChatBuddy contact = new ChatBuddy();
        contact.read(in);
        return contact;
    }

    private static ChatAccount readAccount(InputStream in) throws IOException {
        ChatAccount account = new ChatAccount(-1);
        account.read(in);
        return account;
    }
}
