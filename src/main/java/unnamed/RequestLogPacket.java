package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The web request log (channel 42): type 1 [request id, Byte type, URL, Long start time] when a
 * request goes out, type 2 [request id, Long time] when its answer is in. Strings are short-prefixed
 * UTF-8, a Byte one byte, a Long eight bytes.
 */
public final class RequestLogPacket extends Message {

    public final void writeTo(OutputStream out) throws IOException {
        out.write(type);
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof Byte) {
                out.write(((Byte) o).byteValue());
            } else if (o instanceof Long) {
                long v = ((Long) o).longValue();
                CommonUtils.writeInt(out, (int) (v >> 32));
                CommonUtils.writeInt(out, (int) v);
            } else {
                CommonUtils.writeShortPrefixedBytes(out, StringUtil.toBytes((String) o));
            }
        }
    }
}
