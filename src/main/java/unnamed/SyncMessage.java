package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/** Contacts sync (channels 9 and 17): type (1 add/update, 2 delete), short count, the ContactRecords. */
public final class SyncMessage extends Message {

    public final Message readFrom(InputStream in) throws IOException {
        type = (byte) in.read();
        int count = CommonUtils.readShort(in);
        items = new Vector();
        for (int i = 0; i < count; i++) {
            ContactRecord contact = new ContactRecord(-1);
            contact.read(in);
            items.addElement(contact);
        }
        return this;
    }

    public final void writeTo(OutputStream out) throws IOException {
        out.write(type);
        CommonUtils.writeShort(out, items.size());
        for (int i = 0; i < items.size(); i++) {
            ((ContactRecord) items.elementAt(i)).write(out);
        }
    }
}
