// Stand-in for a phone's address book (JSR-75 PIM), which MicroEmulator lacks: only what the MIDlet calls.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
