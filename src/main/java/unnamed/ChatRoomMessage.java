package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Chat room message (ChatRoomManager, channel PROTOCOL_ID). A request is the type byte and its
 * values in order: Integer int32, String byte-str (UTF-8), Byte byte, byte[] int-prefixed.
 * Replies and pushes by type, into extras: 9 byte status, int32 room id; 11 short count + members;
 * 17 int32 room id, byte-str sender id, byte-str, byte, byte kind (0 text, 2 image), int-prefixed
 * data; 18 and 19 int32 room id, member. A member (ChatRoomPeer): byte-str id, byte-str nick, byte.
 */
public final class ChatRoomMessage extends Message {
    public static final int PROTOCOL_ID = 21;

    public final void writeTo(OutputStream out) throws IOException {
        out.write(type);
        for (int i = 0; items != null && i < items.size(); i++) {
            Object value = items.elementAt(i);
            if (value instanceof Integer) {
                CommonUtils.writeInt(out, ((Integer) value).intValue());
            } else if (value instanceof Byte) {
                out.write(((Byte) value).byteValue());
            } else if (value instanceof byte[]) {
                byte[] data = (byte[]) value;
                CommonUtils.writeInt(out, data.length);
                out.write(data);
            } else if (value instanceof String) {
                CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes((String) value));
            } else {
                CommonUtils.writeInt(out, 0);
            }
        }
    }

    public final Message readFrom(InputStream in) throws IOException {
        type = (byte) in.read();
        extras = new Vector();
        switch (type) {
            case 9:
                extras.addElement(new Byte((byte) in.read()));
                extras.addElement(new Integer(CommonUtils.readInt(in)));
                break;
            case 11:
                for (int n = CommonUtils.readShort(in); n > 0; n--) {
                    extras.addElement(new ChatRoomPeer(in));
                }
                break;
            case 17:
                extras.addElement(new Integer(CommonUtils.readInt(in)));
                extras.addElement(StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in)));
                extras.addElement(StringUtil.nullToEmpty(StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in))));
                extras.addElement(new Byte((byte) in.read()));
                extras.addElement(new Byte((byte) in.read()));
                extras.addElement(CommonUtils.readIntPrefixedBytes(in));
                break;
            case 18:
            case 19:
                extras.addElement(new Integer(CommonUtils.readInt(in)));
                extras.addElement(new ChatRoomPeer(in));
                break;
        }
        return this;
    }
}
