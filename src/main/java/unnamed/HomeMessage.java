/*
 * Decodes a type byte followed by a run of entries that fills the rest of the stream. It encodes
 * the type byte and, for type 3 only, a run of ints.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Home message (channel 32) whose first byte is a type code and whose remaining stream bytes form a
 * list.
 */
public final class HomeMessage extends Message {
    public final Message read(InputStream receiver) throws IOException {
        // At end of stream read() returns -1, which becomes type -1, matches no case and leaves
        // extras empty.
        this.type = (byte) receiver.read();
        this.extras = new Vector();
        switch (this.type) {
            case 101: {
                // Each loop depends on available() reporting the bytes still unread and stops when
                // it reports 0.
                while (receiver.available() > 0) {
                    // Types 101 and 103 decode identically, as list items bound to the home
                    // screen.
                    this.extras.addElement(new ListItemView(HomeScreen.getInstance(), receiver));
                }
                break;
            }
            case 102: {
                while (receiver.available() > 0) {
                    this.extras.addElement(new Integer(CommonUtils.readInt(receiver)));
                }
                break;
            }
            case 103: {
                while (receiver.available() > 0) {
                    this.extras.addElement(new ListItemView(HomeScreen.getInstance(), receiver));
                }
                break;
            }
        }
        return this;
    }

    public final void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(this.type);
        switch (this.type) {
            case 3: {
                // Writes from items, not extras, so a message decoded by read and written back
                // carries only its type byte unless items was filled separately.
                for (int i = 0; i < this.items.size(); ++i) {
                    CommonUtils.writeInt(outputStream, ((Integer) this.items.elementAt(i)).intValue());
                }
            }
        }
    }
}
