package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Channel 18 message (chat picture upload). Type 7 out: byte-str image format, int-prefixed image bytes; type 7 back:
 * short-str text (the picture's address, sent on as chat text).
 */
public final class PicturePacket extends Message {
    public final Message readFrom(InputStream in) throws IOException {
        this.type = (byte) in.read();
        this.extras = new Vector();
        switch (this.type) {
            case 7:
                this.extras.addElement(StringUtil.fromBytes(CommonUtils.readShortPrefixedBytes(in)));
                break;
        }
        return this;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(this.type);
        switch (this.type) {
            case 7:
                CommonUtils.writeBytePrefixedBytes(out, StringUtil.toBytes((String) this.items.elementAt(0)));
                CommonUtils.writeIntPrefixedBytes(out, (byte[]) this.items.elementAt(1));
                break;
        }
    }
}
