package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The chat history with one peer: a record of ChatHistory keyed by the peer's id. Fields: 0 peer
 * id, 1 peer name, 2 account id; then the lines (stored after the fields: short count, short-str each).
 */
public final class ChatLog extends ChatPeer {
    public final Vector lines = new Vector();

    public ChatLog(int recordId) {
        super(ChatHistory.instance);
        this.recordId = recordId;
    }

    public final byte getStringSlots() {
        return 3;
    }

    public final byte getFlagSlots() {
        return 0;
    }

    public final byte getIntSlots() {
        return 0;
    }

    public final boolean equalsPeer(ChatPeer peer) {
        return peer instanceof ChatLog && StringUtil.equalsIgnoreCase(peer.getField((byte) 0), getField((byte) 0));
    }

    /** By peer name. */
    public final int compareTo(Orderable other) {
        return other instanceof ChatLog ? StringUtil.compare(getColumnText(0).toLowerCase(), ((ChatLog) other).getColumnText(0).toLowerCase()) : 1;
    }

    public final Image getIcon() {
        return Resources.getImage(Resources.CHAT_ICON);
    }

    public final String getColumnText(int column) {
        if (column == 0) {
            return StringUtil.nullToEmpty(getField((byte) 1));
        }
        if (column == 1) {
            synchronized (lines) {
                return lines.isEmpty() ? "" : (String) lines.lastElement();
            }
        }
        return String.valueOf(lines.size());
    }

    public final void write(OutputStream out) throws IOException {
        super.write(out);
        synchronized (lines) {
            CommonUtils.writeShort(out, lines.size());
            for (int i = 0; i < lines.size(); i++) {
                CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes((String) lines.elementAt(i)));
            }
        }
    }

    public final void read(InputStream in) throws IOException {
        super.read(in);
        synchronized (lines) {
            lines.removeAllElements();
            for (int n = CommonUtils.readShort(in); n > 0; n--) {
                lines.addElement(StringUtil.nullToEmpty(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(in))));
            }
        }
    }
}
